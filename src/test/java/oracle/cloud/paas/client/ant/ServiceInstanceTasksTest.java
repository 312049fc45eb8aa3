/*
 * Ant task tests for service instances. They cover listing instances into a property and printed
 * rows, and describing one into status, size and database-association properties. They also show
 * that a missing argument, a refused login or an unknown instance break the build only with
 * failonerror, and are otherwise printed once.
 */
package oracle.cloud.paas.client.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

import oracle.cloud.paas.exception.UnknownResourceException;
import oracle.cloudlogic.javaservice.common.clibase.util.CloudUtil;

public class ServiceInstanceTasksTest extends TaskTestBase {

    @Test
    public void listServiceInstances() throws Exception {
        String out = run("<cloud:list-service-instances CONN servicenamesproperty='names'/>");
        assertEquals("javasvc1,javasvc2", project.getProperty("names"));
        // Expects a row with name, size and state separated by spaces.
        assertTrue(out, out.matches("(?s).*javasvc1 +MEDIUM +RUNNING.*"));
    }

    @Test
    public void describeServiceInstance() throws Exception {
        // dbserviceinstanceproperty a,b receives the instance's database associations in order.
        run("<cloud:describe-service-instance CONN serviceinstance='javasvc1' serviceinstancestatusproperty='state'"
                + " serviceinstancesizeproperty='size' dbserviceinstanceproperty='a,b'/>");
        assertEquals("RUNNING", project.getProperty("state"));
        assertEquals("MEDIUM", project.getProperty("size"));
        assertEquals("dbsvc1", project.getProperty("a"));
        assertEquals("dbsvc2", project.getProperty("b"));
    }

    @Test
    public void failuresStopTheBuildOnlyWithFailonerror() throws Exception {
        // The required check in CommandLine.perform fails before the executor runs, and its
        // message reaches the BuildException unchanged.
        BuildException missing = assertThrows(BuildException.class,
                () -> run("<cloud:describe-service-instance CONN failonerror='true'/>"));
        assertEquals("Missing required argument: serviceinstance", missing.getMessage());
        // Connection attributes are written out here so the password can be wrong.
        BuildException refused = assertThrows(BuildException.class,
                () -> run("<cloud:list-service-instances adminurl='" + url + "' user='deployer' password='wrong' identitydomain='acme'"
                        + " failonerror='true'/>"));
        assertTrue(refused.getMessage(), refused.getMessage().startsWith("Authentication failed for user deployer"));
        // UnknownResourceException must be somewhere in the cause chain.
        BuildException unknown = assertThrows(BuildException.class,
                () -> run("<cloud:describe-service-instance CONN serviceinstance='nosuch' failonerror='true'/>"));
        assertTrue(CloudUtil.isCausedBy(unknown, UnknownResourceException.class));

        // Without failonerror the failure is printed and the build goes on, so the property task
        // after it still runs.
        String out = run("<cloud:describe-service-instance CONN serviceinstance='nosuch'/><property name='after' value='ran'/>");
        assertEquals("ran", project.getProperty("after"));
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of occurrences; exactly one means the error was printed once.
        assertEquals(1, out.split("Service instance nosuch does not exist", -1).length - 1);
    }
}
