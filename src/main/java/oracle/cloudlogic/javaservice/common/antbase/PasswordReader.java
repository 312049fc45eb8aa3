/*
 * Ant task that asks on the console for a value and stores it in the Ant property named by
 * propertytoset. It overrides execute entirely, so none of the base command handling runs;
 * getCommandLine only gives the base init an empty CommandLine to clone. When the property already
 * holds a real value, no prompt is shown.
 */
package oracle.cloudlogic.javaservice.common.antbase;

import java.io.Console;
import java.util.Arrays;

import oracle.cloudlogic.javaservice.common.clibase.CommandLine;

import org.apache.tools.ant.BuildException;

public class PasswordReader extends AntBaseTask {
    private String prompt;
    private String propertytoset;
    private boolean echo = false;
    /**
     * A null name does nothing. An existing property is overwritten through setProperty, and a new
     * one is created through setNewProperty only when val is non-null.
     */
    private void setAntProperty(String name,String val) {
        if (name != null) {
            name = name.trim();
            if (getProject().getProperty(name) != null) {
                getProject().setProperty(name,val);
            } else {
                if (val != null) {
                    getProject().setNewProperty(name,val);
                }
            }
        }
    }
    
    /**
     * A fresh empty command keeps the base init from failing; it is never performed.
     */
    public CommandLine getCommandLine() {
        return new CommandLine();
    }
    
    public void execute() throws BuildException {
        try {
            if (prompt == null) {
                prompt = "Enter";
            }
            // The attribute is required: null or blank fails before any prompt.
            if (propertytoset == null || getPropertytoset().trim().equals("")) {
                throw new Exception("Attribute propertytoset is required");
            }
            String pwd = getProject().getProperty(propertytoset);
            // A value shaped like ${db.pwd} is a property reference Ant never expanded, so it
            // counts as unset and the user is prompted.
            if (pwd != null && pwd.startsWith("${") && pwd.endsWith("}")) {
                pwd = null;
            }
            if (pwd == null) {
                char [] data = null;
                // With echo, readPassword shows the typed text and turns an empty line into null.
                // Without echo, Console.readPassword hides the input. With no console, data stays
                // null either way.
                if (echo) {
                    System.out.println("********  Please Enter  *********");
                    data = PasswordReader.readPassword(prompt);
                } else {
                    System.out.println("******** Please Enter. The value will not be echoed  *********");
                    Console cons = null;
                    if ((cons = System.console()) != null) {
                        data = cons.readPassword("[%s]",prompt);
                    }
                }
                // No console, end of input, or an empty line in echo mode all arrive here as null
                // and fail the task.
                if (data == null) {
                    throw new Exception("No value was entered.");                    
                }
                setAntProperty(propertytoset, new String(data));
                // Overwrites the char buffer once its contents have been copied into the property
                // string.
                Arrays.fill(data,' ');
                data = null;
            } else {
                System.out.println(prompt + " already exists.");
            }
        } catch (Exception e) {
            // Every failure, including the missing-attribute check, becomes a BuildException; this
            // task has no failonerror option.
            throw new BuildException(e);
        }
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPropertytoset(String passwordproperty) {
        this.propertytoset = passwordproperty;
    }

    public String getPropertytoset() {
        return propertytoset;
    }
    
    public void setEcho(boolean echo) {
        this.echo = echo;
       
    }

    public boolean isEcho() {
        return echo;
    }
    /**
     * Returns null when there is no console or when the entry is empty, so callers treat an empty
     * entry the same as no input. What is typed is echoed, as the caller announces.
     */
    public static char[] readPassword(String prompt){
        Console cons = null;
        char[] passwd = null;
        // Both the null check on line and the length check turn a missing or empty entry into
        // null.
        if ((cons = System.console()) != null) {            
            String line = cons.readLine("[%s]", prompt);
            if ((passwd = line == null ? null : line.toCharArray()) != null)
                if (passwd.length == 0){
                    passwd = null;
        }
    }
        return passwd;
    }
}
