/*
 * Runs list-job-logs and stores the name of the final entry in the returned list in the property
 * named by lastlogproperty.
 */
package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloud.paas.client.cli.command.ListJobLogs;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

/**
 *
 * ListJobLogsTask
 *
 */
public class ListJobLogsTask extends CloudCliBaseTask {

    private String lastlogproperty;

    @Override
    public void performCli() throws Exception {
        super.performCli();
        ListJobLogs listlogs = (ListJobLogs) cmd.getExecutor();
        if (!listlogs.getList().isEmpty()) {
            // Takes the last element, e.g. c.log from [a.log, b.log, c.log]; an empty list or a
            // null property name sets nothing.
            setAntProperty(lastlogproperty, listlogs.getList().get(listlogs.getList().size() - 1).getName());
        }
    }

    @Override
    public CommandLine getCommandLine() {
        return Main.allCommands.get("list-job-logs");
    }

    public void setLastlogproperty(String lastlogproperty) {
        this.lastlogproperty = lastlogproperty;
    }

    public String getLastlogproperty() {
        return lastlogproperty;
    }
}
