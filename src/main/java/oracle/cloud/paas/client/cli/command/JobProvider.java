package oracle.cloud.paas.client.cli.command;

import oracle.cloud.paas.client.cli.Connection;
import oracle.cloud.paas.exception.ServiceException;
import oracle.cloud.paas.model.Job;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

/**
 * Executor of a command that makes the service create a job. It keeps the created job or, when the
 * service refused because a job is still running on the instance, that active job.
 */
public class JobProvider extends ServiceCommand {
    /**
     * createdJob is set only on success, activeJob only on a ServiceException. Both are null
     * before execute.
     */
    private Job createdJob;
    private Job activeJob;

    @Override
    public void execute(CommandLine cmd) throws Exception {
        try {
            super.execute(cmd);
            createdJob = as(Job.class);
        } catch (ServiceException e) {
            // A refusal without a "job" field leaves activeJob null. Rethrowing lets callers still
            // see the failure.
            activeJob = Connection.GSON.fromJson(e.getReply().get("job"), Job.class);
            throw e;
        }
    }

    public Job getCreatedJob() {
        return createdJob;
    }

    public Job getActiveJob() {
        return activeJob;
    }
}
