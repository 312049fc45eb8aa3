/*
 * Runs the CLI delete-library command as an Ant task through JobCreatingBaseTask with no extra
 * logic.
 */
package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

public class UninstallLibraryTask extends JobCreatingBaseTask {
    @Override public CommandLine getCommandLine() {
        return Main.allCommands.get("delete-library");
    }
}
