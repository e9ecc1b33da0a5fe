/*
 * Registers a Gradle plugin that adds a `dockerMachine` extension and eight tasks in the
 * docker-machine group for creating a docker-machine VM, adding a VirtualBox shared folder and
 * mounting it inside the VM. The tasks' properties are copied from the extension in an
 * afterEvaluate hook. The same hook chains the tasks so that `mountDir` pulls in every other task.
 * It also sets onlyIf guards that read the results of `ls` and `vmInfo` to skip work that is
 * already done.
 */
package me.dalnetra.gradle.docker.plugin

import me.dalnetra.gradle.docker.plugin.extension.DockerMachineExtension
import me.dalnetra.gradle.docker.plugin.tasks.machine.CreateDirTask
import me.dalnetra.gradle.docker.plugin.tasks.machine.CreateTask
import me.dalnetra.gradle.docker.plugin.tasks.machine.LsTask
import me.dalnetra.gradle.docker.plugin.tasks.machine.MountDirTask
import me.dalnetra.gradle.docker.plugin.tasks.machine.StartTask
import me.dalnetra.gradle.docker.plugin.tasks.machine.StopTask
import me.dalnetra.gradle.docker.plugin.tasks.machine.VBAddSharedFolderTask
import me.dalnetra.gradle.docker.plugin.tasks.machine.VMInfoTask
import org.gradle.api.Plugin
import org.gradle.api.Project

class DockerMachinePlugin implements Plugin<Project> {
    /**
     * Every task below is placed in this group, so they are listed together in Gradle's task
     * listing.
     */
    private static final String GROUP_NAME = "docker-machine"

    @Override
    void apply(Project target) {
        // The extension is given the project as its constructor argument and holds the settings
        // that afterEvaluate later copies into the tasks.
        target.extensions.create('dockerMachine', DockerMachineExtension, target)

        def createMachineTask = target.task(type: CreateTask, 'create')
        createMachineTask.setGroup(GROUP_NAME)
        createMachineTask.setDescription("Create machine")

        def VBAddSharedFolder =  target.task(type: VBAddSharedFolderTask, 'addDir')
        VBAddSharedFolder.setGroup(GROUP_NAME)
        VBAddSharedFolder.setDescription("Add shared folder to VirtualBox")

        def startMachineTask = target.task(type: StartTask, 'start')
        startMachineTask.setGroup(GROUP_NAME)
        startMachineTask.setDescription("Start docker-machine")

        def stopMachineTask = target.task(type: StopTask, 'stop')
        stopMachineTask.setGroup(GROUP_NAME)
        stopMachineTask.setDescription("Stop docker-machine")

        def createDir = target.task(type: CreateDirTask, 'createDir')
        createDir.setGroup(GROUP_NAME)
        createDir.setDescription("Create dir on virtual machine via ssh")

        def mountDir = target.task(type: MountDirTask, 'mountDir')
        mountDir.setGroup(GROUP_NAME)
        mountDir.setDescription("Mount created dir to added shared folder")

        def  ls = target.task(type: LsTask, 'ls')
        ls.setGroup(GROUP_NAME)
        ls.setDescription("docker-machine ls")

        def  vmInfo = target.task(type: VMInfoTask, 'vmInfo')
        vmInfo.setGroup(GROUP_NAME)
        vmInfo.setDescription("vm info from virtualbox")

        // Values from the build script's dockerMachine block are only set after apply returns, so
        // copying them here rather than during apply keeps the tasks from getting unset values.
        target.afterEvaluate {
            createMachineTask.driverMachine = target.dockerMachine.driverMachine
            createMachineTask.machineName = target.dockerMachine.machineName
            vmInfo.machineName = target.dockerMachine.machineName
            vmInfo.VBoxManageWindowsPath = target.dockerMachine.VBoxManageWindowsPath

            VBAddSharedFolder.machineName = target.dockerMachine.machineName
            VBAddSharedFolder.sharedFolderName = target.dockerMachine.sharedFolderName
            VBAddSharedFolder.sharedFolderPath = target.dockerMachine.sharedFolderPath
            VBAddSharedFolder.automount = target.dockerMachine.automount
            VBAddSharedFolder.VBoxManageWindowsPath = target.dockerMachine.VBoxManageWindowsPath

            startMachineTask.machineName = target.dockerMachine.machineName
            stopMachineTask.machineName = target.dockerMachine.machineName

            mountDir.machineName = target.dockerMachine.machineName
            mountDir.sharedFolderName = target.dockerMachine.sharedFolderName
            mountDir.folderPath = target.dockerMachine.folderPath
            createDir.machineName = target.dockerMachine.machineName
            createDir.folderPath = target.dockerMachine.folderPath

            // Resulting order for mountDir: ls, then create, vmInfo and stop in an order Gradle
            // picks, then addDir, start, createDir and mountDir.
            mountDir.dependsOn(createDir)
            createDir.dependsOn(startMachineTask)
            startMachineTask.dependsOn(VBAddSharedFolder)
            VBAddSharedFolder.dependsOn(createMachineTask)
            VBAddSharedFolder.dependsOn(vmInfo)
            VBAddSharedFolder.dependsOn(stopMachineTask)
            stopMachineTask.dependsOn(ls)
            createMachineTask.dependsOn(ls)

            // ls.result is indexed by machine name, and a null entry means the machine was not
            // listed, so creation runs only for a machine that does not exist yet.
            createMachineTask.onlyIf {
                ls.result[target.dockerMachine.machineName] == null
            }

            // Skips adding the folder when vmInfo's output already lists it. For example, name
            // share with path C:\data is matched as Name: 'share', Host path: 'C:\data'.
            VBAddSharedFolder.onlyIf {
                !vmInfo.output
                        .contains("Name: '${target.dockerMachine.sharedFolderName}', Host path: '" +
                        "${target.dockerMachine.sharedFolderPath}'")
            }

            // Stop runs unless the create task's state is marked skipped, and even then it still
            // runs when ls lists the machine with a state of running, compared ignoring case.
            stopMachineTask.onlyIf {
                !createMachineTask.state.skipped || (ls.result[target.dockerMachine.machineName] != null &&
                        ls.result[target.dockerMachine.machineName].state.equalsIgnoreCase("running"))
            }
        }
    }
}
