/*
 * Gradle task that starts the named docker-machine through its own Executor, fails the build
 * with the captured error text when the command fails, and otherwise keeps and logs its output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.machine

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

class StartTask extends DefaultTask {

    @Input
    String machineName
    String output

    // expose the output as an extra property of the task
    {
        ext.output = output
    }

    @TaskAction
    void start() {
        String cmd = "docker-machine start ${machineName}"
        logger.lifecycle("Execute command: " + cmd)

        Executor executor = Executor.instance.run(cmd)

        // Only exit values above zero fail the build, so zero and negative values fall through to
        // the output step.
        if(executor.exitValue > 0){
            throw new GradleException(executor.outputError.toString())
        }

        ext.output = output = executor.output.toString()

        logger.lifecycle("Output command: " + output)
    }
}
