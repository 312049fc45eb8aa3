/*
 * One database association of a service instance, filled by Gson.
 */
package oracle.cloud.paas.model;

public class Association {
    private String targetInstanceName;

    public String getTargetInstanceName() {
        return targetInstanceName;
    }
}
