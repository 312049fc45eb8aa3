/*
 * Ant task that runs the command registered as "query-service-logs", relying entirely on its base
 * task for attributes and execution.
 */
package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

/**
 *
 * FetchApplicationLogRecordsTask
 *
 */
public class FetchApplicationLogRecordsTask extends CloudCliBaseTask {

    @Override
    public CommandLine getCommandLine() {
        return Main.allCommands.get("query-service-logs");
    }
}
