package oracle.cloud.paas.client.ant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

/**
 * Runs build files that load the tasks through their antlib namespace against the stand-in
 * service, started once on a free port.
 */
public abstract class TaskTestBase {
    protected static String url;
    protected Project project;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startStandIn() throws Exception {
        // url is static, so only the first test class in the JVM starts a server and later classes
        // reuse it; jobMillis is set before the start so submitted jobs finish after half a
        // second.
        if (url == null) {
            StandIn.jobMillis = 500;
            // Port 0 lets the system choose a free port, and the URL uses the port the server
            // actually bound.
            url = "http://localhost:" + StandIn.start(0, null, null).getAddress().getPort();
        }
    }

    /**
     * Runs the tasks as one target, CONN standing for the connection attributes, and returns what
     * they printed.
     */
    protected String run(String tasks) throws Exception {
        File build = folder.newFile();
        String conn = "adminurl=\"" + url + "\" user=\"deployer\" password=\"welcome1\" identitydomain=\"acme\"";
        Files.writeString(build.toPath(), "<project xmlns:cloud=\"antlib:oracle.cloud.paas.client.ant\"><target name=\"t\">"
                + tasks.replace("CONN", conn) + "</target></project>");
        project = new Project();
        project.init();
        ProjectHelper.configureProject(project, build);
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            project.executeTarget("t");
        } finally {
            // The console is restored even when the target throws, and the captured text is echoed
            // so it still shows in the test log.
            System.setOut(console);
            console.print(out.toString(StandardCharsets.UTF_8));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Each entry holds its own name as UTF-8 bytes: archive("a.ear", "web.war") gives one entry
     * web.war whose content is "web.war".
     */
    protected File archive(String name, String... entries) throws Exception {
        File archive = folder.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes(StandardCharsets.UTF_8));
            }
        }
        return archive;
    }
}
