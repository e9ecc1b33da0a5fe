/*
 * Holds machine and shared-folder settings, with defaults derived in the constructor from the
 * given project.
 */
package me.dalnetra.gradle.docker.plugin.extension

import org.gradle.api.Project

class DockerMachineExtension {

    String driverMachine = 'virtualbox'
    String machineName
    String sharedFolderName
    String sharedFolderPath
    Boolean automount = true
    /**
     * The value itself contains surrounding double quotes around a path with spaces.
     */
    String VBoxManageWindowsPath = '"C:\\Program Files\\Oracle\\VirtualBox\\VBoxManage.exe"'
    String folderPath

    DockerMachineExtension(Project target) {
        machineName = target.name
        sharedFolderName = target.name
        sharedFolderPath = target.projectDir.path
        // For a project named app this gives /opt/app.
        folderPath = "/opt/"+ target.name
    }

}
