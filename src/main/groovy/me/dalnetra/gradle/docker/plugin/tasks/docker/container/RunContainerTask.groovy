/*
 * Starts a detached Docker container from the inherited options, image and optional command on the
 * configured machine, fails the build when the run reports an error, and keeps standard output in
 * output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker.container

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.GradleException
import org.gradle.api.tasks.TaskAction

class RunContainerTask extends AbstractBuildContainer {

    String output

    RunContainerTask() {
        this.ext.output = this.output
    }

    @TaskAction
    void start() {
        // A null command adds an empty string, so the command ends after the image.
        String cmd = "docker run -d " + getOptions() + " " + getImage() + " " + (getCommand() != null? getCommand(): "")
        logger.lifecycle("Execute command: " + cmd)
        Executor executor = Executor.instance.run(cmd, getMachineName())
        // Only exit values above zero fail the task.
        if (executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }
        // Set only after a successful run.
        ext.output = output = executor.getOutput().toString()
        logger.lifecycle("Output command: " + output)
    }
}
