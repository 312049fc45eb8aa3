/*
 * Lists a job's logs, typing each reply row as a Log.
 */
package oracle.cloud.paas.client.cli.command;

import oracle.cloud.paas.model.Log;

public class ListJobLogs extends ListCommand<Log> {
    public ListJobLogs() {
        super(Log.class);
    }
}
