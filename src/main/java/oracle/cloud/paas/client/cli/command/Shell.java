package oracle.cloud.paas.client.cli.command;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;

import oracle.cloud.paas.client.cli.Connection;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;
import oracle.cloudlogic.javaservice.common.clibase.util.CloudUtil;
import oracle.cloudlogic.javaservice.common.clibase.util.logger.Logger;

/**
 * Executor of fs-shell and config-shell: runs the commands of "command", split by ";", then each
 * line of the files given as extra args, one request each. Unless autoexitonfailure is false, the
 * first failing command ends the run; otherwise it is reported and the next one runs.
 */
public class Shell extends ServiceCommand {
    @Override
    public void execute(CommandLine cmd) throws Exception {
        this.cmd = cmd;
        List<String> lines = new ArrayList<String>();
        String command = cmd.getArgValue("command");
        if (command != null) {
            // The split has no escaping, so one command cannot contain ';'.
            lines.addAll(Arrays.asList(command.split(";")));
        }
        for (String file : cmd.getExtraArgs()) {
            // Lines from files run after those from "command", in the order the files are given.
            lines.addAll(Files.readAllLines(Paths.get(file)));
        }
        for (String line : lines) {
            // A limit of 3 keeps the rest of the line in the third word, so "set n a b" sets value
            // "a b". A blank line gives an empty first word and is skipped.
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            Logger.getDEFAULT().printlnInfo("> " + line.trim());
            try {
                run(words);
            } catch (Exception e) {
                // Only "false", in any case, keeps going. A missing value stops at the first
                // failure.
                if (!"false".equalsIgnoreCase(cmd.getArgValue("autoexitonfailure"))) {
                    throw e;
                }
                Logger.getDEFAULT().printlnError(CloudUtil.getMessage(e));
            }
        }
    }

    /**
     * fs-shell: ls [dir], put local remote, get remote local, rm remote. config-shell: ls, get name,
     * set name value, rm name.
     */
    private void run(String[] words) throws Exception {
        boolean fs = cmd.getCliProvider().getName().equals("fs-shell");
        boolean put = fs && words[0].equals("put");
        boolean get = fs && words[0].equals("get");
        if ((put || get) && words.length < 3) {
            throw new Exception("Usage: " + words[0] + (put ? " <local> <remote>" : " <remote> <local>"));
        }
        Map<String, String> args = Connection.args(cmd);
        // "command" holds the whole script, so it is replaced by the single op.
        args.remove("command");
        args.put("op", words[0]);
        if (words.length > 1) {
            // For put the remote path is the third word; otherwise the second word is the path or,
            // in config-shell, the name.
            args.put(fs ? "path" : "name", put ? words[2] : words[1]);
        }
        if (!fs && words.length > 2) {
            args.put("value", words[2]);
        }
        String path = args.get("path");
        // The pattern allows an empty path. Only fs-shell puts the path from the line here.
        if (cmd.getValueAsBoolean("validatespecialchars") && path != null && !path.matches("[A-Za-z0-9._/-]*")) {
            throw new Exception("The path " + path + " has characters other than letters, digits, '.', '_', '-' and '/'");
        }
        JsonElement reply = Connection.send(cmd, args, put ? Files.readAllBytes(Paths.get(words[1])) : null);
        if (get) {
            // The content of a get reply is base64. The decoded bytes are written unchanged,
            // replacing any file.
            byte[] content = Base64.getDecoder().decode(reply.getAsJsonObject().get("content").getAsString());
            Files.write(Paths.get(words[2]), content);
            Logger.getDEFAULT().printlnInfo("Wrote " + content.length + " bytes to " + words[2]);
        } else {
            show(reply);
        }
    }
}
