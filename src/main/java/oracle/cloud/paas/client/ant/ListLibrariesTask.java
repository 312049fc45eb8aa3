/*
 * Wraps the list-libraries CLI command as an Ant task and can publish the libraries it finds as
 * one Ant property. performCli lets the base class run the cloned command first, then reads the
 * result list from that command's executor. The executor must therefore hold its list by the time
 * super.performCli returns.
 */
package oracle.cloud.paas.client.ant;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.paas.client.cli.Main;
import oracle.cloud.paas.client.cli.command.ListLibraries;
import oracle.cloud.paas.model.Library;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;
import oracle.cloudlogic.javaservice.common.clibase.util.CloudUtil;

public class ListLibrariesTask extends CloudCliBaseTask {
    private String librarynamesproperty;

    public ListLibrariesTask() {
        super();
    }

    public CommandLine getCommandLine() {
        return Main.allCommands.get("list-libraries");
    }
    public void performCli() throws Exception {
        super.performCli();
        // The property is only filled when the build names one; otherwise the task just runs the
        // command.
        if (librarynamesproperty != null) {
            ListLibraries listcmd = (ListLibraries)cmd.getExecutor();
            List <Library> list = listcmd.getList();
            // An empty result leaves the property unset rather than giving it an empty value.
            if (!list.isEmpty()) {
                List <String> names = new ArrayList<String>();
                for (Library lib : list) {
                    names.add(lib.getName() + "@"+lib.getSpecVersion()+"@"+lib.getImplVersion());
                }
                setAntProperty(librarynamesproperty, CloudUtil.getCommaSeparatedListOfString(names, "", "", false));
            }
        }
    }
    
    public void setLibrarynamesproperty(String librarynamesproperty) {
        this.librarynamesproperty = librarynamesproperty;
    }

    public String getLibrarynamesproperty() {
        return librarynamesproperty;
    }
}
