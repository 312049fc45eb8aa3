/*
 * Callbacks through which putOnWait reads its wait settings, polls the job and records results.
 */
package oracle.cloud.paas.client.clix.jobstatus;

import oracle.cloud.paas.client.cli.command.DescribeJob;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

/**
 * What CliExtensionUtils.putOnWait needs from a task that waits for a job.
 */
public interface JobStatusWaitable {
    boolean iswaitfor();

    boolean isdownloadlastlogonfailure();

    String getdownloadlastlogpath();

    String getjobstatusproperty();

    String getlastlogproperty();

    /**
     * Given in seconds; putOnWait multiplies this by 1000 to set its deadline.
     */
    int gettimeoutsecs();

    int getpollintervalmillis();

    void setProperty(String name, String val);

    /**
     * Called once on each loop pass; its result is read through getJob.
     */
    DescribeJob poll() throws Exception;

    /**
     * Supplies the argument values copied into the log download.
     */
    CommandLine getCurrentCommandLine();
}
