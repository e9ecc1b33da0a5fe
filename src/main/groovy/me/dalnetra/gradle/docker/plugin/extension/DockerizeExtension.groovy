/*
 * Holds per-project Docker settings whose defaults the constructor derives from the given Gradle
 * project; every field is a plain writable property, so a build script can replace any default.
 */
package me.dalnetra.gradle.docker.plugin.extension

import org.gradle.api.Project
import org.gradle.api.Task

class DockerizeExtension {

    String imageTag
    String dockerfilePath
    String buildPath
    String machineName
    Task startContainerTask

    DockerizeExtension(Project project) {
        // For a project named app with version 1.0 the default tag is app:1.0.
        imageTag = project.name + ":" + project.version
        dockerfilePath = project.file("src/main/docker/Dockerfile").path
        buildPath = project.projectDir.path
        machineName = project.rootProject.name
    }

}
