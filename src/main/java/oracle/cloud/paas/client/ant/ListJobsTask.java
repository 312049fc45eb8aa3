/*
 * Ant task that runs the command registered as "list-jobs" using only its base task's attribute
 * handling and execution.
 */
package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

/**
 *
 * ListJobsTask
 *
 */
public class ListJobsTask extends CloudCliBaseTask {

    @Override
    public CommandLine getCommandLine() {
        return Main.allCommands.get("list-jobs");
    }
}
