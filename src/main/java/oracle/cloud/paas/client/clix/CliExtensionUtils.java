/*
 * Waits on a job through any JobStatusWaitable. It polls the job and stores its status in the
 * waiting task's property. When a job it waited for fails, it records the last log, optionally
 * downloads it, and then throws. Between polls it sleeps for the waitable's interval, against a
 * deadline fixed before the first poll. The log download reuses the registered job-log-file
 * command from Main, filled from the waiting task's command line, so it connects the same way.
 */
package oracle.cloud.paas.client.clix;

import java.util.List;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloud.paas.client.clix.jobstatus.JobFailedException;
import oracle.cloud.paas.client.clix.jobstatus.JobStatusWaitable;
import oracle.cloud.paas.model.Job;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;
import oracle.cloudlogic.javaservice.common.clibase.CommandLineArg;
import oracle.cloudlogic.javaservice.common.clibase.util.NameValuePair;

public class CliExtensionUtils {

    /**
     * Uses the label "job" in failure and timeout messages.
     */
    public static Job putOnWait(JobStatusWaitable waitable) throws Exception {
        return putOnWait(waitable, "job");
    }

    /**
     * Polls the job once, or, with waitfor, every poll interval until it has ended, and sets the
     * status property. A job waited for that ends FAILED sets the last log property, has that log
     * downloaded when asked, and throws JobFailedException.
     */
    public static Job putOnWait(JobStatusWaitable waitable, String label) throws Exception {
        // For example, with timeoutsecs of 60, a job still not ended after 60 seconds stops the
        // wait with an exception.
        long end = System.currentTimeMillis() + waitable.gettimeoutsecs() * 1000L;
        while (true) {
            Job job = waitable.poll().getJob();
            boolean failed = "FAILED".equals(job.getStatus());
            // Without waitfor, the first poll's status is final, even FAILED; that status is
            // stored, but nothing is thrown.
            if (!waitable.iswaitfor() || failed || "COMPLETED".equals(job.getStatus())) {
                waitable.setProperty(waitable.getjobstatusproperty(), job.getStatus());
                if (waitable.iswaitfor() && failed) {
                    List<String> logs = job.getLogs();
                    String lastLog = logs.get(logs.size() - 1);
                    waitable.setProperty(waitable.getlastlogproperty(), lastLog);
                    if (waitable.isdownloadlastlogonfailure()) {
                        // The argument values are set on a clone, so the registry entry stays
                        // untouched. Each argument takes the value of the same name from the
                        // waiting command line, or null where that command line has none.
                        CommandLine logFile = (CommandLine) Main.allCommands.get("job-log-file").simpleClone();
                        for (NameValuePair<String, CommandLineArg> pair : logFile.getArgs().getList()) {
                            pair.getValue().setOptionValue(waitable.getCurrentCommandLine().getArgValue(pair.getName()));
                        }
                        logFile.setValue("log", lastLog);
                        logFile.setValue("output", waitable.getdownloadlastlogpath());
                        logFile.perform(true);
                    }
                    throw new JobFailedException(label + " " + job.getJobId() + " ended FAILED; its last log is " + lastLog);
                }
                return job;
            }
            // The deadline is checked only after a status that is not final, so a poll reporting
            // COMPLETED just past the deadline still returns normally.
            if (System.currentTimeMillis() >= end) {
                throw new Exception("Timed out after " + waitable.gettimeoutsecs() + " seconds waiting for " + label + " "
                        + job.getJobId() + ", which is still " + job.getStatus());
            }
            Thread.sleep(waitable.getpollintervalmillis());
        }
    }
}
