/*
 * Holds the boot2docker VM's host ip and shared-folder settings, with the folder defaults derived
 * in the constructor from the given project; ip stays null unless the build script sets it.
 */
package me.dalnetra.gradle.docker.plugin.extension

import org.gradle.api.Project

class Boot2DockerExtension {

    String ip
    String sharedFolderPath
    String sharedFolderName

    Boot2DockerExtension(Project target) {
        sharedFolderName = target.name
        sharedFolderPath = target.projectDir.path
    }

}
