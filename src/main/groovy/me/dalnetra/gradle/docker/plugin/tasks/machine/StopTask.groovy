/*
 * Stops the named docker-machine by running a shell command through its own Executor, then logs
 * the command's output and keeps it in a field.
 */
package me.dalnetra.gradle.docker.plugin.tasks.machine

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

class StopTask extends DefaultTask {
    @Input
    String machineName

    String output

    StopTask() {
        ext.output = output
    }

    @TaskAction
    public void start() {
        String cmd = "docker-machine stop ${machineName}"
        logger.lifecycle("Execute command: " + cmd)
        Executor executor = Executor.instance.run(cmd)
        // Only a positive exit value fails the build, using the error output as the message; zero
        // or negative values continue.
        if (executor.exitValue > 0) throw new GradleException(executor.outputError.toString())
        ext.output = output = executor.output.toString()
        logger.lifecycle("Output command: " + output)
    }
}
