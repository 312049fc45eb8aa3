/*
 * Ant task tests for options shared by the cloud tasks. They cover bg combined with failonerror,
 * help output, list sorting, limiting, grouping and grid layout, a local run on a nested
 * classpath, HTTPS certificate trust, and the password reader.
 */
package oracle.cloud.paas.client.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

import standin.StandIn;

public class OptionsTest extends TaskTestBase {

    @Test
    public void bgWithFailonerrorAndHelp() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // bg and failonerror together are refused with a BuildException.
        BuildException e = assertThrows(BuildException.class, () -> run("<cloud:list-service-instances CONN bg='true' failonerror='true'/>"));
        assertEquals("Both bg and failonerror cant be true", e.getMessage());
        // The refused task must leave the thread's context class loader as it was.
        assertSame(loader, Thread.currentThread().getContextClassLoader());
        // Help succeeds with failonerror and no connection or serviceinstance, because required
        // values are not checked in help mode; required args are marked " *".
        String out = run("<cloud:describe-service-instance help='true' failonerror='true'/>");
        assertTrue(out, out.contains("\n  adminurl *\n") && out.contains("\n  serviceinstance *\n") && out.contains("\n  datacenter\n"));
    }

    @Test
    public void listOptionsSortLimitGroupAndGrid() throws Exception {
        // Sorts on size descending, keeps one row, groups by state, and draws a grid whose columns
        // are cut to 5 characters.
        String out = run("<cloud:list-service-instances CONN sorton='size' descending='true' limit='1' groupby='state' grid='true' gridwidth='5'/>");
        // Width 5 cuts the instance name and RUNNING to "javas" and "RUNNI"; each cell is padded
        // to 5 with one space on each side.
        assertTrue(out, out.contains("state: RUNNING\n+-------+-------+-------+\n| insta | size  | state |\n"));
        assertTrue(out, out.contains("| javas | SMALL | RUNNI |"));
        // Descending string order puts SMALL before MEDIUM, so limit 1 leaves out the MEDIUM
        // instance.
        assertFalse(out.contains("MEDIUM"));
    }

    @Test
    public void localRunsThroughTheProviderOnTheNestedClasspath() throws Exception {
        // The jar or directory that holds the test HTTPS server classes, passed as the nested
        // classpath.
        File stubs = new File(StandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // With local true, no adminurl is given, since CommandLine.perform skips that required
        // check when local is true.
        run("<cloud:list-service-instances local='true' user='deployer' password='welcome1' identitydomain='acme'"
                + " servicenamesproperty='names' failonerror='true'><classpath path='" + stubs + "'/></cloud:list-service-instances>");
        assertEquals("javasvc1,javasvc2", project.getProperty("names"));
    }

    @Test
    public void httpsCertificateIsRefusedUnlessTrusted() throws Exception {
        String keystore = new File(StandIn.class.getResource("standin.p12").toURI()).getPath();
        // The port is read back from the started server's address.
        String https = "https://localhost:" + StandIn.start(0, keystore, "changeit").getAddress().getPort();
        String task = "<cloud:list-service-instances adminurl='" + https + "' user='deployer' password='welcome1' identitydomain='acme'"
                + " servicenamesproperty='names' failonerror='true'";
        // Without trustservercert, the certificate from the test keystore fails Java's PKIX path
        // check.
        BuildException e = assertThrows(BuildException.class, () -> run(task + "/>"));
        assertTrue(e.getMessage(), e.getMessage().contains("PKIX path building failed"));
        run(task + " trustservercert='true'/>");
        assertEquals("javasvc1,javasvc2", project.getProperty("names"));
    }

    @Test
    public void passwordReaderKeepsASetPropertyAndNeedsPropertytoset() throws Exception {
        // pw is set before read-password runs, so the task keeps the value and prints a note.
        String out = run("<property name='pw' value='secret'/><cloud:read-password propertytoset='pw' prompt='Password'/>");
        assertEquals("secret", project.getProperty("pw"));
        assertTrue(out.contains("Password already exists."));
        // Without propertytoset the task fails; only the end of the message is checked.
        BuildException e = assertThrows(BuildException.class, () -> run("<cloud:read-password/>"));
        assertTrue(e.getMessage(), e.getMessage().endsWith("Attribute propertytoset is required"));
    }
}
