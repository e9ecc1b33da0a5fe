/*
 * Gradle task that runs the boot2docker status command through Executor and fails the build on a
 * positive exit code, otherwise keeping the command output in status.
 */
package me.dalnetra.gradle.docker.plugin.tasks.boot2docker

import me.dalnetra.gradle.docker.plugin.utils.Executor
import org.gradle.api.DefaultTask
import org.gradle.api.GradleScriptException
import org.gradle.api.tasks.TaskAction

class StatusTask extends DefaultTask{

   private static final String CMD = "boot2docker status"

   String status

   StatusTask(){
      // registers the status as an extra property of the task
      ext.status = status
   }

   @TaskAction
   void run(){

      logger.lifecycle("Execute command: " + CMD)

      Executor executor = Executor.instance.run(CMD)

      // Only a positive exit value fails the task, and the error output becomes the exception
      // message.
      if(executor.exitValue > 0)
         throw new GradleScriptException(executor.outputError.toString(), new Throwable())

      ext.status = status = executor.output.toString()

      logger.lifecycle("Output command: " + status)
   }
}
