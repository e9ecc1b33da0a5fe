/*
 * Creates a docker-machine host with the configured driver and machine name, failing the build
 * when the command exits with a positive code and otherwise keeping and logging its standard
 * output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.machine

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

class CreateTask extends DefaultTask {
    @Input
    String driverMachine
    @Input
    String machineName
    String output

    public CreateTask() {
        ext.output = output
    }

    @TaskAction
    void start() {
        String cmd = "docker-machine create --driver ${driverMachine} ${machineName}"
        logger.lifecycle 'Execute command: ' + cmd
        Executor executor = Executor.instance.run(cmd)
        // Only a positive exit value fails the build, and the error stream's text becomes the
        // exception message.
        if (executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        } else {
            ext.output = output = executor.output.toString()
            logger.lifecycle 'Output command: ' + output
        }
    }
}
