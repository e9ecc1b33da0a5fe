/*
 * Builds a VBoxManage "sharedfolder add" command from the task's inputs, runs it through Executor,
 * and fails the build on a positive exit value. On success it keeps and logs the command's
 * standard output. On Windows the configured VBoxManageWindowsPath is used as the executable
 * instead of "vboxmanage".
 */
package me.dalnetra.gradle.docker.plugin.tasks.machine

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

class VBAddSharedFolderTask extends DefaultTask {

    @Input
    String machineName

    @Input
    String sharedFolderName

    @Input
    String sharedFolderPath

    @Input
    Boolean automount

    @Input
    @Optional
    String VBoxManageWindowsPath

    String output

    VBAddSharedFolderTask() {
        ext.output = this.output
    }

    @TaskAction
    void start() {
        def os = System.getProperty("os.name").toLowerCase()

        // Any os.name containing "win", such as "Windows 10", selects the configured path.
        String cmd = os.contains("win") ? "${VBoxManageWindowsPath} " : 'vboxmanage '
        cmd += "sharedfolder add ${machineName} --name ${sharedFolderName} --hostpath ${sharedFolderPath} "
        // Groovy truth applies, so a false or null automount adds no flag.
        cmd += automount ? '--automount' : ''

        this.logger.lifecycle('Execute command: ' + cmd)
        Executor executor = Executor.instance.run(cmd)
        // Only a positive exit value fails the build, with the error stream as the message.
        if(executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }
        this.ext.output = this.output = executor.output.toString()
        this.logger.lifecycle('Output command: ' + this.output)
    }
}
