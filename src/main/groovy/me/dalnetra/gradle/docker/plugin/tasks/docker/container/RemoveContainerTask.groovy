/*
 * Removes a Docker container by name: runs docker rm through its own Executor with the optional
 * machine name, fails the build on error and keeps the command's standard output in output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker.container

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

class RemoveContainerTask extends DefaultTask {
    @Input
    String containerName
    @Input @Optional
    String machineName
    String output

    RemoveContainerTask() {
        ext.output = output
    }

    @TaskAction
    void run() {
        String cmd = "docker rm ${getContainerName()}"
        logger.lifecycle("Execute command: " + cmd)
        Executor executor = Executor.instance.run(cmd, getMachineName())
        // Only a positive exit value counts as failure, and the error stream becomes the exception
        // message.
        if(executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }

        this.ext.output = this.output = executor.output.toString()
        logger.lifecycle("Output command: \n" + this.output)
    }
}
