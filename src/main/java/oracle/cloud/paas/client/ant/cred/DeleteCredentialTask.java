/*
 * Exposes the delete-credential CLI command as an Ant task; all argument handling and execution
 * come from CloudCliBaseTask.
 */
package oracle.cloud.paas.client.ant.cred;

import oracle.cloud.paas.client.ant.CloudCliBaseTask;
import oracle.cloud.paas.client.cli.Main;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

public class DeleteCredentialTask extends CloudCliBaseTask {

    @Override public CommandLine getCommandLine() {
        return Main.allCommands.get("delete-credential");
    }
}
