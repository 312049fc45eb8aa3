package oracle.cloud.paas.client.cli;

import java.util.HashMap;
import java.util.Map;

import oracle.cloud.paas.client.cli.command.DescribeServiceInstance;
import oracle.cloud.paas.client.cli.command.ListServiceInstances;
import oracle.cloudlogic.javaservice.common.clibase.CliExecutor;
import oracle.cloudlogic.javaservice.common.clibase.CliProvider;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

/**
 * The commands of the cloud client by name. Every command takes the connection arguments, a
 * listing one the list arguments too; "!" marks a required argument, "..." a command that takes
 * extra args.
 */
public class Main {
    private static final String CONNECTION = "adminurl! user! password! identitydomain! datacenter local classpath debug help"
            + " verbose timeout httpproxy nohttpproxy trustservercert ignorehostnameverification truststore"
            + " truststorepassword certfiletype alias ";
    private static final String LIST = " grid gridwidth groupby sorton descending limit";

    public static Map<String, CommandLine> allCommands = new HashMap<String, CommandLine>();

    static {
        add("list-service-instances", ListServiceInstances.class, LIST);
        add("describe-service-instance", DescribeServiceInstance.class, "serviceinstance!");
    }

    private static void add(String name, Class<? extends CliExecutor> execClass, String args) {
        allCommands.put(name, new CommandLine(new CliProvider(name, execClass), (CONNECTION + args).trim().split(" +")));
    }
}
