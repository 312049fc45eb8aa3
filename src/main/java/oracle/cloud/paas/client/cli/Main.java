/*
 * Builds, once at class load, a registry that maps each command name to a CommandLine. Each
 * CommandLine pairs a provider, named like the command, with its executor class and the full list
 * of argument names it accepts. Every entry's names are the shared connection names followed by
 * the command's own, so all commands parse the same connection options. JobProvider runs the
 * job-creating commands, ListCommand subclasses run the listings, Shell runs the shells, and
 * ServiceCommand or a describe executor runs the rest. Other code reads allCommands by name, as
 * CliExtensionUtils does to reach job-log-file.
 */
package oracle.cloud.paas.client.cli;

import java.util.HashMap;
import java.util.Map;

import oracle.cloud.paas.client.cli.command.DescribeApplication;
import oracle.cloud.paas.client.cli.command.DescribeJob;
import oracle.cloud.paas.client.cli.command.DescribeServiceInstance;
import oracle.cloud.paas.client.cli.command.JobLogFile;
import oracle.cloud.paas.client.cli.command.JobProvider;
import oracle.cloud.paas.client.cli.command.ListApplications;
import oracle.cloud.paas.client.cli.command.ListJobLogs;
import oracle.cloud.paas.client.cli.command.ListLibraries;
import oracle.cloud.paas.client.cli.command.ListServiceInstances;
import oracle.cloud.paas.client.cli.command.ServiceCommand;
import oracle.cloud.paas.client.cli.command.Shell;
import oracle.cloudlogic.javaservice.common.clibase.CliExecutor;
import oracle.cloudlogic.javaservice.common.clibase.CliProvider;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

/**
 * The commands of the cloud client by name. Every command takes the connection arguments, a
 * listing one the list arguments too; "!" marks a required argument, "..." a command that takes
 * extra args.
 */
public class Main {
    /**
     * Ends in a space, so appending a command's names keeps "alias" separate from the first
     * command name.
     */
    private static final String CONNECTION = "adminurl! user! password! identitydomain! datacenter local classpath debug help"
            + " verbose timeout httpproxy nohttpproxy trustservercert ignorehostnameverification truststore"
            + " truststorepassword certfiletype alias ";
    /**
     * Starts with a space, so it can follow a command's own names or stand alone after CONNECTION.
     */
    private static final String LIST = " grid gridwidth groupby sorton descending limit";

    /**
     * This map is public and mutable. CliExtensionUtils clones an entry before setting values on
     * it, which leaves the registered CommandLine unchanged.
     */
    public static Map<String, CommandLine> allCommands = new HashMap<String, CommandLine>();

    static {
        // With LIST alone, the joined text reads "alias  grid", and the split on " +" absorbs that
        // double space.
        add("list-service-instances", ListServiceInstances.class, LIST);
        add("describe-service-instance", DescribeServiceInstance.class, "serviceinstance!");
        add("restart-service-instance", JobProvider.class, "serviceinstance!");
        add("query-service-metrics", ServiceCommand.class, "serviceinstance! application moduleuri server cluster datasource workmanager" + LIST);
        add("query-service-logs", ServiceCommand.class, "serviceinstance! application digested" + LIST);
        add("list-applications", ListApplications.class, "serviceinstance! adminstate" + LIST);
        add("describe-application", DescribeApplication.class, "serviceinstance! application!");
        // A command with a path argument has that file uploaded as the request body by
        // ServiceCommand.execute.
        add("install", JobProvider.class, "serviceinstance! application! path! applicationtype force");
        add("update", JobProvider.class, "serviceinstance! application! path!");
        add("start", JobProvider.class, "serviceinstance! application!");
        add("stop", JobProvider.class, "serviceinstance! application!");
        add("delete", JobProvider.class, "serviceinstance! application!");
        add("list-libraries", ListLibraries.class, "serviceinstance!" + LIST);
        add("install-library", JobProvider.class, "serviceinstance! library! specversion implversion path!");
        add("update-library", JobProvider.class, "serviceinstance! library! specversion implversion path!");
        add("delete-library", JobProvider.class, "serviceinstance! library! specversion implversion");
        add("list-jobs", ServiceCommand.class, "serviceinstance status" + LIST);
        add("job-status", DescribeJob.class, "jobid!");
        add("list-job-logs", ListJobLogs.class, "jobid!" + LIST);
        add("job-log-file", JobLogFile.class, "jobid! log output");
        add("set-credential", ServiceCommand.class, "serviceinstance! map! key! keyuser! keypassword!");
        add("delete-credential", ServiceCommand.class, "serviceinstance! map! key!");
        // The trailing "..." lets the shells take extra args, which Shell reads as script files of
        // commands.
        add("fs-shell", Shell.class, "serviceinstance! command autoexitonfailure validatespecialchars ...");
        add("config-shell", Shell.class, "serviceinstance! application! moduleuri command autoexitonfailure ...");
    }

    /**
     * Trims the joined text and splits it on runs of spaces, giving one token per argument with
     * its "!" or "..." marker kept. The command name doubles as the provider name that Connection
     * appends to adminurl.
     */
    private static void add(String name, Class<? extends CliExecutor> execClass, String args) {
        allCommands.put(name, new CommandLine(new CliProvider(name, execClass), (CONNECTION + args).trim().split(" +")));
    }
}
