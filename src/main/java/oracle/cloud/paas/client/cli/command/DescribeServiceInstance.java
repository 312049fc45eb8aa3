/*
 * Executor for describe-service-instance, whose reply converts to a ServiceInstance.
 */
package oracle.cloud.paas.client.cli.command;

import java.util.List;

import oracle.cloud.paas.model.Association;
import oracle.cloud.paas.model.ServiceInstance;

public class DescribeServiceInstance extends ServiceCommand {
    public ServiceInstance getServiceInstance() {
        return as(ServiceInstance.class);
    }

    /**
     * Converts the reply again on each call and returns that instance's dbAssociations.
     */
    public List<Association> getDBAssociations() {
        return getServiceInstance().getDbAssociations();
    }
}
