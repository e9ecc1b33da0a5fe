/*
 * Builds a docker ps command line from the optional task inputs and runs it through its own
 * Executor for the given machine name. A positive exit value fails the build with the error
 * output; otherwise the standard output is stored in output and logged.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker.container

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

class ListContainerTask extends DefaultTask {

    @Input @Optional
    Boolean all

    @Input @Optional
    String before

    @Input @Optional
    String[] filter

    @Input @Optional
    Boolean latest

    @Input @Optional
    String n

    @Input @Optional
    String trunc

    @Input @Optional
    Boolean quiet

    @Input @Optional
    Boolean size

    @Input @Optional
    String since

    @Input @Optional
    String machineName

    String output

    ListContainerTask() {
        // registers the output as an extra property of the task
        ext.output = output
    }

    @TaskAction
    void run() {
        // For example, all=true and filter=['status=exited'] give "docker ps -a -f status=exited
        // ", with a trailing space.
        String cmd = "docker ps ${prepareOptions()}"
        logger.lifecycle("Execute command: " + cmd)
        Executor executor = Executor.instance.run(cmd, getMachineName())
        // Only exit values above zero count as failure.
        if (executor.exitValue > 0) {
            throw new GradleException(executor.outputError.toString())
        }
        ext.output = output = executor.output.toString()
        logger.lifecycle("Output command: \n" + output)

    }

    String prepareOptions(){
        // Each option is appended only when its getter is Groovy-truthy, so null, false and empty
        // strings are skipped; each fragment carries its own trailing space.
        def options = ""
        options += getAll() ? "-a " : ""
        options += getBefore() ? "--before ${getBefore()} " : ""
        if(getFilter()){
            getFilter().each{
                options += "-f ${it} "
            }
        }
        options += getLatest() ? "-l " : ""
        // The trunc value is passed verbatim, so "true" yields "--no-trunc=true ".
        options += getTrunc() ? "--no-trunc=${getTrunc()} " : ""
        options += getN() ? "-n ${getN()} " : ""
        options += getQuiet() ? "-q " : ""
        options += getSize() ? "-s " : ""
        options += getSince() ? "--since ${getSince()} " : ""
        options
    }
}
