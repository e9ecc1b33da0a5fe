/*
 * Creates a directory on a Docker machine by running sudo mkdir through docker-machine ssh, then
 * logs the command and its output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.machine

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

class CreateDirTask extends DefaultTask {
    @Input
    String machineName

    @Input
    String folderPath

    String output

    CreateDirTask() {
        this.ext.output = output
    }

    @TaskAction
    void start() {
        // The folder path is placed in the remote shell command string, which is passed as a
        // single argument.
        String[] cmd = ["docker-machine", "ssh", "${machineName}", "sudo mkdir ${folderPath}"]
        this.logger.lifecycle("Execute command: "+cmd)
        Executor executor = Executor.instance.run(cmd)
        // Only a positive exit value fails the build; the error stream becomes the message.
        if(executor.exitValue > 0){
            throw new GradleException(executor.outputError.toString())
        }
        this.ext.output = this.output = executor.output.toString()

        this.logger.lifecycle("Output command: "+this.output)
    }
}
