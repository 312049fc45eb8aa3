/*
 * Ant task tests for service-level tasks. restart-service-instance is checked by reading the
 * instance state during and after the job. query-service-metrics must report cluster-wide values,
 * or only one application's when narrowed. query-service-logs with digested folds repeated records
 * into counted rows.
 */
package oracle.cloud.paas.client.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ServiceTasksTest extends TaskTestBase {

    @Test
    public void restartServiceInstance() throws Exception {
        // The state is read before WAIT, while the restart job runs, and again after the job ends.
        run("<cloud:restart-service-instance CONN serviceinstance='javasvc1' jobidproperty='id'/>"
                + "<cloud:describe-service-instance CONN serviceinstance='javasvc1' serviceinstancestatusproperty='during'/>"
                + ApplicationTasksTest.WAIT
                + "<cloud:describe-service-instance CONN serviceinstance='javasvc1' serviceinstancestatusproperty='after'/>");
        assertEquals("RESTARTING", project.getProperty("during"));
        assertEquals("COMPLETED", project.getProperty("status"));
        assertEquals("RUNNING", project.getProperty("after"));
    }

    @Test
    public void metricsComeFromTheStateAndNarrowToAnApplication() throws Exception {
        File war = archive("metered.war", "index.html");
        String metrics = "<cloud:query-service-metrics CONN serviceinstance='javasvc2' ";
        String out = run(ApplicationTasksTest.job("install", "metered", "force='true' path='" + war + "'")
                + "<cloud:list-applications CONN serviceinstance='javasvc2' applicationnamesproperty='apps'/>" + metrics + "/>");
        // The number of applications on javasvc2, which the cluster's applications metric must
        // equal.
        int apps = project.getProperty("apps").split(",").length;
        assertTrue(out, out.matches("(?s).*\ncluster:javasvc2 +applications +" + apps + "\n.*"));
        out = run(metrics + "application='metered'/>");
        // The application metric reports the archive size in bytes, equal to the war file's
        // length.
        assertTrue(out, out.matches("(?s).*\napplication:metered +archiveSize +" + war.length() + "\n.*"));
        // Narrowing to one application leaves out the cluster rows.
        assertFalse(out.contains("cluster:"));
    }

    @Test
    public void logRecordsOfAnApplicationDigested() throws Exception {
        String install = ApplicationTasksTest.job("install", "twin", "force='true' path='" + archive("twin.war", "a") + "'");
        // Installing twice gives two matching log records; the digested view folds them into one
        // row with count 2.
        String out = run(install + install + "<cloud:query-service-logs CONN serviceinstance='javasvc2' application='twin' digested='true'/>");
        assertTrue(out, out.matches("(?s).*\\n\\S+ +INFO +twin +install of twin completed +2\n.*"));
    }
}
