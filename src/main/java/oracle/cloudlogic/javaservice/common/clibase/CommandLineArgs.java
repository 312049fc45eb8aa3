package oracle.cloudlogic.javaservice.common.clibase;

import java.util.ArrayList;
import java.util.List;

import oracle.cloudlogic.javaservice.common.clibase.util.NameValuePair;

/**
 * The arguments of a command line in their order. Names are matched without regard to case, as
 * Ant matches attribute names.
 */
public class CommandLineArgs {
    private final List<NameValuePair<String, CommandLineArg>> list = new ArrayList<NameValuePair<String, CommandLineArg>>();

    /**
     * Duplicates are not rejected; get returns the first one whose name matches.
     */
    public void add(CommandLineArg arg) {
        list.add(new NameValuePair<String, CommandLineArg>(arg.getOptionName(), arg));
    }

    /**
     * Returns null for an unknown name.
     */
    public CommandLineArg get(String name) {
        for (NameValuePair<String, CommandLineArg> pair : list) {
            if (pair.getName().equalsIgnoreCase(name)) {
                return pair.getValue();
            }
        }
        return null;
    }

    /**
     * This is the live list, so changes made through it change these arguments.
     */
    public List<NameValuePair<String, CommandLineArg>> getList() {
        return list;
    }
}
