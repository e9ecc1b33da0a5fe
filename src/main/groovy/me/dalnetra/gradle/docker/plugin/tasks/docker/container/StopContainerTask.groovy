/*
 * Runs `docker stop` for the configured container through an Executor instance, optionally
 * on a named machine, fails the build when the command exits above zero, and otherwise keeps and
 * logs its output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker.container

import me.dalnetra.gradle.docker.plugin.utils.Executor

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

class StopContainerTask extends DefaultTask {

    @Input
    String containerName
    @Input
    @Optional
    String machineName
    String output

    StopContainerTask(){
        ext.output = output
    }

    /**
     * Stops the container with the docker stop command.
     */

    @TaskAction
    void run() {

        String cmd = "docker stop ${getContainerName()}"

        logger.lifecycle("Execute command: " + cmd)

        // machineName is optional, so null may be passed here when no machine is configured.
        Executor executor = Executor.instance.run(cmd, getMachineName())

        // Only a positive exit value fails the build, and the error stream becomes the exception
        // message.
        if (executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }

        // Reached only on success, so output stays unset when the command fails.
        ext.output = output = executor.output.toString()
        logger.lifecycle("Output command: \n" + output)

    }
}
