/*
 * Ant task tests for shell-like tasks. Credentials are set and deleted on javasvc1. fs-shell takes
 * commands from its command attribute and from a nested file list, with failonerror,
 * autoexitonfailure and validatespecialchars changing how failures stop it. config-shell sets,
 * removes, lists and reads settings of an application module on javasvc2.
 */
package oracle.cloud.paas.client.ant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

import oracle.cloud.paas.exception.UnknownResourceException;
import oracle.cloudlogic.javaservice.common.clibase.util.CloudUtil;

public class ShellTasksTest extends TaskTestBase {

    @Test
    public void setAndDeleteACredential() throws Exception {
        String credential = " CONN serviceinstance='javasvc1' map='jdbc' key='orders'";
        // verbose is on, yet the password tiger must never appear in the output.
        String out = run("<cloud:set-credential" + credential + " keyuser='scott' keypassword='tiger' verbose='true'/>"
                + "<cloud:delete-credential" + credential + "/>");
        assertTrue(out, out.contains("Credential jdbc/orders deleted"));
        assertFalse(out.contains("tiger"));
        // A second delete fails because the credential is gone, and UnknownResourceException is in
        // the cause chain.
        BuildException e = assertThrows(BuildException.class, () -> run("<cloud:delete-credential" + credential + " failonerror='true'/>"));
        assertTrue(CloudUtil.isCausedBy(e, UnknownResourceException.class));
    }

    @Test
    public void fsShellRoundTripScriptAndFailures() throws Exception {
        File local = folder.newFile("data.bin");
        // All 256 byte values, so the round trip shows that binary content comes back unchanged.
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(local.toPath(), bytes);
        File back = new File(folder.getRoot(), "back.bin");
        // The script's get needs the file put by the command attribute, so the command runs before
        // the listed script file.
        Files.writeString(folder.newFile("script.txt").toPath(), "get /docs/data.bin " + back + "\nls /docs\n");
        String fs = "<cloud:fs-shell CONN serviceinstance='javasvc1' ";
        String out = run(fs + "command='put " + local + " /docs/data.bin'><filelist dir='" + folder.getRoot() + "' files='script.txt'/></cloud:fs-shell>");
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
        // ls lists the path with its size, 256 bytes.
        assertTrue(out, out.matches("(?s).*\n/docs/data.bin +256\n.*"));

        // With failonerror the first failing command stops the run, and the message is the shell's
        // error alone.
        BuildException stopped = assertThrows(BuildException.class, () -> run(fs + "failonerror='true' command='rm /nosuch; rm /docs/data.bin'/>"));
        assertEquals("File /nosuch does not exist", stopped.getMessage());
        // With autoexitonfailure false the shell keeps going after the failed rm, so the second rm
        // runs; the error is printed with the ERROR prefix.
        out = run(fs + "autoexitonfailure='false' command='rm /nosuch; rm /docs/data.bin'/>");
        assertTrue(out, out.contains("ERROR: File /nosuch does not exist") && out.contains("Removed /docs/data.bin"));

        // validatespecialchars rejects the * in the remote path and stops the build.
        BuildException refused = assertThrows(BuildException.class,
                () -> run(fs + "failonerror='true' validatespecialchars='true' command='put " + local + " /docs/a*b'/>"));
        assertTrue(refused.getMessage(), refused.getMessage().startsWith("The path /docs/a*b has characters other than"));
    }

    @Test
    public void configShellSetsGetsAndRemovesSettings() throws Exception {
        // "set greeting hello world" keeps everything after the key as the value, spaces included;
        // after rm, ls must no longer show pool.size.
        String out = run(ApplicationTasksTest.job("install", "configured", "force='true' path='" + archive("configured.war", "a") + "'")
                + "<cloud:config-shell CONN serviceinstance='javasvc2' application='configured' moduleuri='web'"
                + " command='set pool.size 10; set greeting hello world; rm pool.size; ls; get greeting'/>");
        assertTrue(out, out.matches("(?s).*\ngreeting +hello world\n.*"));
        assertFalse(out.matches("(?s).*\npool.size +10\n.*"));
        assertTrue(out.contains("value: hello world"));
    }
}
