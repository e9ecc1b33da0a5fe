/*
 * Builds a `docker build` command line from an optional tag, Dockerfile path and build context,
 * and runs it through its own Executor on the named machine. A positive exit value fails the
 * build; otherwise the output is stored and logged.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker.image

import me.dalnetra.gradle.docker.plugin.utils.Executor

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

/**
 * Docker build image command.
 */
class BuildTask extends DefaultTask {

    @Input
    @Optional
    String tag

    @Input
    @Optional
    String dockerfilePath

    @Input
    @Optional
    String buildPath

    @Input
    @Optional
    String machineName

    String output

    public BuildTask() {
        // expose the command output as an extra property of the task
        ext.output = output
    }

    @TaskAction
    public void run() {
        // Each option ends with a space so the next part joins cleanly. With only tag app:1 set,
        // the command is `docker build --tag=app:1 .`, since the context defaults to the current
        // directory.
        String cmd = "docker build "
        cmd += tag != null ? "--tag=${tag} " : ""
        cmd += dockerfilePath != null ? "--file=${dockerfilePath} " : ""
        cmd += buildPath != null ? "${buildPath}" : "."
        logger.lifecycle('Execute command: ' + cmd)

        Executor executor = Executor.instance.run(cmd, this.getMachineName())

        // Only a positive exit value fails the task, and the error output becomes the exception
        // message.
        if(executor.exitValue > 0){
            throw new GradleException(executor.outputError.toString())
        }
        ext.output = output = executor.output.toString()
        logger.lifecycle('Output command: \n' + output)
    }

}
