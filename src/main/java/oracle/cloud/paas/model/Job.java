/*
 * Job state as Gson reads it; putOnWait compares status with FAILED and COMPLETED and takes the
 * last entry of logs.
 */
package oracle.cloud.paas.model;

import java.util.List;

public class Job {
    private String jobId;
    private String status;
    private List<String> logs;

    public String getJobId() {
        return jobId;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getLogs() {
        return logs;
    }
}
