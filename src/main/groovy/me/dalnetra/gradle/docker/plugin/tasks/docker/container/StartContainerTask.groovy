/*
 * Starts an existing Docker container by running docker start through its own Executor,
 * optionally on a named machine, failing the build on error and keeping the command's standard
 * output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker.container

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

@SuppressWarnings("GroovyUnusedDeclaration")
public class StartContainerTask extends DefaultTask {

    @Input
    String containerName

    @Input
    @Optional
    String machineName

    String output

    StartContainerTask() {
        this.ext.output = output
    }

    @TaskAction
    void run() {
        String cmd = "docker start ${getContainerName()}"
        logger.lifecycle('Execute command: ' + cmd)
        Executor executor = Executor.instance.run(cmd, getMachineName())
        // Only a positive exit value is a failure, and the captured error stream becomes the
        // exception message.
        if (executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }
        // Kept only after a successful run.
        ext.output = output = executor.output.toString()
        logger.lifecycle('Output command: \n' + output)
    }

}
