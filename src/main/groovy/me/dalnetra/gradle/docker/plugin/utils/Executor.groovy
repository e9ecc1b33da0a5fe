/*
 * Runs external commands and keeps the command's stdout, stderr and exit code on the instance that
 * ran it, read through the getters; each getInstance call hands out a new instance. The
 * machine-name variant first collects docker-machine env assignments and hands them to the child
 * process as its environment.
 */
package me.dalnetra.gradle.docker.plugin.utils

import org.gradle.api.GradleException

class Executor {
    private def output = new StringBuffer()
    private def outputError = new StringBuffer()
    private int exitValue = -1

    static Executor getInstance() {
        return new Executor()
    }

    /**
     * The single string is split on whitespace, so quoted arguments containing spaces are not kept
     * together.
     */
    Executor run(String cmd) {
        output = new StringBuffer()
        outputError = new StringBuffer()
        exec(cmd)

        return this
    }

    /**
     * Each array element becomes one argument, so arguments with spaces stay intact.
     */
    Executor run(String... cmd) {
        output = new StringBuffer()
        outputError = new StringBuffer()
        exec(cmd)

        return this
    }

    Executor run(String cmd, String machineName) {
        output = new StringBuffer()
        outputError = new StringBuffer()
        exec(cmd, getEnvironments(machineName))
        return this
    }

    /**
     * Fails the build when docker-machine exits with a positive code.
     */
    private static List getEnvironments(String machineName) {
        def machine = DockerMachineEnv.instance.run(machineName)
        if (machine.hasError()) {
            throw new GradleException('Get docker-machine env error')
        }
        return machine.getEnv()
    }

    private void exec(String cmd, List environments) {
        output = new StringBuffer()
        outputError = new StringBuffer()
        // A non-null environment list replaces the inherited environment, so the child sees only
        // the DOCKER entries, and a null directory keeps the current working directory.
        def proc = cmd.execute(environments, null)
        // Both streams are drained together until the process ends, so a full pipe cannot stall it
        // before the exit code is read.
        proc.waitForProcessOutput(output, outputError)
        exitValue = proc.exitValue()
    }

    private void exec(String cmd) {
        output = new StringBuffer()
        outputError = new StringBuffer()
        def proc = cmd.execute()
        proc.waitForProcessOutput(output, outputError)
        exitValue = proc.exitValue()
    }

    private void exec(String... cmd) {
        output = new StringBuffer()
        outputError = new StringBuffer()
        def proc = cmd.execute()
        proc.waitForProcessOutput(output, outputError)
        exitValue = proc.exitValue()
    }

    /**
     * The next run replaces this buffer, so read it before calling run again.
     */
    def getOutput() {
        return output
    }

    def getOutputError() {
        return outputError
    }

    int getExitValue() {
        return exitValue
    }

}
