/*
 * Thrown by putOnWait when a job it waited for ends FAILED.
 */
package oracle.cloud.paas.client.clix.jobstatus;

public class JobFailedException extends Exception {
    public JobFailedException(String message) {
        super(message);
    }
}
