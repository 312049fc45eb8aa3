/*
 * Exposes the query-service-metrics CLI command as an Ant task, adding nothing beyond the base
 * task's run.
 */
package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

public class ListServiceMetricsTask extends CloudCliBaseTask {

    public ListServiceMetricsTask() {
        super();
    }

    public CommandLine getCommandLine() {
        return Main.allCommands.get("query-service-metrics");
    }
}
