/*
 * Lists service instances, typing each reply row as a ServiceInstance.
 */
package oracle.cloud.paas.client.cli.command;

import oracle.cloud.paas.model.ServiceInstance;

public class ListServiceInstances extends ListCommand<ServiceInstance> {
    public ListServiceInstances() {
        super(ServiceInstance.class);
    }
}
