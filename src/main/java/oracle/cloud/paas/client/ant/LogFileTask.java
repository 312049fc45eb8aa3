/*
 * Binds the job-log-file CLI command to an Ant task that runs through the base task unchanged.
 */
package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

public class LogFileTask extends CloudCliBaseTask {

    public CommandLine getCommandLine() {
        return Main.allCommands.get("job-log-file");        
    }
}
