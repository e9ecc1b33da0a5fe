/*
 * Gradle task that restarts the named Docker container by running "docker restart" through its
 * own Executor, optionally on the given machine, fails the build on a positive exit value and
 * keeps the command's standard output in output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker.container

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

class RestartContainerTask extends DefaultTask {

    @Input
    String containerName

    @Input @Optional
    String machineName

    String output

    RestartContainerTask() {
        ext.output = output
    }

    @TaskAction
    void run() {
        String cmd = "docker restart ${containerName}"
        logger.lifecycle("Execute command: " + cmd)

        Executor exe = Executor.instance.run(cmd, machineName)
        // Only exit values above zero fail the task.
        if (exe.exitValue > 0) {
            throw new GradleException(exe.outputError.toString())
        }

        // Set only after a successful run.
        ext.output = output = exe.output.toString()

        logger.lifecycle("Output command: \n" + output)
    }
}
