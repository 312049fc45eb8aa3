/*
 * Ant task that runs the "install" command through JobCreatingBaseTask, which records the created
 * job id and can wait and retry while another job is active.
 */
package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

/**
 *
 * InstallApplicationTask
 *
 */
public class InstallApplicationTask extends JobCreatingBaseTask {

    @Override
    public CommandLine getCommandLine() {
        return Main.allCommands.get("install");
    }
}
