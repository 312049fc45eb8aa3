package oracle.cloudlogic.javaservice.common.clibase.exception;

/**
 * A command failed; its message has been printed already.
 */
public class CliExitCodeException extends Exception {
    /**
     * cause must not be null. Its message, which may be null, becomes this exception's message.
     */
    public CliExitCodeException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
