/*
 * Tests the docker-machine plugin on a project folder named app. The tests run mountDir after its
 * dependencies and compare the skipped states of a first run with those of a repeated run. They
 * also check how ls parses a fixed table, and that a task run on its own fails with the command's
 * error output. Command state is cleared before each test, so the machine exists only after a test
 * creates it.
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

class DockerMachinePluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    File dir

    @Before
    void setUp() {
        clearStubState()
        // The tests expect app to name the machine and the shared folder, and the folder to be
        // mounted at /opt/app.
        dir = folder.newFolder('app')
        new File(dir, 'build.gradle').text = ''
    }

    Project mountDir() {
        def project = project(dir, 'docker-machine')
        run(project.tasks.getByName('mountDir'))
        project
    }

    @Test
    void mountDirCreatesTheMachineAddsTheFolderAndMountsIt() {
        def project = mountDir()

        ['ls', 'create', 'vmInfo', 'stop', 'addDir', 'start', 'createDir', 'mountDir'].each {
            assert !project.tasks.getByName(it).state.skipped
        }
        assert sh('docker-machine', 'ls').contains('Running')
        assert sh('vboxmanage', 'showvminfo', 'app').contains("Name: 'app', Host path: '${dir.path}'")
        assert sh('docker-machine', 'ssh', 'app', 'ls /opt/app').readLines().contains('build.gradle')
    }

    @Test
    void secondMountDirStopsTheRunningMachineButNeitherCreatesNorAddsAgain() {
        mountDir()
        def project = mountDir()

        // result maps each machine name to its parsed columns, so this is app's state as the
        // second run's ls read it.
        assert project.tasks.getByName('ls').result.app.state == 'Running'
        assert project.tasks.getByName('create').state.skipped
        assert project.tasks.getByName('addDir').state.skipped
        assert !project.tasks.getByName('stop').state.skipped
        assert sh('docker-machine', 'ssh', 'app', 'ls /opt/app').readLines().contains('build.gradle')
    }

    @Test
    void stopIsSkippedForAnExistingMachineThatIsNotRunning() {
        mountDir()
        sh('docker-machine', 'stop', 'app')
        def project = mountDir()

        assert project.tasks.getByName('stop').state.skipped
        assert !project.tasks.getByName('start').state.skipped
    }

    @Test
    void lsCutsEachRowAtTheHeadersColumns() {
        def ls = project(dir, 'docker-machine').tasks.getByName('ls')
        // Rows are cut at the header's column positions, so dev's empty URL cell gives '' and the
        // SWARM, DOCKER and ERRORS columns do not appear in the expected result.
        ls.fillResult("""\
NAME      ACTIVE   DRIVER       STATE     URL                         SWARM   DOCKER    ERRORS
default   *        virtualbox   Running   tcp://127.0.0.1:2376                v1.9.1
dev       -        virtualbox   Stopped                                       Unknown
""")

        assert ls.result == [
                default: [active: '*', driver: 'virtualbox', state: 'Running', url: 'tcp://127.0.0.1:2376'],
                dev    : [active: '-', driver: 'virtualbox', state: 'Stopped', url: '']]
    }

    @Test
    void aFailingCommandFailsTheTaskWithItsErrorOutput() {
        def start = project(dir, 'docker-machine').tasks.getByName('start')
        try {
            // execute() runs start alone, without create, so there is no machine named app and the
            // command's error output becomes the exception message.
            start.execute()
            assert false
        } catch (TaskExecutionException e) {
            assert e.cause instanceof GradleException
            assert e.cause.message.contains('Host does not exist: "app"')
        }
    }
}
