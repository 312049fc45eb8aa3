/*
 * Builds a command from argument specs, holds the values set on it by name, and runs it. Values go
 * in through setValue and come out through getArgValue or getValueAsBoolean; names are matched
 * without regard to case. Each perform call creates a fresh executor from the provider's class,
 * checks help and required values, then hands this command to the executor. Any exception is
 * stored in failure, so perform(boolean) can rethrow it wrapped in CliExitCodeException after it
 * has been printed.
 */
package oracle.cloudlogic.javaservice.common.clibase;

import java.util.ArrayList;
import java.util.List;

import oracle.cloudlogic.javaservice.common.clibase.exception.CliExitCodeException;
import oracle.cloudlogic.javaservice.common.clibase.util.CloudUtil;
import oracle.cloudlogic.javaservice.common.clibase.util.NameValuePair;
import oracle.cloudlogic.javaservice.common.clibase.util.logger.Logger;

/**
 * A command: its arguments, the extra args that only some commands take, and the executor that
 * runs it. An argument spec ending in "!" is required; the spec "..." lets the command take extra
 * args.
 */
public class CommandLine {
    private CliProvider cliProvider;
    private final CommandLineArgs args = new CommandLineArgs();
    /**
     * Stays null unless a "..." spec was given, so getExtraArgs can return null rather than an
     * empty list.
     */
    private List<String> extraArgs;
    private CliExecutor executor;
    /**
     * Exception from the latest perform call; it is reset at the start of each call and read by
     * perform(boolean).
     */
    private Exception failure;

    public CommandLine() {
    }

    public CommandLine(CliProvider cliProvider, String... specs) {
        this.cliProvider = cliProvider;
        for (String spec : specs) {
            if (spec.equals("...")) {
                extraArgs = new ArrayList<String>();
            } else {
                boolean required = spec.endsWith("!");
                // Example: "serviceinstance!" becomes a required arg named "serviceinstance", and
                // "datacenter" stays optional; the "!" is stripped so lookups by name don't
                // include it.
                args.add(new CommandLineArg(required ? spec.substring(0, spec.length() - 1) : spec, required));
            }
        }
    }

    /**
     * Builds new CommandLineArg objects with the same name, required flag and value, and copies
     * the extra args into a new list, so values set on the clone leave this command unchanged.
     * Executor and failure are not copied.
     */
    public Object simpleClone() {
        CommandLine clone = new CommandLine();
        clone.cliProvider = cliProvider;
        for (NameValuePair<String, CommandLineArg> pair : args.getList()) {
            CommandLineArg arg = new CommandLineArg(pair.getName(), pair.getValue().isRequired());
            arg.setOptionValue(pair.getValue().getOptionValue());
            clone.args.add(arg);
        }
        clone.extraArgs = extraArgs == null ? null : new ArrayList<String>(extraArgs);
        return clone;
    }

    /**
     * Runs the command with a new executor and returns its exit code; a failure is printed once.
     * With help, only the arguments are printed. A required argument without a value fails before
     * the executor runs; adminurl is not needed when local is true.
     */
    public int perform() {
        failure = null;
        try {
            // The executor class needs a no-argument constructor; a reflection failure is caught
            // below and reported like a command failure, returning 1.
            executor = cliProvider.getExecClass().getDeclaredConstructor().newInstance();
            // Help is checked before the required values, so a help run needs no other values; the
            // executor is still created first.
            if (getValueAsBoolean("help")) {
                Logger.getDEFAULT().printlnInfo("Arguments of " + cliProvider.getName() + " (* required):");
                for (NameValuePair<String, CommandLineArg> pair : args.getList()) {
                    Logger.getDEFAULT().printlnInfo("  " + pair.getName() + (pair.getValue().isRequired() ? " *" : ""));
                }
                return 0;
            }
            for (NameValuePair<String, CommandLineArg> pair : args.getList()) {
                // adminurl is exempt only when an arg named local holds "true" in any case; a
                // missing local arg counts as false.
                if (pair.getValue().isRequired() && pair.getValue().getOptionValue() == null
                        && !(pair.getName().equals("adminurl") && getValueAsBoolean("local"))) {
                    throw new Exception("Missing required argument: " + pair.getName());
                }
            }
            executor.execute(this);
            return 0;
        } catch (Exception e) {
            failure = e;
            // getMessage falls back to toString when the exception has no message.
            Logger.getDEFAULT().printlnError(CloudUtil.getMessage(e));
            return 1;
        }
    }

    public void perform(boolean throwOnFailure) throws CliExitCodeException {
        // perform has already printed the error, so the exception only carries the stored failure;
        // with throwOnFailure false the caller sees nothing.
        if (perform() != 0 && throwOnFailure) {
            throw new CliExitCodeException(failure);
        }
    }

    public boolean toEnableDebug() {
        return getValueAsBoolean("debug");
    }

    public CommandLineArgs getArgs() {
        return args;
    }

    public List<String> getExtraArgs() {
        return extraArgs;
    }

    public void setExtraArgs(List<String> extraArgs) {
        this.extraArgs = extraArgs;
    }

    public boolean getValueAsBoolean(String name) {
        // "TRUE" and "true" both give true; a missing arg, null or any other text gives false.
        return "true".equalsIgnoreCase(getArgValue(name));
    }

    public String getArgValue(String name) {
        CommandLineArg arg = args.get(name);
        return arg == null ? null : arg.getOptionValue();
    }

    public void setValue(String name, String value) {
        // Throws NullPointerException when no arg has that name, unlike getArgValue, which returns
        // null.
        args.get(name).setOptionValue(value);
    }

    public CliProvider getCliProvider() {
        return cliProvider;
    }

    public CliExecutor getExecutor() {
        return executor;
    }
}
