/*
 * Gradle plugin that adds a "docker-shell" group of tasks for building, listing and removing an
 * image and for creating, running, starting, stopping, restarting and removing a container.
 * Settings come from a "dockerize" extension and its nested "container" extension. Tasks are
 * created at once in apply, but values are copied onto them only in afterEvaluate, once the build
 * script has filled the extensions. The same afterEvaluate block chains the tasks so that listing,
 * inspecting, stopping, building and removing happen before a container is created or run. onlyIf
 * guards read the captured output of the list and inspect tasks to skip steps for a missing or
 * stopped container.
 */
package me.dalnetra.gradle.docker.plugin

import me.dalnetra.gradle.docker.plugin.extension.ContainerExtension
import me.dalnetra.gradle.docker.plugin.extension.DockerizeExtension
import me.dalnetra.gradle.docker.plugin.tasks.docker.InspectTask
import me.dalnetra.gradle.docker.plugin.tasks.docker.container.CreateContainerTask
import me.dalnetra.gradle.docker.plugin.tasks.docker.container.ListContainerTask
import me.dalnetra.gradle.docker.plugin.tasks.docker.container.RemoveContainerTask
import me.dalnetra.gradle.docker.plugin.tasks.docker.container.RestartContainerTask
import me.dalnetra.gradle.docker.plugin.tasks.docker.container.RunContainerTask
import me.dalnetra.gradle.docker.plugin.tasks.docker.container.StartContainerTask
import me.dalnetra.gradle.docker.plugin.tasks.docker.container.StopContainerTask
import me.dalnetra.gradle.docker.plugin.tasks.docker.image.BuildTask
import me.dalnetra.gradle.docker.plugin.tasks.docker.image.ListTask
import me.dalnetra.gradle.docker.plugin.tasks.docker.image.RemoveTask

import org.gradle.api.Plugin
import org.gradle.api.Project

class DockerizePlugin implements Plugin<Project> {

    /**
     * Also the selector used in afterEvaluate: every task in this group, matched
     * case-insensitively, gets setProperty("machineName"), so any task placed in this group must
     * have that property.
     */
    private static final String GROUP_NAME = "docker-shell"

    @Override
    void apply(Project target) {

        target.extensions.create("dockerize", DockerizeExtension, target)
        // Created on the dockerize extension, so build scripts configure it as dockerize.container
        // { ... }.
        target.dockerize.extensions.create("container", ContainerExtension, target)

        def buildTask = target.task(type: BuildTask, "buildImage")
        buildTask.group = GROUP_NAME
        buildTask.description = "build image from dockerfile"

        def removeImageTask = target.task(type: RemoveTask, "removeImage")
        removeImageTask.group = GROUP_NAME
        removeImageTask.description = "remove image"

        def listImageTask = target.task(type: ListTask, "listImage")
        listImageTask.group = GROUP_NAME
        listImageTask.description = "list docker images"

        def createTask = target.task(type: CreateContainerTask, "createContainer")
        createTask.group = GROUP_NAME
        createTask.description = "create container"

        def runTask = target.task(type: RunContainerTask, "runContainer")
        runTask.group = GROUP_NAME
        runTask.description = "run container"

        def startTask = target.task(type: StartContainerTask, "startContainer")
        startTask.group = GROUP_NAME
        startTask.description = "start container"

        def stopTask = target.task(type: StopContainerTask, "stopContainer")
        stopTask.group = GROUP_NAME
        stopTask.description = "stop container"

        def restartTask = target.task(type: RestartContainerTask, "restartContainer")
        restartTask.group = GROUP_NAME
        restartTask.description = "restart container"

        def removeContainerTask = target.task(type: RemoveContainerTask, "removeContainer")
        removeContainerTask.group = GROUP_NAME
        removeContainerTask.description = "remove container"

        def listContainerTask = target.task(type: ListContainerTask, "listContainer")
        listContainerTask.group = GROUP_NAME
        listContainerTask.description = "list containers (docker ps)"

        def runningContainer = target.task(type: InspectTask, "checkRunningContainer")
        runningContainer.group = GROUP_NAME
        runningContainer.description = "docker inspect -f '{{.State.Running}}' container"

        def listAllContainer = target.task(type: ListContainerTask, "listAllContainer")
        listAllContainer.group = GROUP_NAME
        listAllContainer.description = "list all containers"

        // Deferred because extension values are assigned in the build script after apply runs;
        // reading them here gives the configured values.
        target.afterEvaluate {

            // The extension's startContainerTask is set to the run task, not to the startContainer
            // task.
            target.dockerize.startContainerTask = runTask

            target.tasks.each {
                task ->
                    if (task.group != null && task.group.equalsIgnoreCase(GROUP_NAME)) {
                        task.setProperty("machineName", target.dockerize.machineName)
                    }
            }

            // imageTag is reused for buildImage, removeImage, createContainer and runContainer, so
            // created and run containers use the image tag that buildImage builds.
            buildTask.setProperty("tag", target.dockerize.imageTag)
            buildTask.setProperty("dockerfilePath", target.dockerize.dockerfilePath)
            buildTask.setProperty("buildPath", target.dockerize.buildPath)

            removeImageTask.setProperty("tag", target.dockerize.imageTag)

            createTask.setProperty("image", target.dockerize.imageTag)
            runTask.setProperty("image", target.dockerize.imageTag)

            startTask.setProperty("containerName", target.dockerize.container.containerName)
            stopTask.setProperty("containerName", target.dockerize.container.containerName)
            restartTask.setProperty("containerName", target.dockerize.container.containerName)

            removeContainerTask.setProperty("containerName", target.dockerize.container.containerName)

            // Copies each non-synthetic field of ContainerExtension onto the create and run tasks
            // by the same name, so every field added to the extension needs a matching property on
            // both task types or setProperty fails.
            ContainerExtension.declaredFields.each { field ->
                if (!field.synthetic) {
                    createTask.setProperty(field.name, target.dockerize.container.properties[field.name])
                    runTask.setProperty(field.name, target.dockerize.container.properties[field.name])
                }
            }
            runningContainer.setProperty("imageOrContainer", target.dockerize.container.containerName)
            runningContainer.setProperty("format", "{{.State.Running}}")
            // Listing all containers, stopped ones included, lets the guards below treat a stopped
            // container as existing.
            listAllContainer.setProperty("all", true)

            // Only the map keys are used, as projects; each linked project's runContainer is
            // addressed by the absolute path ":name:runContainer", and the map values are ignored.
            target.dockerize.container.link.each {
                key, value ->
                    runTask.dependsOn(":${key.name}:runContainer")
                    createTask.dependsOn(":${key.name}:runContainer")
            }

            // For runContainer the resulting order is listAllContainer, checkRunningContainer,
            // stopContainer and buildImage, then removeContainer, then runContainer.
            runTask.dependsOn(removeContainerTask)

            // startContainer thus goes through createContainer, which itself removes any existing
            // container first.
            startTask.dependsOn(createTask)
            createTask.dependsOn(removeContainerTask)

            stopTask.dependsOn(runningContainer)
            runningContainer.dependsOn(listAllContainer)

            removeContainerTask.dependsOn(stopTask)
            removeContainerTask.dependsOn(buildTask)

            // Both guards must hold; the first matters because checkRunningContainer is skipped
            // when the container is not listed, so its output would not describe this container.
            stopTask.onlyIf {
                listAllContainer.output.contains(target.dockerize.container.containerName)
            }
            stopTask.onlyIf {
                runningContainer.output.trim().equals("true")
            }

            // The test is a substring match on the whole listing, so a name contained in another
            // container's name or image also counts as present.
            removeContainerTask.onlyIf {
                listAllContainer.output.contains(target.dockerize.container.containerName)
            }

            runningContainer.onlyIf {
                listAllContainer.output.contains(target.dockerize.container.containerName)
            }
        }
    }
}
