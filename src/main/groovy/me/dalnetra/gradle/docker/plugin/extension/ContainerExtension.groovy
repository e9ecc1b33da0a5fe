/*
 * Holds per-project container settings as plain Groovy properties. Only the constructor assigns a
 * value, defaulting the container name to the project's name; every other property stays null
 * until set.
 */
package me.dalnetra.gradle.docker.plugin.extension

import org.gradle.api.Project

class ContainerExtension {
    String command
    String[] attach
    String[] addHost
    Integer cpuShares
    String[] capAdd
    String[] capDrop
    String cgroupParent
    String cidFile
    String cpusetCpus
    String[] device
    String[] dns
    String[] dnsSearch
    String[] env
    String entrypoint
    String[] envFile
    String[] expose
    String hostname
    String ipc
    String[] label
    String[] labelFile
    /**
     * Keyed by Gradle Project objects rather than names, so each entry pairs another project with
     * a String value.
     */
    Map<Project, String> link
    String logDriver
    String[] lxcConf
    String memory
    String macAddress
    String memorySwap
    String containerName
    String net
    Boolean publishAll
    String[] publish
    String pid
    Boolean privileged
    Boolean readOnly
    String restart
    String[] securityOpt
    Boolean tty
    String user
    String[] ulimit
    String[] volume
    String[] volumesFrom
    String workdir

    /**
     * The project is only read for its name and is not kept.
     */
    ContainerExtension(Project project) {
        containerName = project.name
    }

}
