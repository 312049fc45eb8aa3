/*
 * Runs the CLI update command as an Ant task, built on JobCreatingBaseTask rather than the plain
 * base task.
 */
package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

public class ReInstallApplicationTask extends JobCreatingBaseTask {

    @Override public CommandLine getCommandLine() {
        return Main.allCommands.get("update");
    }
}
