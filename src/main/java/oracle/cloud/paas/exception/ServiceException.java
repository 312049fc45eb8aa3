package oracle.cloud.paas.exception;

import com.google.gson.JsonObject;

/**
 * A failure that the service reported, with its whole reply.
 */
public class ServiceException extends Exception {
    private final JsonObject reply;

    public ServiceException(String message, JsonObject reply) {
        super(message);
        this.reply = reply;
    }

    /**
     * The whole error object. JobProvider reads its "job" field.
     */
    public JsonObject getReply() {
        return reply;
    }
}
