/*
 * Runs docker-machine ls, fails the build with the error output when the exit value is positive,
 * and otherwise keeps the raw text and parses it. The parser takes column offsets from the header
 * line and cuts each later line at them into a map keyed by machine name.
 */
package me.dalnetra.gradle.docker.plugin.tasks.machine

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.tasks.TaskAction

class LsTask extends DefaultTask {

    String output
    Map result = [:]

    LsTask() {
        // expose the task's results as extra properties for other build logic
        ext.output = output
        // The same map object is stored, so entries that fillResult adds later are visible through
        // ext.result.
        ext.result = result
    }

    @TaskAction
    void start() {

        def cmd = "docker-machine ls"

        logger.lifecycle("Execute command: " + cmd)

        Executor executor = Executor.instance.run(cmd)

        // Only a positive exit value counts as failure here.
        if (executor.exitValue > 0) {

            throw new GradleException(executor.outputError.toString())
        }

        ext.output = output = executor.output.toString()

        fillResult(output)

        logger.lifecycle("Output command: " + output)
    }

    void fillResult(String out) {

        Integer nameStart = 0
        Integer nameStop = 0

        Integer activeStart = 0
        Integer activeStop = 0

        Integer driverStart = 0
        Integer driverStop = 0

        Integer stateStart = 0
        Integer stateStop = 0

        Integer urlStart = 0
        Integer urlStop = 0

        Integer swarmStart = 0

        // eachLine passes a zero-based line number, so num 0 is the header.
        out.eachLine { line, num ->

            // the header line gives the column positions
            if (num == 0) {
                nameStart = line.indexOf('NAME')
                activeStart = line.indexOf('ACTIVE')
                driverStart = line.indexOf('DRIVER')
                stateStart = line.indexOf('STATE')
                urlStart = line.indexOf('URL')
                swarmStart = line.indexOf('SWARM')

                // Each column ends one character before the next begins: NAME at 0 and ACTIVE at 7
                // give substring(0, 6), and trim removes the padding.
                nameStop = activeStart - 1
                activeStop = driverStart - 1
                driverStop = stateStart - 1
                stateStop = urlStart - 1
                urlStop = swarmStart - 1
            } else {

                // A repeated name replaces the earlier entry, and text from the SWARM column
                // onward is not kept.
                result.put(line.substring(nameStart, nameStop).trim(), [
                        active: line.substring(activeStart, activeStop).trim(),
                        driver: line.substring(driverStart, driverStop).trim(),
                        state : line.substring(stateStart, stateStop).trim(),
                        url   : line.substring(urlStart, urlStop).trim()
                ])
            }
        }
    }
}
