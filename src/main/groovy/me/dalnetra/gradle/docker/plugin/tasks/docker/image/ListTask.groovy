/*
 * Runs "docker images" as a Gradle task on the optional machine, failing the build on a positive
 * exit value and keeping the printed listing in output.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker.image

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

class ListTask extends DefaultTask {

	@Input
	@Optional
	Boolean all

	@Input
	@Optional
	String[] filter

	@Input
	@Optional
	Boolean trunc

	@Input
	@Optional
	Boolean quiet

	@Input
	@Optional
	String machineName

	String output

	ListTask() {
		ext.output = output
	}

	@TaskAction
	void run() {

		final String cmd = "docker images ${this.prepareOptions()}"

		this.logger.lifecycle "Execute command: " + cmd

		final Executor executor = Executor.instance.run( cmd, getMachineName())
		// Only exit values above zero fail the task; any other value lets run continue.
		if (executor.exitValue > 0) {
			throw new GradleException(executor.outputError.toString())
		}

		ext.output = output = executor.output.toString()
		this.logger.lifecycle "Output command: \n" + output
	}

	String prepareOptions() {
		def options = ""
		options += getAll() ? "-a " : ""
		// A null or empty filter array adds nothing; otherwise each entry becomes its own -f flag.
		if (getFilter()) {
			getFilter().each {
				options += "-f $it "
			}
		}
		// Only a true trunc emits a flag, rendered as "--no-trunc=true"; false or null adds
		// nothing.
		options += getTrunc() ? "--no-trunc=${getTrunc()} " : ""
		options += getQuiet() ? "-q " : ""

		options
	}
}
