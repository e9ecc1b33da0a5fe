/*
 * Gradle task that mounts a VirtualBox shared folder at a path inside a named docker-machine VM by
 * running mount over docker-machine ssh, then keeps the command's output in a field.
 */
package me.dalnetra.gradle.docker.plugin.tasks.machine

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction
import me.dalnetra.gradle.docker.plugin.utils.Executor

class MountDirTask extends DefaultTask {

	@Input
	String machineName
	@Input
	String sharedFolderName
	@Input
	String folderPath

	String output

	MountDirTask() {
		ext.output = output
	}

	@TaskAction
	void start() {
		// Mounts the VirtualBox shared folder inside the docker machine over ssh
		String[] cmd = ["docker-machine", "ssh", "${machineName}",
						"sudo mount -t vboxsf ${sharedFolderName} ${folderPath}"]
		logger.lifecycle('Execute command: ' + cmd)
		Executor executor = Executor.instance.run(cmd)
		// Only a positive exit value fails the build, using the error stream as the message; zero
		// or negative values continue.
		if (executor.exitValue > 0) {
			throw new GradleException(executor.outputError.toString())
		}
		// Output is set only after a successful run.
		ext.output = output = executor.output.toString()
		logger.lifecycle('Output command: ' + output)
	}

}
