/*
 * Runs describe-service-instance and copies the instance size, the instance state and the names of
 * associated database instances into Ant properties the build names. The database names are mapped
 * by position onto a comma-separated list of property names. Asking for them when the instance has
 * no database association fails the task.
 */
package oracle.cloud.paas.client.ant;

import java.util.List;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloud.paas.client.cli.command.DescribeServiceInstance;
import oracle.cloud.paas.model.Association;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;
import oracle.cloudlogic.javaservice.common.clibase.util.CloudUtil;

/**
 * DescribeServiceInstanceTask
 *
 */
public class DescribeServiceInstanceTask extends CloudCliBaseTask {

    private String dbserviceinstanceproperty;
    private String serviceinstancestatusproperty;
    private String serviceinstancesizeproperty; 

    @Override
    public void performCli() throws Exception {
        try {
            super.performCli();

            DescribeServiceInstance desc = (DescribeServiceInstance) cmd.getExecutor();           
            List<Association> list = desc.getDBAssociations();
            
            // Size and state are written only when a property name is given and the value is
            // non-null, so a missing value leaves the property unset.
            if (serviceinstancesizeproperty != null && desc.getServiceInstance().getSize()!=null) {
                setAntProperty(serviceinstancesizeproperty, desc.getServiceInstance().getSize().toString());
            } 
            
            if (serviceinstancestatusproperty != null && desc.getServiceInstance().getState()!=null) {
                setAntProperty(serviceinstancestatusproperty, desc.getServiceInstance().getState().toString());
            } 
            
            if (dbserviceinstanceproperty != null) {
                List<String> props = CloudUtil.parseString(dbserviceinstanceproperty, ",", true);
                // This check applies only when database properties are requested; with no
                // association the task fails even though the command itself succeeded.
                if(list.isEmpty()){
                    throw new Exception("There is no Database association found");
                }
                // With "db1,db2" and one association, db1 gets that association's target instance
                // name and db2 stays unset; associations beyond the listed names are ignored.
                for (int count = 0; count < list.size(); count++) {
                    if (props.size() > count) {
                        setAntProperty(props.get(count), list.get(count).getTargetInstanceName());
                    }
                }
            }
        } catch (Exception un) {
            throw un;
        }
    }

    @Override
    public CommandLine getCommandLine() {
        return Main.allCommands.get("describe-service-instance");
    }

    public void setdbserviceinstanceproperty(String dbserviceinstancesproperty) {
        this.dbserviceinstanceproperty = dbserviceinstancesproperty;
    }
    
    public String getdbserviceinstanceproperty() {
        return dbserviceinstanceproperty;
    }
     
    public void setserviceinstancestatusproperty(String serviceinstancestatusproperty) {
        this.serviceinstancestatusproperty = serviceinstancestatusproperty;
    }

    public String getserviceinstancestatusproperty() {
        return serviceinstancestatusproperty;
    }
    
    public void setserviceinstancesizeproperty(String serviceinstancesizeproperty) {
        this.serviceinstancesizeproperty = serviceinstancesizeproperty;
    }

    public String getserviceinstancesizeproperty() {
        return serviceinstancesizeproperty;
    }
}
