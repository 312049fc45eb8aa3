/*
 * Prints messages to standard output through one shared instance, filtered by the set of allowed
 * types. The set starts with INFO, WARNING and ERROR. addAllowed widens it for every caller of
 * getDEFAULT, which is how DEBUG or TRACE output gets turned on.
 */
package oracle.cloudlogic.javaservice.common.clibase.util.logger;

import java.util.EnumSet;
import java.util.Set;

/**
 * Prints to standard output the kinds of message that are allowed; TRACE and DEBUG only once added.
 */
public class Logger {
    public enum LOG_MESSAGE_TYPES { TRACE, DEBUG, INFO, WARNING, ERROR }

    private static final Logger DEFAULT = new Logger();
    private final Set<LOG_MESSAGE_TYPES> allowed = EnumSet.of(LOG_MESSAGE_TYPES.INFO, LOG_MESSAGE_TYPES.WARNING, LOG_MESSAGE_TYPES.ERROR);

    public static Logger getDEFAULT() {
        return DEFAULT;
    }

    public void addAllowed(LOG_MESSAGE_TYPES type) {
        allowed.add(type);
    }

    public boolean isAllowed(LOG_MESSAGE_TYPES type) {
        return allowed.contains(type);
    }

    /**
     * Prints an empty line whatever the allowed set holds.
     */
    public void println() {
        System.out.println();
    }

    public void printlnInfo(String message) {
        println(LOG_MESSAGE_TYPES.INFO, message);
    }

    public void printlnWarning(String message) {
        println(LOG_MESSAGE_TYPES.WARNING, message);
    }

    public void printlnError(String message) {
        println(LOG_MESSAGE_TYPES.ERROR, message);
    }

    public void printlnDebug(String message) {
        println(LOG_MESSAGE_TYPES.DEBUG, message);
    }

    private void println(LOG_MESSAGE_TYPES type, String message) {
        if (isAllowed(type)) {
            // INFO lines print bare; other types get their name as a prefix, so
            // printlnError("boom") prints "ERROR: boom".
            System.out.println(type == LOG_MESSAGE_TYPES.INFO ? message : type + ": " + message);
        }
    }
}
