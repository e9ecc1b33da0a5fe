/*
 * Gradle task that removes one Docker image by running docker rmi with its tag through its own
 * Executor, passing the optional machine name along.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker.image

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

class RemoveTask extends DefaultTask {

    @Input
    String tag

    @Input
    @Optional
    String machineName

    String output

    RemoveTask() {
        ext.output = this.output
    }

    @TaskAction
    void run() {
        String cmd = "docker rmi ${getTag()}"
        logger.lifecycle("Execute command: " + cmd)
        Executor executor = Executor.instance.run(cmd, getMachineName())
        // Only a positive exit value fails the build, using the command's error output as the
        // message.
        if (executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }
        // Stdout is stored on the task only after the command succeeds.
        this.ext.output = this.output = executor.output.toString()
        logger.lifecycle("Output command: \n" + output)
    }
}
