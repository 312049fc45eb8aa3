/*
 * Ant task tests for jobs. An install on javasvc2 is followed by job-status, list-jobs,
 * list-job-logs and job-log-file, checking the printed rows, the last log name and the downloaded
 * log. A second test checks that a failed job breaks the build with failonerror and downloads its
 * last log, and that a zero timeout ends the wait.
 */
package oracle.cloud.paas.client.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

import oracle.cloud.paas.client.clix.jobstatus.JobFailedException;
import oracle.cloudlogic.javaservice.common.clibase.util.CloudUtil;

public class JobTasksTest extends TaskTestBase {
    /**
     * An unclosed prefix: callers append the application name, a closing quote, a path and the tag
     * end.
     */
    private static final String INSTALL = "<cloud:install CONN serviceinstance='javasvc2' jobidproperty='id' application='";

    @Test
    public void jobStatusListJobsAndLogs() throws Exception {
        File log = new File(folder.getRoot(), "job.log");
        String out = run(ApplicationTasksTest.job("install", "logged", "path='" + archive("logged.war", "a") + "'")
                + "<cloud:list-jobs CONN serviceinstance='javasvc2' status='COMPLETED'/>"
                + "<cloud:list-job-logs CONN jobid='${id}' lastlogproperty='last'/>"
                + "<cloud:job-log-file CONN jobid='${id}' output='" + log + "'/>");
        String id = project.getProperty("id");
        assertEquals("COMPLETED", project.getProperty("status"));
        // Expects a list-jobs row with id, operation, application and status separated by spaces.
        assertTrue(out, out.matches("(?s).*\n" + id + " +install +logged +COMPLETED\n.*"));
        // Log names follow job<id>-<status>.log, so id 42 with status COMPLETED gives
        // job42-completed.log.
        assertEquals("job" + id + "-completed.log", project.getProperty("last"));
        assertTrue(Files.readString(log.toPath()).contains("install of logged completed"));
    }

    @Test
    public void failedJobGivesItsLastLogAndWaitTimesOut() throws Exception {
        File bad = folder.newFile("broken.war");
        Files.writeString(bad.toPath(), "junk");
        File log = new File(folder.getRoot(), "failed.log");
        // The archive is junk, so the job fails; failonerror turns that into a BuildException,
        // while downloadlastlogonfailure writes the last log to the given path.
        BuildException failed = assertThrows(BuildException.class, () -> run(INSTALL + "broken' path='" + bad + "'/>"
                + ApplicationTasksTest.waitFor("failonerror='true' lastlogproperty='last' downloadlastlogonfailure='true' downloadlastlogpath='" + log + "'")));
        // JobFailedException must be somewhere in the BuildException's cause chain, not
        // necessarily its direct cause.
        assertTrue(CloudUtil.isCausedBy(failed, JobFailedException.class));
        assertEquals("job" + project.getProperty("id") + "-failed.log", project.getProperty("last"));
        assertTrue(Files.readString(log.toPath()).contains("install of broken failed: the archive is not a zip file"));

        // timeoutsecs 0 makes the wait give up at once while the slow install is still running.
        BuildException timeout = assertThrows(BuildException.class, () -> run(INSTALL + "slow' path='" + archive("slow.war", "a") + "'/>"
                + ApplicationTasksTest.waitFor("timeoutsecs='0' failonerror='true'")));
        assertTrue(timeout.getMessage(), timeout.getMessage().startsWith("Timed out after 0 seconds waiting for job"));
        // Waits for the slow install to finish so it does not stay active.
        run("<cloud:job-status CONN jobid='" + project.getProperty("id") + "' waitfor='true' pollintervalmillis='100'/>");
    }
}
