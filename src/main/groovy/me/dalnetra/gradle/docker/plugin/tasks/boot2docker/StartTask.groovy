/*
 * Gradle task that adds the VirtualBox shared folder to the boot2docker VM, unless the VM already
 * lists it, and then starts boot2docker, with the host ip when one is set. Each command runs
 * through Executor and a positive exit code fails the build with the command's error output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.boot2docker

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

class StartTask extends DefaultTask {

    private static final String VM_NAME = "boot2docker-vm"

    @Input
    @Optional
    String ip

    @Input
    String sharedFolderPath

    @Input
    String sharedFolderName

    String output

    StartTask() {
        ext.output = output
    }

    @TaskAction
    void run() {
        // vboxmanage prints each shared folder as Name: 'N', Host path: 'P' (machine mapping)
        String vmInfo = execute("vboxmanage showvminfo ${VM_NAME}")
        if (!vmInfo.contains("Name: '${sharedFolderName}', Host path: '${sharedFolderPath}'")) {
            execute("vboxmanage sharedfolder add ${VM_NAME} --name ${sharedFolderName} --hostpath ${sharedFolderPath} --automount")
        }
        ext.output = output = execute("boot2docker " + (ip ? "--hostip=${ip} " : "") + "start")
    }

    private String execute(String cmd) {
        logger.lifecycle("Execute command: " + cmd)
        Executor executor = Executor.instance.run(cmd)
        if (executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }
        String out = executor.output.toString()
        logger.lifecycle("Output command: " + out)
        return out
    }
}
