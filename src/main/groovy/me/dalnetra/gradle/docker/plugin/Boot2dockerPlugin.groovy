/*
 * Registers a Gradle plugin that adds a "boot2docker" extension and six tasks in the "boot2docker"
 * group for checking, stopping, starting, ssh-ing into and mounting shared folders on a
 * boot2docker VM. After the build script is evaluated, it copies extension values onto the start
 * and mount tasks. It then chains dependencies so that sync needs mount, mount needs start, start
 * needs stop and stop needs status. Stop is skipped unless status reports the VM as running.
 */
package me.dalnetra.gradle.docker.plugin

import me.dalnetra.gradle.docker.plugin.extension.Boot2DockerExtension
import me.dalnetra.gradle.docker.plugin.tasks.boot2docker.MountTask
import me.dalnetra.gradle.docker.plugin.tasks.boot2docker.SshTask
import me.dalnetra.gradle.docker.plugin.tasks.boot2docker.StartTask
import me.dalnetra.gradle.docker.plugin.tasks.boot2docker.StatusTask
import me.dalnetra.gradle.docker.plugin.tasks.boot2docker.StopTask
import org.gradle.api.Plugin
import org.gradle.api.Project

class Boot2dockerPlugin implements Plugin<Project> {
    @Override
    void apply(Project target) {
        // The extension gets the project and is read later as target.boot2docker, so the name
        // given here must match those reads.
        target.extensions.create("boot2docker", Boot2DockerExtension, target)

        def statusTask = target.task(type: StatusTask, "status")
        statusTask.setGroup("boot2docker")
        statusTask.setDescription("Status of boot2docker")

        def stopTask = target.task(type: StopTask, "stop")
        stopTask.setGroup("boot2docker")
        stopTask.setDescription("Stop boot2docker")

        def startTask = target.task(type: StartTask, "start")
        startTask.setGroup("boot2docker")
        startTask.setDescription("Start boot2docker")

        def sshTask = target.task(type: SshTask, "ssh")
        sshTask.setGroup("boot2docker")
        sshTask.setDescription("ssh boot2docker")

        def mountTask = target.task(type: MountTask, "mountSharedFolders")
        mountTask.setGroup("boot2docker")
        mountTask.setDescription("create folder and mount shared folder to the folder")

        // sync has no action of its own; it exists only to pull in the chain of tasks through its
        // dependency.
        def syncTask = target.task("sync")
        syncTask.setGroup("boot2docker")
        syncTask.setDescription("sync project with boot2docker - mount shared folders")

        // The extension values are only known once the build script has been evaluated
        target.afterEvaluate {
            startTask.setProperty("ip", target.boot2docker.ip)
            startTask.setProperty("sharedFolderPath", target.boot2docker.sharedFolderPath)
            startTask.setProperty("sharedFolderName", target.boot2docker.sharedFolderName)

            mountTask.setProperty("directoryPath", target.boot2docker.sharedFolderName)
            mountTask.setProperty("sharedFolderName", target.boot2docker.sharedFolderName)

            // Running sync therefore executes status, stop, start and mount, in that order.
            syncTask.dependsOn mountTask
            mountTask.dependsOn startTask
            startTask.dependsOn stopTask
            // Status must run before stop, because stop's onlyIf check reads the status task's
            // result when the check is evaluated at execution time.
            stopTask.dependsOn statusTask

            // Only stop the VM when it is currently running
            stopTask.onlyIf { statusTask.status.trim() == 'running' }
        }
    }

}
