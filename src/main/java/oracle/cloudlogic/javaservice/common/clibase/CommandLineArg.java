package oracle.cloudlogic.javaservice.common.clibase;

/**
 * One named argument of a command line and the value given for it.
 */
public class CommandLineArg {
    private final String optionName;
    private final boolean required;
    private String optionValue;

    public CommandLineArg(String optionName, boolean required) {
        this.optionName = optionName;
        this.required = required;
    }

    public String getOptionName() {
        return optionName;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Null means not given, and the required check in CommandLine.perform tests only for null.
     */
    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }
}
