/*
 * Stand-in for the cloud Java service, a server that commands other machines and is not rebuilt
 * here. It keeps in memory the identity domain and service instances of standin.properties and, per
 * instance, its applications, libraries, jobs with their log files, log records, credentials, files
 * and application settings. Each job-creating request makes a job that stays RUNNING for jobMillis
 * and then ends COMPLETED, or FAILED with a log that says why. It serves HTTP, or HTTPS when started
 * with a PKCS12 keystore, and is the provider that local="true" finds through META-INF/services:
 *
 *   java -cp target/test-classes:target/cloud-ant-tasks.jar standin.StandIn <port> [jobmillis] [keystore password]
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import oracle.cloud.paas.client.cli.CloudProvider;

public class StandIn implements CloudProvider {
    public static long jobMillis = 3000;
    private static final Gson GSON = new Gson();
    private static final Properties SETTINGS = new Properties();
    private static final Map<String, Instance> INSTANCES = new LinkedHashMap<>();
    private static final List<Job> JOBS = new ArrayList<>();

    static {
        try (InputStream in = StandIn.class.getResourceAsStream("standin.properties")) {
            SETTINGS.load(in);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        for (String name : SETTINGS.getProperty("instances").split(",")) {
            String[] values = SETTINGS.getProperty("instance." + name).split(",");
            Instance inst = new Instance();
            inst.instanceName = name;
            inst.size = values[0];
            inst.state = values[1];
            for (int i = 2; i < values.length; i++) {
                inst.dbAssociations.add(row("targetInstanceName", values[i]));
            }
            INSTANCES.put(name, inst);
        }
    }

    static class Instance {
        String instanceName;
        String size;
        String state;
        List<Map<String, Object>> dbAssociations = new ArrayList<>();
        transient Map<String, App> apps = new LinkedHashMap<>();
        transient List<Library> libraries = new ArrayList<>();
        transient Map<String, String[]> credentials = new HashMap<>();
        transient Map<String, byte[]> files = new TreeMap<>();
        transient List<Map<String, Object>> records = new ArrayList<>();
    }

    static class App {
        String applicationName;
        String applicationType;
        String state = "RUNNING";
        List<String> applicationUrls;
        transient byte[] archive;
        transient Map<String, Map<String, String>> settings = new HashMap<>();
    }

    static class Library {
        String name;
        String specVersion;
        String implVersion;
        transient byte[] archive;
    }

    static class Job {
        String jobId = String.valueOf(JOBS.size() + 1);
        String operation;
        String target;
        String status = "RUNNING";
        transient Instance instance;
        transient String application;
        transient long endsAt = System.currentTimeMillis() + jobMillis;
        transient Work work;
        transient Map<String, String> logs = new LinkedHashMap<>();

        void log(String name, String text) {
            logs.put("job" + jobId + "-" + name + ".log", Instant.now() + " " + text + "\n");
        }
    }

    interface Work {
        void run() throws Exception;
    }

    static class Failure extends RuntimeException {
        final String kind;
        final Job job;

        Failure(String kind, String message, Job job) {
            super(message);
            this.kind = kind;
            this.job = job;
        }
    }

    public String call(String command, Map<String, String> args, byte[] data) {
        synchronized (StandIn.class) {
            try {
                if (!SETTINGS.getProperty("user").equals(args.get("user")) || !SETTINGS.getProperty("password").equals(args.get("password"))
                        || !SETTINGS.getProperty("identitydomain").equals(args.get("identitydomain"))) {
                    throw new Failure("auth", "Authentication failed for user " + args.get("user") + " in identity domain "
                            + args.get("identitydomain"), null);
                }
                finishJobs();
                return GSON.toJson(answer(command, args, data));
            } catch (Exception e) {
                return GSON.toJson(row("error", e.getMessage(), "kind", e instanceof Failure ? ((Failure) e).kind : "failed",
                        "job", e instanceof Failure ? ((Failure) e).job : null));
            }
        }
    }

    private static void finishJobs() {
        for (Job job : JOBS) {
            if (job.status.equals("RUNNING") && System.currentTimeMillis() >= job.endsAt) {
                String what = job.operation + " of " + job.target;
                try {
                    job.work.run();
                    job.status = "COMPLETED";
                    job.log("completed", what + " completed");
                    record(job.instance, "INFO", job.application, what + " completed");
                } catch (Exception e) {
                    job.status = "FAILED";
                    job.log("failed", what + " failed: " + e.getMessage());
                    record(job.instance, "ERROR", job.application, "Job " + job.jobId + " (" + what + ") failed: " + e.getMessage());
                }
            }
        }
    }

    private static Object answer(String command, Map<String, String> args, byte[] data) throws Exception {
        if (command.equals("list-service-instances")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Instance inst : INSTANCES.values()) {
                rows.add(row("instanceName", inst.instanceName, "size", inst.size, "state", inst.state));
            }
            return rows;
        }
        if (command.equals("job-status")) {
            Job job = job(args.get("jobid"));
            JsonObject described = GSON.toJsonTree(job).getAsJsonObject();
            described.add("logs", GSON.toJsonTree(job.logs.keySet()));
            return described;
        }
        if (command.equals("list-jobs")) {
            List<Job> jobs = new ArrayList<>();
            for (Job job : JOBS) {
                if ((args.get("serviceinstance") == null || job.instance.instanceName.equals(args.get("serviceinstance")))
                        && (args.get("status") == null || job.status.equalsIgnoreCase(args.get("status")))) {
                    jobs.add(job);
                }
            }
            return jobs;
        }
        if (command.equals("list-job-logs")) {
            List<Map<String, Object>> logs = new ArrayList<>();
            for (String log : job(args.get("jobid")).logs.keySet()) {
                logs.add(row("name", log));
            }
            return logs;
        }
        if (command.equals("job-log-file")) {
            Job job = job(args.get("jobid"));
            String log = args.getOrDefault("log", new ArrayList<>(job.logs.keySet()).get(job.logs.size() - 1));
            return row("name", log, "content", find(job.logs, log, "Log"));
        }
        Instance inst = find(INSTANCES, args.get("serviceinstance"), "Service instance");
        String name = args.get("application");
        String credential = args.get("map") + "/" + args.get("key");
        String path = "/" + args.getOrDefault("path", "").replaceAll("^/+", "");
        String setting = args.get("name");
        switch (command) {
        case "describe-service-instance":
            return inst;
        case "restart-service-instance":
            Job restart = submit(inst, command, inst.instanceName, args, () -> inst.state = "RUNNING");
            inst.state = "RESTARTING";
            return restart;
        case "query-service-metrics":
            return metrics(inst, args);
        case "query-service-logs":
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map<String, Object> record : inst.records) {
                if (name != null && !name.equals(record.get("application"))) {
                    continue;
                }
                Map<String, Object> same = records.stream().filter(r -> "true".equalsIgnoreCase(args.get("digested"))
                        && r.get("message").equals(record.get("message"))).findFirst().orElse(null);
                if (same != null) {
                    same.put("time", record.get("time"));
                    same.put("count", (Integer) same.get("count") + 1);
                } else {
                    records.add(new LinkedHashMap<>(record));
                    records.get(records.size() - 1).put("count", 1);
                }
            }
            int limit = Integer.parseInt(args.getOrDefault("limit", String.valueOf(records.size())));
            return records.subList(Math.max(0, records.size() - limit), records.size());
        case "list-applications":
            List<Map<String, Object>> apps = new ArrayList<>();
            for (App app : inst.apps.values()) {
                if (args.get("adminstate") == null || app.state.equalsIgnoreCase(args.get("adminstate"))) {
                    apps.add(row("applicationName", app.applicationName, "applicationType", app.applicationType, "state", app.state));
                }
            }
            return apps;
        case "describe-application":
            return find(inst.apps, name, "Application");
        case "install":
            if (inst.apps.containsKey(name) && !"true".equalsIgnoreCase(args.get("force"))) {
                throw new Failure("exists", "Application " + name + " is already installed on " + inst.instanceName + "; force replaces it", null);
            }
            return submit(inst, command, name, args, () -> {
                App app = new App();
                app.applicationName = name;
                deploy(inst, app, args, data);
                inst.apps.put(name, app);
            });
        case "update":
            return submit(inst, command, name, args, () -> deploy(inst, find(inst.apps, name, "Application"), args, data));
        case "start":
        case "stop":
            return submit(inst, command, name, args, () -> find(inst.apps, name, "Application").state = command.equals("start") ? "RUNNING" : "STOPPED");
        case "delete":
            return submit(inst, command, name, args, () -> inst.apps.remove(find(inst.apps, name, "Application").applicationName));
        case "list-libraries":
            return inst.libraries;
        case "install-library":
        case "update-library":
        case "delete-library":
            String target = args.get("library") + "@" + args.get("specversion") + "@" + args.get("implversion");
            return submit(inst, command, target, args, () -> {
                if (!command.equals("delete-library")) {
                    entries(data);
                }
                Library lib = inst.libraries.stream().filter(l -> target.equals(l.name + "@" + l.specVersion + "@" + l.implVersion))
                        .findFirst().orElse(null);
                if (lib == null && command.equals("install-library")) {
                    lib = new Library();
                    lib.name = args.get("library");
                    lib.specVersion = args.get("specversion");
                    lib.implVersion = args.get("implversion");
                    inst.libraries.add(lib);
                } else if (lib == null) {
                    throw new Exception("library " + target + " does not exist");
                }
                if (command.equals("delete-library")) {
                    inst.libraries.remove(lib);
                } else {
                    lib.archive = data;
                }
            });
        case "set-credential":
            inst.credentials.put(credential, new String[] { args.get("keyuser"), args.get("keypassword") });
            return row("message", "Credential " + credential + " stored for user " + args.get("keyuser"));
        case "delete-credential":
            remove(inst.credentials, credential, "Credential");
            return row("message", "Credential " + credential + " deleted");
        case "fs-shell":
            switch (args.get("op")) {
            case "ls":
                List<Map<String, Object>> files = new ArrayList<>();
                inst.files.forEach((file, bytes) -> {
                    if (file.equals(path) || file.startsWith(path.endsWith("/") ? path : path + "/")) {
                        files.add(row("path", file, "size", bytes.length));
                    }
                });
                return files;
            case "put":
                inst.files.put(path, data);
                return row("message", "Stored " + data.length + " bytes at " + path);
            case "get":
                return row("path", path, "content", Base64.getEncoder().encodeToString(find(inst.files, path, "File")));
            case "rm":
                remove(inst.files, path, "File");
                return row("message", "Removed " + path);
            }
            break;
        case "config-shell":
            Map<String, String> settings = find(inst.apps, name, "Application").settings.computeIfAbsent(args.getOrDefault("moduleuri", ""),
                    k -> new TreeMap<>());
            switch (args.get("op")) {
            case "ls":
                List<Map<String, Object>> values = new ArrayList<>();
                settings.forEach((key, value) -> values.add(row("name", key, "value", value)));
                return values;
            case "get":
                return row("name", setting, "value", find(settings, setting, "Setting"));
            case "set":
                settings.put(setting, args.getOrDefault("value", ""));
                return row("message", setting + " set");
            case "rm":
                remove(settings, setting, "Setting");
                return row("message", setting + " removed");
            }
            break;
        }
        throw new Failure("failed", "Unknown command " + command + " " + args.getOrDefault("op", ""), null);
    }

    /**
     * Rows (component, name, value) computed from what the instance holds, narrowed to the
     * components that the filter arguments name.
     */
    private static List<Map<String, Object>> metrics(Instance inst, Map<String, String> args) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String cluster = "cluster:" + inst.instanceName;
        rows.add(row("component", cluster, "name", "applications", "value", inst.apps.size()));
        rows.add(row("component", cluster, "name", "runningApplications", "value",
                inst.apps.values().stream().filter(app -> app.state.equals("RUNNING")).count()));
        rows.add(row("component", cluster, "name", "libraries", "value", inst.libraries.size()));
        rows.add(row("component", cluster, "name", "jobs", "value", JOBS.stream().filter(job -> job.instance == inst).count()));
        rows.add(row("component", cluster, "name", "failedJobs", "value",
                JOBS.stream().filter(job -> job.instance == inst && job.status.equals("FAILED")).count()));
        rows.add(row("component", cluster, "name", "archiveBytes", "value", inst.apps.values().stream().mapToLong(app -> app.archive.length).sum()
                + inst.libraries.stream().mapToLong(lib -> lib.archive.length).sum()));
        rows.add(row("component", cluster, "name", "fileBytes", "value", inst.files.values().stream().mapToLong(file -> file.length).sum()));
        rows.add(row("component", "server:" + inst.instanceName + "_server_1", "name", "state", "value", inst.state));
        rows.add(row("component", "workmanager:default", "name", "runningJobs", "value",
                JOBS.stream().filter(job -> job.instance == inst && job.status.equals("RUNNING")).count()));
        for (App app : inst.apps.values()) {
            rows.add(row("component", "application:" + app.applicationName, "name", "state", "value", app.state));
            rows.add(row("component", "application:" + app.applicationName, "name", "archiveSize", "value", app.archive.length));
            for (String url : app.applicationUrls) {
                rows.add(row("component", "application:" + app.applicationName + "/" + url.replaceAll(".*/", ""), "name", "url", "value", url));
            }
        }
        for (Map<String, Object> association : inst.dbAssociations) {
            rows.add(row("component", "datasource:" + association.get("targetInstanceName"), "name", "serviceInstance", "value", inst.instanceName));
        }
        rows.removeIf(row -> {
            String component = (String) row.get("component");
            for (String kind : List.of("application", "moduleuri", "server", "cluster", "datasource", "workmanager")) {
                String value = args.get(kind);
                if (value != null && !(kind.equals("application") ? component.matches("application:" + Pattern.quote(value) + "(/.*)?")
                        : kind.equals("moduleuri") ? component.matches("application:.*/" + Pattern.quote(value))
                        : component.equals(kind + ":" + value))) {
                    return true;
                }
            }
            return false;
        });
        return rows;
    }

    private static Job submit(Instance inst, String operation, String target, Map<String, String> args, Work work) {
        for (Job job : JOBS) {
            if (job.instance == inst && job.status.equals("RUNNING")) {
                throw new Failure("busy", "Job " + job.jobId + " is still running on " + inst.instanceName, job);
            }
        }
        Job job = new Job();
        job.operation = operation;
        job.target = target;
        job.instance = inst;
        job.application = args.getOrDefault("application", "-");
        job.work = work;
        job.log("submitted", operation + " of " + target + " submitted");
        JOBS.add(job);
        return job;
    }

    private static Job job(String id) {
        for (Job job : JOBS) {
            if (job.jobId.equals(id)) {
                return job;
            }
        }
        throw new Failure("unknown", "Job " + id + " does not exist", null);
    }

    /**
     * The type is applicationtype, else the archive's extension. A war gets one URL; an ear one per
     * web module (.war entry).
     */
    private static void deploy(Instance inst, App app, Map<String, String> args, byte[] data) throws Exception {
        app.applicationType = args.getOrDefault("applicationtype", args.get("path").replaceAll(".*\\.", ""));
        String base = "http://" + inst.instanceName + "." + SETTINGS.getProperty("identitydomain") + ".invalid/";
        app.applicationUrls = new ArrayList<>();
        for (String entry : entries(data)) {
            if (app.applicationType.equals("ear") && entry.endsWith(".war")) {
                app.applicationUrls.add(base + entry.replaceAll(".*/|\\.war$", ""));
            }
        }
        if (!app.applicationType.equals("ear")) {
            app.applicationUrls.add(base + app.applicationName);
        }
        app.archive = data;
    }

    private static List<String> entries(byte[] data) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        if (names.isEmpty()) {
            throw new Exception("the archive is not a zip file");
        }
        return names;
    }

    private static <T> T find(Map<String, T> map, String name, String what) {
        T found = map.get(name);
        if (found == null) {
            throw new Failure("unknown", what + " " + name + " does not exist", null);
        }
        return found;
    }

    private static Map<String, Object> row(Object... namesAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    private static <T> T remove(Map<String, T> map, String name, String what) {
        find(map, name, what);
        return map.remove(name);
    }

    private static void record(Instance inst, String level, String application, String message) {
        inst.records.add(row("time", Instant.now().toString(), "level", level, "application", application, "message", message));
    }

    public static HttpServer start(int port, String keystore, String password) throws Exception {
        HttpServer server;
        if (keystore == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } else {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                store.load(in, password.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            server = https;
        }
        server.createContext("/", exchange -> {
            Map<String, String> args = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] parts = pair.split("=", 2);
                args.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Basic ")) {
                String[] user = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
                args.put("user", user[0]);
                args.put("password", user[1]);
            }
            String path = exchange.getRequestURI().getPath();
            String text = new StandIn().call(path.substring(path.lastIndexOf('/') + 1), args, exchange.getRequestBody().readAllBytes());
            byte[] reply = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(text.startsWith("{\"error\"") ? 400 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 1) {
            jobMillis = Long.parseLong(args[1]);
        }
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
        System.out.println("Stand-in service listening on port " + server.getAddress().getPort());
    }
}
