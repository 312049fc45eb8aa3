/*
 * Exposes the config-shell CLI command as an Ant task, with argument handling and execution left
 * to CloudCliBaseTask.
 */
package oracle.cloud.paas.client.ant.wlst;

import oracle.cloud.paas.client.ant.CloudCliBaseTask;
import oracle.cloud.paas.client.cli.Main;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

public class ApplicationConfigTask extends CloudCliBaseTask {

    public CommandLine getCommandLine() {
        return Main.allCommands.get("config-shell");
    }

}
