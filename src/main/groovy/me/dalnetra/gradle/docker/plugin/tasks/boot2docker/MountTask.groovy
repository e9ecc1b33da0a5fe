/*
 * Gradle task that creates a directory inside the boot2docker VM and mounts the VirtualBox shared
 * folder on it, both over one boot2docker ssh call; a positive exit code fails the build.
 */
package me.dalnetra.gradle.docker.plugin.tasks.boot2docker

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

class MountTask extends DefaultTask {

    @Input
    String directoryPath

    @Input
    String sharedFolderName

    String output

    MountTask() {
        ext.output = output
    }

    @TaskAction
    void run() {
        String[] cmd = ["boot2docker", "ssh",
                        "sudo mkdir -p ${directoryPath} && sudo mount -t vboxsf ${sharedFolderName} ${directoryPath}"]
        logger.lifecycle("Execute command: " + cmd)
        Executor executor = Executor.instance.run(cmd)
        if (executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }
        ext.output = output = executor.output.toString()
        logger.lifecycle("Output command: " + output)
    }
}
