package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloud.paas.client.cli.command.DescribeJob;
import oracle.cloud.paas.client.clix.CliExtensionUtils;
import oracle.cloud.paas.client.clix.jobstatus.JobStatusWaitable;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

/**
 *
 * DescribeJobTask
 *
 */
public class DescribeJobTask extends CloudCliBaseTask implements JobStatusWaitable {

    private boolean waitfor=false;
    private boolean downloadLastLogOnFailure=false;
    private String downloadLastLogPath =null;
    private String jobstatusproperty;
    private String lastlogproperty;
    private int timeoutsecs = DEFAULT_TIMEOUT;
    private int pollintervalmillis = DEFAULT_POLL_INTERVAL;

    @Override
    public void performCli() throws Exception {
        // The waiting logic polls through poll(), so this task never runs the command directly
        // here.
        CliExtensionUtils.putOnWait(this);
    }

    @Override
    public CommandLine getCommandLine() {
        return Main.allCommands.get("job-status");
    }

    /**
     *Set to true if you want to judge this job as successful only when it is COMPLETED.
     * @param waitFor
     */
    public void setWaitfor(boolean waitFor){
        this.waitfor = waitFor;
    }

    /**
     *Set to true if you want to judge this job as successful only when it is COMPLETED.
     * @return
     */
    public boolean isWaitfor(){
        return this.waitfor;
    }

    /**
     *Set the name of an ANT property that shall receive the job status.
     * @param jobStatusProperty
     */
    public void setJobstatusproperty(String jobStatusProperty) {
        this.jobstatusproperty = jobStatusProperty;
    }

    /**
     *Get the name of an ANT property that shall receive the job status.
     * @return
     */
    public String getJobstatusproperty() {
        return jobstatusproperty;
    }

    /**
     *Set this property if you want the task to set an ANT property with the name of last log file in case
     * job completes with status FAILED.
     * @param lastlognameproperty
     */
    public void setLastlogproperty(String lastlognameproperty) {
        this.lastlogproperty = lastlognameproperty;
    }

    /**
     *Set this property if you want the task to set an ANT property with the name of last log file in case
     * job completes with status FAILED.
     * @return
     */
    public String getLastlogproperty() {
        return this.lastlogproperty;
    }


    /**
     *Time to wait for job completion. Default value is 600 seconds.
     * @param timeoutsecs
     */
    public void setTimeoutsecs(int timeoutsecs) {
        this.timeoutsecs = timeoutsecs;
    }

    /**
     *Time to wait for job completion. Default value is 600 seconds.
     * @return
     */
    public int getTimeoutsecs() {
        return this.timeoutsecs;
    }

    /**
     *Poll interval in milliseconds to check the status of the job. Default value is 30000 milliseconds.
     * @param pollintervalmillis
     */
    public void setPollintervalmillis(int pollintervalmillis) {
        // Zero or negative values are rejected right away, before any polling starts.
        if(pollintervalmillis<=0){
            throw new RuntimeException("Invalid value:"+pollintervalmillis+", poll interval must be a positive integer.");
        }
        this.pollintervalmillis = pollintervalmillis;
    }

    /**
     *Poll interval in milliseconds to check the status of the job. Default value is 30000 milliseconds.
     * @return
     */
    public int getPollintervalmillis() {
        return this.pollintervalmillis;
    }

    /**
     *Download last job log file in case job status is FAILED
     * @param downloadLastLogOnFailure
     */
    public void setdownloadlastlogonfailure(boolean downloadLastLogOnFailure) {
        this.downloadLastLogOnFailure = downloadLastLogOnFailure;
    }

    /**
     *Download last job log file in case job status is FAILED
     * @return
     */
    public boolean isdownloadlastlogonfailure() {
        return this.downloadLastLogOnFailure;
    }

    /**
     *Path to download the last job log file to in case job status is FAILED
     * @param downloadLastLogPath
     */
    public void setdownloadlastlogpath(String downloadLastLogPath) {
        this.downloadLastLogPath = downloadLastLogPath;
    }

    /**
     *Path to download the last job log file to in case job status is FAILED
     * @return
     */
    public String getdownloadlastlogpath() {
        return this.downloadLastLogPath;
    }

    //lower-case alias of the getter.
    public boolean iswaitfor(){
        return isWaitfor();
    }

    //lower-case alias of the getter.
    public String getjobstatusproperty() {
        return getJobstatusproperty();
    }
    //lower-case alias of the getter.
    public String getlastlogproperty() {
        return getLastlogproperty();
    }
    //lower-case alias of the getter.
    public int gettimeoutsecs() {
        return getTimeoutsecs();
    }
    //lower-case alias of the getter.
    public int getpollintervalmillis() {
        return getPollintervalmillis();
    }

    public void setProperty(String name, String val) {
        setAntProperty(name, val);
    }

    public DescribeJob poll() throws Exception {
        // This calls CloudCliBaseTask.performCli, so each poll runs "job-status" once with this
        // task's own arguments.
        super.performCli(); //use base class super, not job creating base class.
        return (DescribeJob) cmd.getExecutor();
    }

    public CommandLine getCurrentCommandLine() {
        return cmd;
    }
    
}
