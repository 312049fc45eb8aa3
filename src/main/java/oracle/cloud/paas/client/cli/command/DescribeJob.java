/*
 * Executor for job-status; its reply converts to a Job after execute.
 */
package oracle.cloud.paas.client.cli.command;

import oracle.cloud.paas.model.Job;

public class DescribeJob extends ServiceCommand {
    public Job getJob() {
        return as(Job.class);
    }
}
