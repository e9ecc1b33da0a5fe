/*
 * Gradle task that runs the given command inside the boot2docker VM over boot2docker ssh, passing
 * it as one argument, and keeps the output; a positive exit code fails the build.
 */
package me.dalnetra.gradle.docker.plugin.tasks.boot2docker

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

class SshTask extends DefaultTask {

    @Input
    String command

    String output

    SshTask() {
        ext.output = output
    }

    @TaskAction
    void run() {
        String[] cmd = ["boot2docker", "ssh", "${command}"]
        logger.lifecycle("Execute command: " + cmd)
        Executor executor = Executor.instance.run(cmd)
        if (executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }
        ext.output = output = executor.output.toString()
        logger.lifecycle("Output command: " + output)
    }
}
