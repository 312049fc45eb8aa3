/*
 * Ant task that runs "install-library" through JobCreatingBaseTask, gaining the same job id and
 * busy-job retry handling.
 */
package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

/**
 * InstallLibraryTask
 *
 */
public class InstallLibraryTask extends JobCreatingBaseTask {

    @Override
    public CommandLine getCommandLine() {
        return Main.allCommands.get("install-library");
    }
}
