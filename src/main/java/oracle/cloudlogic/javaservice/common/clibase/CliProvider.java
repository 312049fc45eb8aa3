package oracle.cloudlogic.javaservice.common.clibase;

/**
 * Names a command and the executor class that runs it.
 */
public class CliProvider {
    private final String name;
    private final Class<? extends CliExecutor> execClass;

    public CliProvider(String name, Class<? extends CliExecutor> execClass) {
        this.name = name;
        this.execClass = execClass;
    }

    public String getName() {
        return name;
    }

    /**
     * CommandLine.perform makes a new instance of this class on every run through its no-argument
     * constructor, so the class must declare one.
     */
    public Class<? extends CliExecutor> getExecClass() {
        return execClass;
    }
}
