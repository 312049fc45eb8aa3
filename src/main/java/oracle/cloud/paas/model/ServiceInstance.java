/*
 * Holds a service instance's name, size, state and list of database associations, with getters
 * only; nothing in this class sets the fields, so they start out null until some other code fills
 * them.
 */
package oracle.cloud.paas.model;

import java.util.List;

public class ServiceInstance {
    private String instanceName;
    private String size;
    private String state;
    private List<Association> dbAssociations;

    public String getInstanceName() {
        return instanceName;
    }

    public String getSize() {
        return size;
    }

    public String getState() {
        return state;
    }

    public List<Association> getDbAssociations() {
        return dbAssociations;
    }
}
