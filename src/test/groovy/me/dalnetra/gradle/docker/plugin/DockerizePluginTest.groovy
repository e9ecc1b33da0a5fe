/*
 * Tests the dockerize plugin on a root project named shop with subprojects db and web. Each
 * subproject has a Dockerfile under src/main/docker, and web links db and publishes 8080:80. Each
 * test builds fresh projects with build(), runs container or image tasks after their dependencies,
 * and checks skipped states and the docker listings. A later build() in the same test sees the
 * containers and images left by an earlier run, because command state is cleared only in setUp.
 */
package me.dalnetra.gradle.docker.plugin

import org.gradle.api.GradleException
import org.gradle.api.Project
import org.gradle.api.tasks.TaskExecutionException
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static me.dalnetra.gradle.docker.plugin.Projects.*

class DockerizePluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    File rootDir

    @Before
    void setUp() {
        clearStubState()
        rootDir = folder.newFolder('shop')
        ['db', 'web'].each {
            def docker = new File(rootDir, "${it}/src/main/docker")
            docker.mkdirs()
            // Each image gets its own CMD, so the listing can tell db's container apart by
            // "serve-db".
            new File(docker, 'Dockerfile').text = "FROM alpine\nCMD serve-${it}\n"
        }
        // dockerize runs on the machine named after the root project, which docker-machine creates
        run(project(rootDir, 'docker-machine').tasks.getByName('create'))
    }

    /**
     * A fresh build of root, db and web; web's container links db's.
     */
    Map<String, Project> build(Closure webScript = {}) {
        def root = project(rootDir, 'docker-machine')
        def db = project(new File(rootDir, 'db'), 'dockerize', root)
        def web = project(new File(rootDir, 'web'), 'dockerize', root) {
            // The key is the db Project itself, because getOptions reads the linked container's
            // name from that project's dockerize extension.
            dockerize.container.link = [(db): 'db']
            dockerize.container.publish = ['8080:80']
            // The caller's closure runs last, so it can add to or override the two settings above.
            with(webScript)
        }
        [db: db, web: web]
    }

    static def task(Project project, String name) {
        project.tasks.getByName(name)
    }

    @Test
    void runContainerBuildsBothImagesAndRunsDbThenWebLinked() {
        def web = build().web
        run(task(web, 'runContainer'))

        def ps = run(task(web, 'listContainer')).output
        // Without a version set, Gradle's project version is 'unspecified', and that value shows
        // up in db's image tag.
        assert ps.readLines().find { it.contains('db:unspecified') && it.contains('"serve-db"') && it.endsWith('db') }
        assert ps.readLines().find { it.contains('8080:80') && it.endsWith('web') }
    }

    @Test
    void secondRunContainerStopsAndReplacesBothContainers() {
        def first = run(task(build().web, 'runContainer')).output.trim()
        def projects = build()
        def second = run(task(projects.web, 'runContainer')).output.trim()

        projects.each { name, project ->
            ['checkRunningContainer', 'stopContainer', 'removeContainer'].each {
                assert !task(project, it).state.skipped
            }
        }
        assert second != first
        // Three lines means the header plus one row each for db and web, so the replaced
        // containers are no longer running.
        assert run(task(projects.web, 'listContainer')).output.readLines().size() == 3
    }

    @Test
    void startContainerCreatesItAndSkipsTheStepsForAContainerThatIsNotThere() {
        def db = build().db
        run(task(db, 'startContainer'))

        // db's container did not exist yet, so the check finds nothing and the stop and remove
        // steps are skipped.
        ['checkRunningContainer', 'stopContainer', 'removeContainer'].each { assert task(db, it).state.skipped }
        assert !task(db, 'createContainer').state.skipped
        assert run(task(db, 'restartContainer')).state.executed
        assert run(task(db, 'listContainer')).output.contains('db')
    }

    @Test
    void removeContainerSkipsStopForAStoppedContainer() {
        run(task(build().db, 'runContainer'))
        def stop = run(task(build().db, 'stopContainer'))
        assert !stop.state.skipped
        def db = build().db
        run(task(db, 'removeContainer'))

        // The container was stopped by the previous build, so the check prints false and
        // stopContainer skips.
        assert task(db, 'checkRunningContainer').output.trim() == 'false'
        assert task(db, 'stopContainer').state.skipped
        assert !task(db, 'removeContainer').state.skipped
        assert !run(task(build().db, 'listAllContainer')).output.contains('db')
    }

    @Test
    void imageTasksBuildListAndRemoveTheProjectsImage() {
        def db = build().db
        run(task(db, 'buildImage'))
        assert run(task(db, 'listImage')).output.readLines().find { it.startsWith('db ') && it.contains('unspecified') }

        run(task(db, 'removeImage'))
        assert !run(task(build().db, 'listImage')).output.contains('db')
    }

    @Test
    void optionsGiveAFlagForEverySetPropertyAndLinkTheLinkedProjectsContainer() {
        def web = build {
            dockerize.container.env = ['A=1', 'B=2']
            dockerize.container.publishAll = true
        }.web
        web.parent.project(':db').dockerize.container.containerName = 'store'

        // The flags follow the order of the FLAGS map (env, name, publish), then SWITCHES, then
        // links. The link shows 'store' although it was set after evaluation, because getOptions
        // reads containerName only when it is called.
        assert task(web, 'runContainer').options ==
                '--env A=1 --env B=2 --name web --publish 8080:80 --publish-all --link store:db '
        // Creating and running build their flags from the same settings, so both tasks must give
        // identical options.
        assert task(web, 'createContainer').options == task(web, 'runContainer').options
    }

    @Test
    void buildImageFailsWithDockersErrorWhenTheDockerfileIsMissing() {
        // Without db's Dockerfile, docker build fails, and its error output, which names the
        // Dockerfile, becomes the exception message.
        new File(rootDir, 'db/src/main/docker/Dockerfile').delete()
        try {
            run(task(build().db, 'buildImage'))
            assert false
        } catch (TaskExecutionException e) {
            assert e.cause instanceof GradleException
            assert e.cause.message.contains('Dockerfile')
        }
    }
}
