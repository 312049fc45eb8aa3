/*
 * Static string and exception helpers. getMessage supplies the text that CommandLine.perform and
 * handleFinalException print, so a failure shows once even when it comes back at the end as a
 * CliExitCodeException.
 */
package oracle.cloudlogic.javaservice.common.clibase.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.cloudlogic.javaservice.common.clibase.exception.CliExitCodeException;
import oracle.cloudlogic.javaservice.common.clibase.util.logger.Logger;

public class CloudUtil {

    /**
     * Prints the failure that ends a run, unless the command printed it already, and its stack
     * trace when showTrace is set and TRACE output is allowed.
     */
    public static void handleFinalException(Exception e, boolean showTrace) {
        if (!(e instanceof CliExitCodeException)) {
            Logger.getDEFAULT().printlnError(getMessage(e));
        }
        if (showTrace && Logger.getDEFAULT().isAllowed(Logger.LOG_MESSAGE_TYPES.TRACE)) {
            e.printStackTrace(System.out);
        }
    }

    public static String getMessage(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    public static List<String> parseString(String value, String delimiter, boolean trim) {
        List<String> list = new ArrayList<String>();
        // Pattern.quote makes the delimiter literal, so "." or "|" split on that character.
        // String.split drops trailing empty parts: "a,,b," with "," gives [a, , b].
        for (String part : value.split(Pattern.quote(delimiter))) {
            list.add(trim ? part.trim() : part);
        }
        return list;
    }

    public static boolean isCausedBy(Throwable t, Class<? extends Throwable> type) {
        // Starts with t itself and follows getCause, which returns null for a throwable that is
        // its own cause.
        for (; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    public static String getCommaSeparatedListOfString(List<String> values, String prefix, String suffix, boolean spaced) {
        StringBuilder list = new StringBuilder();
        for (String value : values) {
            // A separator goes before every value except when the builder is still empty. Example:
            // [a, b] with prefix and suffix "'" and spaced true gives 'a', 'b'.
            list.append(list.length() == 0 ? "" : spaced ? ", " : ",").append(prefix).append(value).append(suffix);
        }
        return list.toString();
    }
}
