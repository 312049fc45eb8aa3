package oracle.cloudlogic.javaservice.common.clibase;

/**
 * Runs a command with the values of its command line and keeps what it got back.
 */
public interface CliExecutor {
    /**
     * Anything thrown here is caught by CommandLine.perform and becomes exit code 1.
     */
    void execute(CommandLine cmd) throws Exception;
}
