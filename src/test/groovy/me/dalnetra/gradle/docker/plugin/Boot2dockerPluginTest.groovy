/*
 * Tests the boot2docker plugin on a project built in a temporary folder named site. Each test runs
 * sync after its dependencies, then checks which tasks ran or were skipped and what the
 * boot2docker and vboxmanage commands report afterwards. Command state is cleared before each
 * test, so a VM exists only if the test itself runs boot2docker init.
 */
package me.dalnetra.gradle.docker.plugin

import org.gradle.api.GradleScriptException
import org.gradle.api.Project
import org.gradle.api.tasks.TaskExecutionException
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

import static me.dalnetra.gradle.docker.plugin.Projects.*

class Boot2dockerPluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    File dir

    @Before
    void setUp() {
        clearStubState()
        // The folder name becomes the project name, which Boot2DockerExtension uses as the default
        // shared-folder name checked below.
        dir = folder.newFolder('site')
        new File(dir, 'build.gradle').text = ''
    }

    Project sync(Closure script = {}) {
        def project = project(dir, 'boot2docker', null, script)
        run(project.tasks.getByName('sync'))
        project
    }

    @Test
    void syncMountsTheSharedFolderAndSshRunsInTheVm() {
        sh('boot2docker', 'init')
        def project = sync { ssh.command = 'ls site' }
        run(project.tasks.getByName('ssh'))

        assert project.tasks.getByName('status').status.trim() == 'poweroff'
        assert project.tasks.getByName('stop').state.skipped
        ['start', 'mountSharedFolders'].each { assert !project.tasks.getByName(it).state.skipped }
        assert project.tasks.getByName('ssh').output.readLines().contains('build.gradle')
    }

    @Test
    void secondSyncStopsTheRunningVmKeepsTheFolderAndPassesTheHostIp() {
        sh('boot2docker', 'init')
        sync()
        def project = sync { boot2docker.ip = '127.0.0.1' }

        assert !project.tasks.getByName('stop').state.skipped
        assert project.tasks.getByName('start').output.contains('with host-only ip 127.0.0.1')
        // A count of exactly 1 shows that the second start skipped sharedfolder add, because
        // showvminfo already listed site with its host path.
        assert sh('vboxmanage', 'showvminfo', 'boot2docker-vm').count("Name: 'site'") == 1
        assert sh('boot2docker', 'ssh', 'ls site').readLines().contains('build.gradle')
    }

    @Test
    void statusFailsWithTheErrorOutputWhenThereIsNoVm() {
        try {
            sync()
            // This is reached only if sync does not throw, and it fails the test.
            assert false
        } catch (TaskExecutionException e) {
            assert e.cause instanceof GradleScriptException
            assert e.cause.message.contains('boot2docker init')
        }
    }
}
