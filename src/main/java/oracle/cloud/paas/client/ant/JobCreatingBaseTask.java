package oracle.cloud.paas.client.ant;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloud.paas.client.cli.command.DescribeJob;
import oracle.cloud.paas.client.cli.command.JobProvider;
import oracle.cloud.paas.client.clix.CliExtensionUtils;
import oracle.cloud.paas.client.clix.jobstatus.JobFailedException;
import oracle.cloud.paas.client.clix.jobstatus.JobStatusWaitable;
import oracle.cloud.paas.model.Job;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;
import oracle.cloudlogic.javaservice.common.clibase.CommandLineArg;
import oracle.cloudlogic.javaservice.common.clibase.exception.CliExitCodeException;
import oracle.cloudlogic.javaservice.common.clibase.util.NameValuePair;
import oracle.cloudlogic.javaservice.common.clibase.util.logger.Logger;

/**
 *
 * JobCreatingBaseTask - Base task for all ant tasks that results in the creation of a job.
 *
 *
 */
public abstract class JobCreatingBaseTask extends CloudCliBaseTask {

    private String jobidproperty;
    private ResourceBusyConfig config = new ResourceBusyConfig();

    /**
     * Ant calls this for a nested onresourcebusy element. The same config instance is always
     * returned.
     */
    public ResourceBusyConfig createOnresourcebusy() {
        return config;
    }

    @Override
    public void performCli() throws Exception {

        // Later steps cast the executor to JobProvider, so any other executor class is rejected
        // before the command runs.
        if(!JobProvider.class.isAssignableFrom(cmd.getCliProvider().getExecClass())){
            throw new Exception(cmd.getCliProvider().getExecClass().getName()+" is not a sub-class of "+JobProvider.class.getName());
        }

        // A clone of "job-status" is prepared only when retries are allowed. Its arguments are
        // filled from the same-named arguments of this command, such as credentials and URL, so
        // waits hit the same service.
        if(config.iswaitfor()){
            //make a copy of the job-status command
            config.setCmdJobStatus((CommandLine) Main.allCommands.get("job-status").simpleClone());
            //set values of job-status command lines with corresponding values from current command.
            for(NameValuePair<String,CommandLineArg> pair : config.getCurrentCommandLine().getArgs().getList()){
                CommandLineArg arg = pair.getValue();
                arg.setOptionValue(cmd.getArgValue(arg.getOptionName()));
            }
        }

        Job job = null;
        // count is the number of retries left. With the default of 3, the command runs at most 4
        // times.
        int count = config.getRetrycount();
        while(true){
            try{
                // An exit-code failure is ignored because the outcome is decided by inspecting the
                // executor for a created or active job.
                super.performCli();
            }catch(CliExitCodeException cli){
                //ignore
            }
            job = ((JobProvider) cmd.getExecutor()).getCreatedJob();
            if(job==null){
                //check for active job
                Job activeJob = ((JobProvider) cmd.getExecutor()).getActiveJob();
                if (activeJob != null) {
                    // Once retries are used up, the error message depends on how many were
                    // configured: 0, 1 or more.
                    if(count==0){
                        if(config.getRetrycount()==0){
                            throw new Exception("There is an active job with id:" + activeJob.getJobId());
                        }else if(config.getRetrycount()==1){
                            throw new Exception("There is still an active job with id:" + activeJob.getJobId()+" after one retry");
                        }else{
                            throw new Exception("There is still an active job with id:" + activeJob.getJobId()+" after "+ config.getRetrycount()+" retries");
                        }
                    }
                    //put this operation on wait and wait for completion. If wait fails with JobFailedException,
                    // count will still fall through.
                    config.getCurrentCommandLine().setValue("jobid", activeJob.getJobId());                    
                    try{
                        Logger.getDEFAULT().println();
                        Logger.getDEFAULT().println();
                        Logger.getDEFAULT().printlnInfo("Waiting for the active job to complete. Retry("+(config.getRetrycount()-count+1)+" of "+config.getRetrycount()+")");
                        // A failed active job still counts as finished, so the loop retries the
                        // command.
                        activeJob = CliExtensionUtils.putOnWait(config, "active-job");
                    }catch(JobFailedException jfe){
                        //ignore
                    }
                    //decrement occurs irrespective of job failure during wait
                    count--;
                    // count is still 0 or more here, since the check above throws once it is 0,
                    // so the loop always runs the command again.
                    if(count>=0)continue;

                }else{
                    // If neither a new job nor an active job is found, the task fails immediately
                    // with no retry.
                    throw new Exception("New job is not created. No active job is found.");
                }
            }

            //job exists
            setAntProperty(jobidproperty, job.getJobId());
            // The job id property is set once, for the job that was created.
            break;
        }
    }

    public void setJobidproperty(String jobidproperty) {
        this.jobidproperty = jobidproperty;
    }

    public String getJobidproperty() {
        return jobidproperty;
    }

    /**
     * This class supplies the wait settings for an active job. Jobs waited on here never download
     * logs or set status properties.
     */
    public class ResourceBusyConfig implements JobStatusWaitable {

        //time in seconds
        private int timeoutsecs = DEFAULT_TIMEOUT;
        //time in milliseconds
        private int pollintervalmillis = DEFAULT_POLL_INTERVAL;
        CommandLine cmdJobStatus;
        private int retrycount = 3; //3 is default

        //waits only when retries are allowed.
        public boolean iswaitfor(){
            // A retry count of 0 disables both waiting and the cloning of job-status.
            return this.retrycount>0;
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

        public boolean isdownloadlastlogonfailure() {
            return false;
        }

        public String getdownloadlastlogpath() {
            return null;
        }

        public String getjobstatusproperty() {
            return null;
        }

        public String getlastlogproperty() {
            return null;
        }

        public int gettimeoutsecs() {
            return getTimeoutsecs();
        }

        public int getpollintervalmillis() {
            return getPollintervalmillis();
        }

        public void setProperty(String name, String val) {
            setAntProperty(name, val);
        }

        public DescribeJob poll() throws Exception {
            // cmdJobStatus is set only when iswaitfor() is true, which is the only path that calls
            // this method.
            cmdJobStatus.perform(true);
            return (DescribeJob) cmdJobStatus.getExecutor();
        }

        public CommandLine getCurrentCommandLine() {
            return cmdJobStatus;
        }

        /**
         * @param cmdJobStatus the cmdJobStatus to set
         */
        public void setCmdJobStatus(CommandLine cmdJobStatus) {
            this.cmdJobStatus = cmdJobStatus;
        }

        /**
         *Number of retries while another job is active. Must be 0 or more.
         * @param retrycount
         */
        public void setRetrycount(int retrycount) {
            // Zero is allowed and means fail at once when an active job exists.
            if(retrycount<0){
                throw new RuntimeException("retrycount can not be negative. Please set 0 or more.");
            }
            this.retrycount = retrycount;
        }

        public int getRetrycount() {
            return this.retrycount;
        }
    }
}
