/*
 * Runs docker inspect on one image or container as a Gradle task: it builds the command from its
 * inputs, passes it with the optional machine name to its own Executor, fails the build on a
 * positive exit value and keeps the captured output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker

import me.dalnetra.gradle.docker.plugin.utils.Executor

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

class InspectTask extends DefaultTask {

    @Input
    String imageOrContainer

    @Input
    @Optional
    String format

    @Input
    @Optional
    String machineName

    String output

    InspectTask() {
        ext.output = output
    }

    @TaskAction
    void start() {
        String cmd = "docker inspect "
        // A null or empty format adds no -f option, so format {{.Id}} with target app gives docker
        // inspect -f {{.Id}} app.
        cmd += format ? "-f ${format} " : ""
        cmd += "${imageOrContainer}"

        logger.lifecycle "Execute command: " + cmd

        Executor executor = Executor.instance.run(cmd, machineName)

        // Only a positive exit value fails the build, and the error output becomes the exception
        // message.
        if(executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }

        ext.output = output = executor.output.toString()

        logger.lifecycle "Output command: " + output
    }

}
