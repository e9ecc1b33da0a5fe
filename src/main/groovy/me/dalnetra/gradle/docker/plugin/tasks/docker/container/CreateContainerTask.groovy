/*
 * Runs docker create for the configured image through its own Executor, failing the build on
 * error and keeping the command's standard output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker.container

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.GradleException
import org.gradle.api.tasks.TaskAction

class CreateContainerTask extends AbstractBuildContainer {

    String output

    CreateContainerTask() {
        ext.output = this.output
    }

    @TaskAction
    public void start() {
        // A null command becomes an empty string, so the word null never reaches the command line.
        String cmd = "docker create ${getOptions()} ${image} ${command != null ? command : ""}"
        logger.lifecycle("Execute command: " + cmd)
        Executor executor = Executor.instance
            .run(cmd, getMachineName())
        // Only a positive exit value fails the task, and the error stream's text becomes the
        // exception message.
        if (executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }
        ext.output = output = executor.output.toString()
        logger.lifecycle("Output command: " + output)
    }

}
