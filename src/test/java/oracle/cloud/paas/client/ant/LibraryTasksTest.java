package oracle.cloud.paas.client.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LibraryTasksTest extends TaskTestBase {
    private static final String LIBRARY = "<cloud:TASK CONN serviceinstance='javasvc2' library='json' specversion='1.0'"
            + " implversion='1.0.2' jobidproperty='id' ARCHIVE/>" + ApplicationTasksTest.WAIT;
    private static final String LIST = "<cloud:list-libraries CONN serviceinstance='javasvc2' librarynamesproperty='libs'/>";

    @Test
    public void installUpdateListAndDeleteALibrary() throws Exception {
        String archive = "path='" + archive("json.jar", "a") + "'";
        run(LIBRARY.replace("TASK", "install-library").replace("ARCHIVE", archive)
                + LIBRARY.replace("TASK", "update-library").replace("ARCHIVE", archive) + LIST);
        assertEquals("COMPLETED", project.getProperty("status"));
        assertTrue(project.getProperty("libs").contains("json@1.0@1.0.2"));
        // delete-library takes no archive, so ARCHIVE is replaced by nothing.
        run(LIBRARY.replace("TASK", "delete-library").replace("ARCHIVE", "") + LIST);
        assertEquals("COMPLETED", project.getProperty("status"));
        // String.valueOf turns an unset libs property into "null", so the check holds when no
        // libraries are left.
        assertFalse(String.valueOf(project.getProperty("libs")).contains("json@1.0@1.0.2"));
    }

    @Test
    public void deletingAnUnknownLibraryFails() throws Exception {
        String out = run(LIBRARY.replace("TASK", "delete-library").replace("ARCHIVE", "").replace("json", "nosuch")
                + "<cloud:job-log-file CONN jobid='${id}'/>");
        assertEquals("FAILED", project.getProperty("status"));
        assertTrue(out, out.contains("delete-library of nosuch@1.0@1.0.2 failed: library nosuch@1.0@1.0.2 does not exist"));
    }
}
