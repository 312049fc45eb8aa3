/*
 * Wraps the list-service-instances CLI command as an Ant task and can publish the names of the
 * listed instances as one Ant property. performCli runs the command through the base class first,
 * then reads the result list from the command's executor. It joins the instance names with
 * CloudUtil into the property named by servicenamesproperty.
 */
package oracle.cloud.paas.client.ant;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloud.paas.client.cli.command.ListServiceInstances;
import oracle.cloud.paas.model.ServiceInstance;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;
import oracle.cloudlogic.javaservice.common.clibase.util.CloudUtil;

public class ListServiceInstancesTask extends CloudCliBaseTask {
    private String servicenamesproperty;

    public ListServiceInstancesTask() {
        super();
    }

    public void setServicenamesproperty(String servicenamesproperty) {
        this.servicenamesproperty = servicenamesproperty;
    }

    public String getServicenamesproperty() {
        return servicenamesproperty;
    }
    public void performCli() throws Exception {
        super.performCli();
        // With no property name set, the task only runs the command.
        if (servicenamesproperty != null) {
            ListServiceInstances listcmd = (ListServiceInstances)cmd.getExecutor();
            List<ServiceInstance> list = listcmd.getList();
            // Unlike the library listing, a null list is tolerated here; null or empty leaves the
            // property unset.
            if (list != null && !list.isEmpty()) {
                List<String> names = new ArrayList<String>();
                for (ServiceInstance inst : list) {
                    // Only the instance name is kept, with no version suffix.
                    names.add(inst.getInstanceName());
                }                
                setAntProperty(servicenamesproperty, CloudUtil.getCommaSeparatedListOfString(names, "", "", false));
            }
        }
    }


    public CommandLine getCommandLine() {
        return Main.allCommands.get("list-service-instances");
    }
}
