/*
 * Runs list-applications and, when the build names a property, stores the names of the returned
 * applications in it as one value.
 */
package oracle.cloud.paas.client.ant;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloud.paas.client.cli.command.ListApplications;
import oracle.cloud.paas.model.Application;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;
import oracle.cloudlogic.javaservice.common.clibase.util.CloudUtil;

/**
 *
 * ListApplicationsTask
 *
 */
public class ListApplicationsTask extends CloudCliBaseTask {

    private String applicationnamesproperty; //comma-separate names of all applications.
    @Override
    public CommandLine getCommandLine() {
        return Main.allCommands.get("list-applications");
    }

    @Override
    public void performCli() throws Exception {
        super.performCli();
        if (applicationnamesproperty != null) {
            ListApplications listcmd = (ListApplications) cmd.getExecutor();
            List<Application> list = listcmd.getList();
            // An empty result leaves the property unset rather than setting an empty string, so a
            // build can check whether the property is set to tell whether any application exists.
            if (!list.isEmpty()) {
                List<String> names = new ArrayList<String>();
                for (Application app : list) {
                    names.add(app.getApplicationName());
                }
                // Names are collected in the order the command returned the applications.
                setAntProperty(applicationnamesproperty, CloudUtil.getCommaSeparatedListOfString(names, "", "", false));
            }
        }
    }

    public void setApplicationnamesproperty(String applicationnamesproperty) {
        this.applicationnamesproperty = applicationnamesproperty;
    }

    public String getApplicationnamesproperty() {
        return applicationnamesproperty;
    }
}
