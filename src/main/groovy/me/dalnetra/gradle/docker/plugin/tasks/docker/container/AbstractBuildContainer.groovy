/*
 * Base of the tasks that build a container from an image with docker create or docker run. It
 * holds the image, the optional machine name and one property for each ContainerExtension field,
 * and turns every property that is set into its docker flag in getOptions.
 */
package me.dalnetra.gradle.docker.plugin.tasks.docker.container

import org.gradle.api.DefaultTask
import org.gradle.api.Project
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.Optional

abstract class AbstractBuildContainer extends DefaultTask {

    /**
     * Property name to docker flag; an array gives one flag per entry.
     */
    private static final Map<String, String> FLAGS = [
            attach      : '--attach', addHost: '--add-host', cpuShares: '--cpu-shares',
            capAdd      : '--cap-add', capDrop: '--cap-drop', cgroupParent: '--cgroup-parent',
            cidFile     : '--cidfile', cpusetCpus: '--cpuset-cpus', device: '--device', dns: '--dns',
            dnsSearch   : '--dns-search', env: '--env', entrypoint: '--entrypoint', envFile: '--env-file',
            expose      : '--expose', hostname: '--hostname', ipc: '--ipc', label: '--label',
            labelFile   : '--label-file', logDriver: '--log-driver', lxcConf: '--lxc-conf',
            memory      : '--memory', macAddress: '--mac-address', memorySwap: '--memory-swap',
            containerName: '--name', net: '--net', publish: '--publish', pid: '--pid',
            restart     : '--restart', securityOpt: '--security-opt', user: '--user', ulimit: '--ulimit',
            volume      : '--volume', volumesFrom: '--volumes-from', workdir: '--workdir']

    /**
     * Boolean properties whose flag stands alone when true.
     */
    private static final Map<String, String> SWITCHES = [
            publishAll: '--publish-all', privileged: '--privileged', readOnly: '--read-only', tty: '--tty']

    @Input
    String image

    @Input @Optional
    String machineName

    @Input @Optional
    String command

    @Input @Optional
    String[] attach

    @Input @Optional
    String[] addHost

    @Input @Optional
    Integer cpuShares

    @Input @Optional
    String[] capAdd

    @Input @Optional
    String[] capDrop

    @Input @Optional
    String cgroupParent

    @Input @Optional
    String cidFile

    @Input @Optional
    String cpusetCpus

    @Input @Optional
    String[] device

    @Input @Optional
    String[] dns

    @Input @Optional
    String[] dnsSearch

    @Input @Optional
    String[] env

    @Input @Optional
    String entrypoint

    @Input @Optional
    String[] envFile

    @Input @Optional
    String[] expose

    @Input @Optional
    String hostname

    @Input @Optional
    String ipc

    @Input @Optional
    String[] label

    @Input @Optional
    String[] labelFile

    /**
     * Keyed by the linked projects, so it is no task input; each entry gives a --link flag.
     */
    Map<Project, String> link

    @Input @Optional
    String logDriver

    @Input @Optional
    String[] lxcConf

    @Input @Optional
    String memory

    @Input @Optional
    String macAddress

    @Input @Optional
    String memorySwap

    @Input @Optional
    String containerName

    @Input @Optional
    String net

    @Input @Optional
    Boolean publishAll

    @Input @Optional
    String[] publish

    @Input @Optional
    String pid

    @Input @Optional
    Boolean privileged

    @Input @Optional
    Boolean readOnly

    @Input @Optional
    String restart

    @Input @Optional
    String[] securityOpt

    @Input @Optional
    Boolean tty

    @Input @Optional
    String user

    @Input @Optional
    String[] ulimit

    @Input @Optional
    String[] volume

    @Input @Optional
    String[] volumesFrom

    @Input @Optional
    String workdir

    /**
     * With containerName web and env ['A=1'] this gives "--env A=1 --name web ", each flag with its
     * trailing space; a link from project db with value alias gives "--link <db's container name>:alias ".
     */
    String getOptions() {
        def options = ""
        FLAGS.each { name, flag ->
            def value = getProperty(name)
            (value instanceof Object[] ? value as List : [value]).each {
                options += it != null ? "${flag} ${it} " : ""
            }
        }
        SWITCHES.each { name, flag ->
            options += getProperty(name) ? "${flag} " : ""
        }
        getLink()?.each { Project linked, String alias ->
            options += "--link ${linked.dockerize.container.containerName}:${alias} "
        }
        options
    }
}
