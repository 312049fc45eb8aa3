/*
 * Replaces the default field listing with the reply's content field; the reply must be an object
 * holding content.
 */
package oracle.cloud.paas.client.cli.command;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import oracle.cloudlogic.javaservice.common.clibase.util.logger.Logger;

/**
 * Executor of job-log-file: writes the log to the file "output", else prints it.
 */
public class JobLogFile extends ServiceCommand {
    @Override
    protected void show(JsonElement reply) throws Exception {
        JsonObject log = reply.getAsJsonObject();
        String content = log.get("content").getAsString();
        // Without output, only content is printed and the name field is never read.
        String output = cmd.getArgValue("output");
        if (output == null) {
            Logger.getDEFAULT().printlnInfo(content);
        } else {
            // Files.write creates the output file or replaces its contents, and writes the text as
            // UTF-8.
            Files.write(Paths.get(output), content.getBytes(StandardCharsets.UTF_8));
            Logger.getDEFAULT().printlnInfo("Log " + log.get("name").getAsString() + " written to " + output);
        }
    }
}
