/*
 * Runs the CLI delete command as an Ant task through JobCreatingBaseTask, adding no logic of its
 * own.
 */
package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

public class UninstallApplicationTask extends JobCreatingBaseTask {

    @Override public CommandLine getCommandLine() {
        return Main.allCommands.get("delete");
    }
}
