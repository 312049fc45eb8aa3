package oracle.cloud.paas.client.cli;

import java.util.Map;

/**
 * Answers a command in JSON, a failure as an object with "error" and "kind". With local="true" the
 * provider that java.util.ServiceLoader finds is used instead of the service at adminurl.
 */
public interface CloudProvider {
    /**
     * Returns the reply text. data is the uploaded file, or null when the command uploads nothing.
     */
    String call(String command, Map<String, String> args, byte[] data) throws Exception;
}
