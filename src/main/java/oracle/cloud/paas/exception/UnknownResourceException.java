package oracle.cloud.paas.exception;

import com.google.gson.JsonObject;

/**
 * The service knows no resource of the name asked for.
 */
public class UnknownResourceException extends ServiceException {
    /**
     * Thrown by Connection.send when the error kind is "unknown".
     */
    public UnknownResourceException(String message, JsonObject reply) {
        super(message, reply);
    }
}
