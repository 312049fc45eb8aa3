/*
 * Runs describe-application and copies its results into Ant properties: whether the application
 * exists, its state, and its URLs. Each property is written only when the build names it. A
 * missing application, detected from the exception, turns an earlier existence value into false
 * before the failure is rethrown.
 */
package oracle.cloud.paas.client.ant;

import java.util.List;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloud.paas.client.cli.command.DescribeApplication;
import oracle.cloud.paas.exception.UnknownResourceException;
import oracle.cloud.paas.model.Application;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;
import oracle.cloudlogic.javaservice.common.clibase.util.CloudUtil;
import oracle.cloudlogic.javaservice.common.clibase.util.logger.Logger;

/**
 *
 * DescribeApplicationTask
 *
 */
public class DescribeApplicationTask extends CloudCliBaseTask {

    private String applicationexistproperty;
    private String applicationurlproperty;
    private String applicationstatusproperty;

    @Override
    public void performCli() throws Exception {
        try {
        super.performCli();
        // Reached only after the command returned without an exception; a null property name makes
        // this a no-op.
        setAntProperty(applicationexistproperty, "true");
        DescribeApplication desc = (DescribeApplication) cmd.getExecutor();
        Application app = desc.getApplication();
        if (applicationstatusproperty != null && app.getState() != null) {
            setAntProperty(applicationstatusproperty, app.getState().toString());
        }

        //applicationurlproperty can be specified in the following scheme - prop1,prop2,....
        if (applicationurlproperty != null) {

            // URLs are matched to property names by position: with "u1,u2" and three URLs, u1 gets
            // the first URL, u2 the second, and the third is not stored; with fewer URLs than
            // names the extra names stay unset.
            List<String> urlProperties = CloudUtil.parseString(applicationurlproperty, ",", true);

            //for each application url and each property listed in applicationurlproperty set
            //the name of the property and the corresponding URL

            for (int count = 0; count < app.getApplicationUrls().size(); count++) {
                if (urlProperties.size() > count) {
                    setAntProperty(urlProperties.get(count), app.getApplicationUrls().get(count));
                }
            }
        }
        }catch(Exception un){
            // Only failures that CloudUtil.isCausedBy links to UnknownResourceException change the
            // existence property, and only if it already holds a value; otherwise it stays unset,
            // so a build should treat unset as well as false as not existing.
            if(CloudUtil.isCausedBy(un, UnknownResourceException.class)){
                String existing = getProject().getProperty(applicationexistproperty);
                if(existing !=null){
                    setAntProperty(applicationexistproperty, "false");
                    Logger.getDEFAULT().printlnWarning("ANT property:"+applicationexistproperty+" is already set with a value:"+existing+". Resetting the value to "+"false.");
                }
            }

            // Rethrown in every case so the Ant build still sees the failure.
            throw un;
        }
    }

    @Override
    public CommandLine getCommandLine() {
        return Main.allCommands.get("describe-application");
    }

    public void setApplicationexistproperty(String applicationexistproperty) {
        this.applicationexistproperty = applicationexistproperty;
    }

    public String getApplicationexistproperty() {
        return applicationexistproperty;
    }

    public void setApplicationurlproperty(String applicationurlproperty) {
        this.applicationurlproperty = applicationurlproperty;
    }

    public String getApplicationurlproperty() {
        return applicationurlproperty;
    }

    public void setApplicationstatusproperty(String applicationstatusproperty) {
        this.applicationstatusproperty = applicationstatusproperty;
    }

    public String getApplicationstatusproperty() {
        return applicationstatusproperty;
    }
}
