/*
 * Runs docker-machine env for a named machine and turns its printed output into a list of DOCKER
 * variable assignments. Call run first, because hasError and getEnv only read the buffers and exit
 * code that the last run left on this instance; each getInstance call hands out a new one.
 */
package me.dalnetra.gradle.docker.plugin.utils

class DockerMachineEnv {
    private def output = new StringBuffer()
    private def outputError = new StringBuffer()
    private int exitValue = -1

    static DockerMachineEnv getInstance() {
        return new DockerMachineEnv()
    }

    final private static String CMD = 'docker-machine env '
    final private static String OS = System.getProperty("os.name")
    final private static String WIN = 'WIN'

    DockerMachineEnv run(String machineName) {
        output = new StringBuffer()
        outputError = new StringBuffer()

        exec(prepareCMD(machineName))
        return this
    }

    // On Windows the environment is requested in cmd shell format
    private static String prepareCMD(String machineName) {
        return OS.toLowerCase().contains(WIN.toLowerCase()) ? CMD + "--shell cmd ${machineName}" : CMD + machineName
    }

    private void exec(String cmd) {
        def proc = cmd.execute()
        proc.waitForProcessOutput(output, outputError)
        exitValue = proc.exitValue()
    }

    boolean hasError() {
        // Only a positive exit code counts as an error, so the initial -1 reads as no error.
        return exitValue > 0
    }

    List getEnv() {
        // Each match runs from DOCKER to the end of its line, since the dot does not cross
        // newlines, and double quotes are removed, so DOCKER_HOST="x" becomes DOCKER_HOST=x.
        List li = []
        (output =~ 'DOCKER.*').each { String match -> li.push(match.replaceAll('"', '')) }
        return li
    }

}
