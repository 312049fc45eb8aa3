/*
 * Executor for describe-application; its reply converts to an Application after execute.
 */
package oracle.cloud.paas.client.cli.command;

import oracle.cloud.paas.model.Application;

public class DescribeApplication extends ServiceCommand {
    public Application getApplication() {
        return as(Application.class);
    }
}
