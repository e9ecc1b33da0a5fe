/*
 * Runs VirtualBox's showvminfo for the configured machine as a Gradle task, failing the build with
 * the command's error text on a positive exit code and otherwise storing and logging its standard
 * output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.machine

import me.dalnetra.gradle.docker.plugin.utils.Executor

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

class VMInfoTask extends DefaultTask {

    @Input
    String machineName

    @Input
    @Optional
    String VBoxManageWindowsPath

    String output

    VMInfoTask(){
        this.ext.output = this.output
    }

    @TaskAction
    void start() {
        // Lower-casing lets the substring test below match "Windows 10" and similar names.
        def os = System.getProperty("os.name").toLowerCase()

        // On Windows the configured VBoxManage path is used instead of the plain command name
        String[] cmd = [os.contains("win") ? "${this.VBoxManageWindowsPath}" : "vboxmanage", 'showvminfo', "${this.machineName}"]
        logger.lifecycle("Execute command: " + cmd)
        Executor executor = Executor.instance.run(cmd)
        
        // Only a positive exit code fails the build, so zero or negative values take the success
        // path.
        if(executor.exitValue>0){        
            throw new GradleException(executor.outputError.toString())
        } else {
            // The output is kept in the task's field so later code can read it.
            this.ext.output = this.output = executor.output.toString()
            logger.lifecycle("Output command: " + this.output)
        }
    }
}
