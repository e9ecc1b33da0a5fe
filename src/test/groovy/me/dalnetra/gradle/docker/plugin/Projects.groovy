/*
 * Test helper: builds a project that applies a plugin as a build script does, and runs a task as
 * Gradle does, after the tasks it depends on, each task once. The stand-ins in stubs/ keep their
 * state under target/stub-state (see surefire's settings in pom.xml).
 */
package me.dalnetra.gradle.docker.plugin

import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder

class Projects {

    static void clearStubState() {
        new File('target/stub-state').deleteDir()
    }

    /**
     * The closure plays the build script; the project is then evaluated, so afterEvaluate runs.
     */
    static Project project(File dir, String plugin, Project parent = null, Closure script = {}) {
        def builder = ProjectBuilder.builder().withName(dir.name).withProjectDir(dir)
        Project project = (parent ? builder.withParent(parent) : builder).build()
        project.apply plugin: plugin
        project.with(script)
        ((ProjectInternal) project).evaluate()
        project
    }

    /**
     * Dependencies run first, ordered by path, so a linked project's tasks come before this one's.
     */
    static Task run(Task task, Set<Task> done = [] as Set) {
        if (done.add(task)) {
            task.taskDependencies.getDependencies(task).sort { it.path }.each { run(it, done) }
            task.execute()
        }
        task
    }

    /**
     * Asks a stand-in directly, as a user checks a result by hand.
     */
    static String sh(String... cmd) {
        cmd.execute().text
    }
}
