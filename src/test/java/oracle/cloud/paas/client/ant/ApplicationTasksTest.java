/*
 * Ant task tests for the application lifecycle. Install, update, stop, start and delete each run
 * as a job, and each job is followed by a job-status task that waits for it and stores its final
 * status. Results are read back from project properties set by describe-application and
 * list-applications. Other cases cover a busy instance, a failed install, a repeat install that
 * needs force, and an unknown application.
 */
package oracle.cloud.paas.client.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

public class ApplicationTasksTest extends TaskTestBase {
    /**
     * Waits on the job id stored in property id, polling every 100 ms, and puts the final status
     * in property status; other test classes use it too.
     */
    static final String WAIT = waitFor("");

    static String waitFor(String more) {
        return "<cloud:job-status CONN jobid='${id}' waitfor='true' pollintervalmillis='100' jobstatusproperty='status' " + more + "/>";
    }

    static String job(String task, String app, String more) {
        // Example: job("stop", "cart", "") stores the stop job's id in id and then appends WAIT,
        // so the next task sees the job finished.
        return "<cloud:" + task + " CONN serviceinstance='javasvc2' application='" + app + "' jobidproperty='id' " + more + "/>" + WAIT;
    }

    @Test
    public void installAnEarAndDescribeIt() throws Exception {
        File ear = archive("shop.ear", "web1.war", "lib/util.jar", "web2.war");
        run(job("install", "shop", "path='" + ear + "'")
                + "<cloud:describe-application CONN serviceinstance='javasvc2' application='shop' applicationexistproperty='exists'"
                + " applicationstatusproperty='state' applicationurlproperty='u1,u2'/>");
        assertEquals("COMPLETED", project.getProperty("status"));
        assertEquals("true", project.getProperty("exists"));
        assertEquals("RUNNING", project.getProperty("state"));
        // The comma list u1,u2 in applicationurlproperty receives one URL per war in the ear, in
        // archive order; the jar adds none.
        assertEquals("http://javasvc2.acme.invalid/web1", project.getProperty("u1"));
        assertEquals("http://javasvc2.acme.invalid/web2", project.getProperty("u2"));
    }

    @Test
    public void updateStopStartAndDelete() throws Exception {
        String list = "<cloud:list-applications CONN serviceinstance='javasvc2' adminstate='STOPPED' applicationnamesproperty='stopped'/>"
                + "<cloud:describe-application CONN serviceinstance='javasvc2' application='cart' applicationurlproperty='url'"
                + " applicationstatusproperty='state'/>";
        // The update uses an ear whose only web module is store.war, so the application URL must
        // change to /store, as checked below.
        run(job("install", "cart", "path='" + archive("cart.war", "index.html") + "'")
                + job("update", "cart", "path='" + archive("cart.ear", "store.war") + "'") + job("stop", "cart", "") + list);
        assertEquals("http://javasvc2.acme.invalid/store", project.getProperty("url"));
        assertEquals("STOPPED", project.getProperty("state"));
        // The list task filters on adminstate STOPPED, so cart must appear there after the stop
        // job.
        assertTrue(project.getProperty("stopped").contains("cart"));
        run(job("start", "cart", "") + list);
        assertEquals("RUNNING", project.getProperty("state"));
        run(job("delete", "cart", "") + "<cloud:list-applications CONN serviceinstance='javasvc2' applicationnamesproperty='left'/>");
        assertEquals("COMPLETED", project.getProperty("status"));
        // String.valueOf turns an unset property into "null", so the check still works when no
        // applications are left.
        assertFalse(String.valueOf(project.getProperty("left")).contains("cart"));
    }

    @Test
    public void aJobWaitsOutTheActiveJobUnlessRetrycountIsZero() throws Exception {
        // No wait follows this install, so its job is still active when the stop task is submitted
        // on javasvc1.
        String busy = "<cloud:install CONN serviceinstance='javasvc1' application='busy' path='" + archive("busy.war", "a") + "'/>";
        // The stop task retries up to twice while the install job is active; its own job id goes
        // into property stop, and nothing waits for it here.
        run(busy + "<cloud:stop CONN serviceinstance='javasvc1' application='busy' jobidproperty='stop'>"
                + "<onresourcebusy retrycount='2' timeoutsecs='10' pollintervalmillis='100'/></cloud:stop>");
        String stop = project.getProperty("stop");
        BuildException e = assertThrows(BuildException.class, () -> run("<cloud:start CONN serviceinstance='javasvc1'"
                + " application='busy' failonerror='true'><onresourcebusy retrycount='0'/></cloud:start>"));
        // With retrycount 0 the start fails at once, and the message names the still-running stop
        // job.
        assertEquals("There is an active job with id:" + stop, e.getMessage());
        // Waits for the stop job so no active job is left on javasvc1.
        run("<cloud:job-status CONN jobid='" + stop + "' waitfor='true' pollintervalmillis='100'/>");
    }

    @Test
    public void failedInstallReinstallAndUnknownApplication() throws Exception {
        File bad = folder.newFile("bad.war");
        // A file that is not a zip lets the install job run and end FAILED; the task itself does
        // not throw.
        Files.writeString(bad.toPath(), "not a zip");
        run(job("install", "bad", "path='" + bad + "'"));
        assertEquals("FAILED", project.getProperty("status"));

        String install = "<cloud:install CONN serviceinstance='javasvc2' application='twice' path='" + archive("twice.war", "a") + "'";
        run(install + " jobidproperty='id'/>" + WAIT);
        // A second install of the same application without force creates no job and, with
        // failonerror, stops the build.
        BuildException e = assertThrows(BuildException.class, () -> run(install + " failonerror='true'/>"));
        assertEquals("New job is not created. No active job is found.", e.getMessage());
        run(install + " force='true' jobidproperty='id'/>" + WAIT);
        assertEquals("COMPLETED", project.getProperty("status"));

        // exists is set to true first, so the assertion shows that the task overwrites an existing
        // property with false.
        String out = run("<property name='exists' value='true'/><cloud:describe-application CONN serviceinstance='javasvc2'"
                + " application='nosuch' applicationexistproperty='exists'/>");
        assertEquals("false", project.getProperty("exists"));
        assertTrue(out, out.contains("Application nosuch does not exist"));
    }
}
