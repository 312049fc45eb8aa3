/*
 * Base executor for most commands. execute records the command line, reads any upload, sends
 * through Connection and keeps the reply, which show prints and subclasses convert with as or
 * getList. show prints an object reply as fields; an array reply becomes rows that are sorted,
 * reversed, cut to limit and grouped before table lays each group out in aligned columns. cell and
 * text flatten JSON values into strings for both paths. cmd and reply are shared state, so the
 * other methods rely on execute, or an override such as Shell's, having set cmd first.
 */
package oracle.cloud.paas.client.cli.command;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import oracle.cloud.paas.client.cli.Connection;
import oracle.cloudlogic.javaservice.common.clibase.CliExecutor;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;
import oracle.cloudlogic.javaservice.common.clibase.util.logger.Logger;

/**
 * Executor that sends its command, with the archive at "path" when the command has one, keeps the
 * reply and prints it: an object as its fields, a list as a table shaped by the list arguments.
 */
public class ServiceCommand implements CliExecutor {
    protected CommandLine cmd;
    protected JsonElement reply;

    /**
     * cmd is stored before sending because show and the subclasses read it. The file at path is
     * read whole into memory and sent as the request body.
     */
    public void execute(CommandLine cmd) throws Exception {
        this.cmd = cmd;
        String path = cmd.getArgValue("path");
        reply = Connection.send(cmd, Connection.args(cmd), path == null ? null : Files.readAllBytes(Paths.get(path)));
        show(reply);
    }

    /**
     * Maps the kept reply onto type by field name; before execute, reply is null and Gson yields
     * null.
     */
    protected <T> T as(Class<T> type) {
        return Connection.GSON.fromJson(reply, type);
    }

    /**
     * An object reply prints one line per field as "key: value", except that a "message" field
     * prints its value alone. An array reply must hold only objects.
     */
    protected void show(JsonElement reply) throws Exception {
        if (reply.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : reply.getAsJsonObject().entrySet()) {
                String value = text(field.getValue());
                Logger.getDEFAULT().printlnInfo(field.getKey().equals("message") ? value : field.getKey() + ": " + value);
            }
            return;
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : reply.getAsJsonArray()) {
            rows.add(row.getAsJsonObject());
        }
        // Rows are sorted first, then reversed, then cut, so limit keeps the first rows of the
        // final order. For example, sorton=size with descending and limit 3 shows the three
        // largest sizes.
        final String sorton = cmd.getArgValue("sorton");
        String groupby = cmd.getArgValue("groupby");
        String limit = cmd.getArgValue("limit");
        if (sorton != null) {
            // Two all-digit cells compare as numbers and anything else compares as text: "9" comes
            // before "10", but "10a" comes before "9".
            rows.sort((a, b) -> {
                String x = cell(a, sorton), y = cell(b, sorton);
                return x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            });
        }
        // descending reverses whatever order is current, so without sorton it reverses the order
        // the service returned.
        if (cmd.getValueAsBoolean("descending")) {
            Collections.reverse(rows);
        }
        if (limit != null) {
            rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(limit)));
        }
        // An empty list prints this message and leaves groups empty, so table, which reads the
        // first row, is never called without rows.
        if (rows.isEmpty()) {
            Logger.getDEFAULT().printlnInfo("No entries.");
        }
        Map<String, List<JsonObject>> groups = new LinkedHashMap<String, List<JsonObject>>();
        for (JsonObject row : rows) {
            // Without groupby, every row shares the key "", giving one table with no heading. With
            // groupby, groups follow the order in which each value first appears and are keyed
            // like "state: A".
            groups.computeIfAbsent(groupby == null ? "" : groupby + ": " + cell(row, groupby), k -> new ArrayList<JsonObject>()).add(row);
        }
        for (Map.Entry<String, List<JsonObject>> group : groups.entrySet()) {
            if (groupby != null) {
                Logger.getDEFAULT().printlnInfo(group.getKey());
            }
            table(group.getValue());
        }
    }

    /**
     * Prints the rows under a heading of their columns; a grid is bordered and cuts each cell at
     * gridwidth characters.
     */
    private void table(List<JsonObject> rows) {
        boolean grid = cmd.getValueAsBoolean("grid");
        String gridwidth = cmd.getArgValue("gridwidth");
        // Cells are cut only in grid mode with gridwidth set; otherwise the cut length is
        // Integer.MAX_VALUE, which never shortens a value.
        int cut = grid && gridwidth != null ? Integer.parseInt(gridwidth) : Integer.MAX_VALUE;
        // Columns come from the first row's keys only. Keys found only in later rows are not
        // shown, and a row missing a column shows an empty cell.
        List<String> columns = new ArrayList<String>(rows.get(0).keySet());
        List<List<String>> lines = new ArrayList<List<String>>();
        int[] widths = new int[columns.size()];
        // The pass with n = -1 builds the header line from the column names. Each width ends as
        // the longest cut text in its column, header included.
        for (int n = -1; n < rows.size(); n++) {
            List<String> line = new ArrayList<String>();
            for (int i = 0; i < widths.length; i++) {
                String value = n < 0 ? columns.get(i) : cell(rows.get(n), columns.get(i));
                line.add(value.substring(0, Math.min(cut, value.length())));
                widths[i] = Math.max(widths[i], line.get(i).length());
            }
            lines.add(line);
        }
        // For widths 4 and 2 the border is "+------+----+", since each column gets one space of
        // padding on each side.
        StringBuilder border = new StringBuilder("+");
        for (int width : widths) {
            border.append("-".repeat(width + 2)).append('+');
        }
        for (int n = 0; n < lines.size(); n++) {
            // In grid mode, borders are printed above the header and between the header and the
            // first row (n of 0 and 1), and one more closes the table.
            if (grid && n < 2) {
                Logger.getDEFAULT().printlnInfo(border.toString());
            }
            StringBuilder text = new StringBuilder(grid ? "| " : "");
            for (int i = 0; i < widths.length; i++) {
                // Plain mode separates columns with two spaces, and the trailing padding is
                // stripped from every line.
                text.append(String.format("%-" + widths[i] + "s", lines.get(n).get(i))).append(grid ? " | " : "  ");
            }
            Logger.getDEFAULT().printlnInfo(text.toString().stripTrailing());
        }
        if (grid) {
            Logger.getDEFAULT().printlnInfo(border.toString());
        }
    }

    /**
     * Matches the column name ignoring case and returns the first matching field; a missing column
     * gives "".
     */
    private static String cell(JsonObject row, String column) {
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            if (field.getKey().equalsIgnoreCase(column)) {
                return text(field.getValue());
            }
        }
        return "";
    }

    /**
     * Flattens values recursively: array elements are joined with ", ", and an object's values are
     * joined with " " with its keys dropped. So {"a":[1,2],"b":{"x":"p"}} gives "1, 2 p".
     */
    private static String text(JsonElement value) {
        if (value.isJsonPrimitive()) {
            return value.getAsString();
        }
        List<String> parts = new ArrayList<String>();
        for (JsonElement part : value.isJsonArray() ? value.getAsJsonArray() : value.getAsJsonObject().asMap().values()) {
            parts.add(text(part));
        }
        return String.join(value.isJsonArray() ? ", " : " ", parts);
    }
}
