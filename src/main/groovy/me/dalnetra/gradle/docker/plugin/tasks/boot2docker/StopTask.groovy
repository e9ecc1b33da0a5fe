/*
 * Gradle task that runs the boot2docker stop command through Executor, failing the build on a
 * positive exit code and otherwise keeping the command output in output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.boot2docker

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.TaskAction

class StopTask extends DefaultTask {

    private static final String CMD = "boot2docker stop"

    String output

    StopTask() {
        ext.output = output
    }

    @TaskAction
    void run() {
        logger.lifecycle("Execute command: " + CMD)
        Executor executor = Executor.instance.run(CMD)
        if (executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }
        ext.output = output = executor.output.toString()
        logger.lifecycle("Output command: " + output)
    }
}
