/*
 * Turns a parsed command line into one request and its JSON reply. args removes client-only
 * options so that only service arguments remain. send logs the request, sends it to a local
 * CloudProvider or over HTTP, parses the text and turns an error object into an exception. The
 * HTTP path builds a query from the arguments, picks a proxy, applies timeouts and, for HTTPS, the
 * trust settings from secure, then POSTs the upload as the body. Executors call args and then
 * send, or build their own argument map and pass it to send, as Shell does.
 */
package oracle.cloud.paas.client.cli;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import oracle.cloud.paas.exception.ServiceException;
import oracle.cloud.paas.exception.UnknownResourceException;
import oracle.cloudlogic.javaservice.common.clibase.CommandLine;
import oracle.cloudlogic.javaservice.common.clibase.CommandLineArg;
import oracle.cloudlogic.javaservice.common.clibase.util.NameValuePair;
import oracle.cloudlogic.javaservice.common.clibase.util.logger.Logger;

/**
 * Sends a command and its service-side arguments, with any upload, to the service at adminurl or,
 * with local="true", to the provider found by ServiceLoader, and reads the JSON reply.
 */
public class Connection {
    /**
     * One shared Gson that the executors use to map replies onto model classes; Gson instances are
     * thread-safe, so one instance serves every caller.
     */
    public static final Gson GSON = new Gson();
    /**
     * Names that configure the client itself or its output, which are never passed on. Names
     * missing from this list, such as user, password, identitydomain, datacenter, limit, path and
     * output, do pass through args.
     */
    private static final List<String> CLIENT_ARGS = Arrays.asList("adminurl", "local", "classpath", "debug", "help", "verbose",
            "timeout", "httpproxy", "nohttpproxy", "trustservercert", "ignorehostnameverification", "truststore",
            "truststorepassword", "certfiletype", "alias", "grid", "gridwidth", "groupby", "sorton", "descending");

    /**
     * Keeps each argument that has a non-null value and is not a client option. The LinkedHashMap
     * keeps the command line's own order, which later fixes the order of the query string.
     */
    public static Map<String, String> args(CommandLine cmd) {
        Map<String, String> args = new LinkedHashMap<String, String>();
        for (NameValuePair<String, CommandLineArg> pair : cmd.getArgs().getList()) {
            String value = pair.getValue().getOptionValue();
            if (value != null && !CLIENT_ARGS.contains(pair.getName())) {
                args.put(pair.getName(), value);
            }
        }
        return args;
    }

    /**
     * Sends the command to the local provider when local is true, otherwise over HTTP, and returns
     * the parsed reply. Any JSON object holding an "error" field becomes an exception instead of a
     * result, so callers only ever see successful replies.
     */
    public static JsonElement send(CommandLine cmd, Map<String, String> args, byte[] data) throws Exception {
        String command = cmd.getCliProvider().getName();
        if (cmd.getValueAsBoolean("verbose")) {
            // The masking works on a copy, so the real password still reaches the request. replace
            // only changes keys already present, so no masked keys are added.
            Map<String, String> shown = new LinkedHashMap<String, String>(args);
            shown.replace("password", "********");
            shown.replace("keypassword", "********");
            Logger.getDEFAULT().printlnInfo("Request: " + command + " " + shown + (data == null ? "" : " with " + data.length + " bytes"));
        }
        String text = cmd.getValueAsBoolean("local") ? local(cmd).call(command, args, data) : http(cmd, command, args, data);
        // The raw text is logged before parsing, so a body that is not valid JSON is still visible
        // when parseString throws.
        Logger.getDEFAULT().printlnDebug("Reply: " + text);
        JsonElement reply = JsonParser.parseString(text);
        if (reply.isJsonObject() && reply.getAsJsonObject().has("error")) {
            JsonObject error = reply.getAsJsonObject();
            String message = error.get("error").getAsString();
            // A kind of "unknown" selects UnknownResourceException. Any other kind gives a plain
            // ServiceException, and so does a missing kind, because Gson maps a null element to
            // null. Both exceptions carry the whole error object, which JobProvider reads.
            throw "unknown".equals(GSON.fromJson(error.get("kind"), String.class))
                    ? new UnknownResourceException(message, error) : new ServiceException(message, error);
        }
        return reply;
    }

    /**
     * Builds a class loader over the classpath argument, split on the platform path separator,
     * with the context loader as its parent. It then returns the first CloudProvider that
     * ServiceLoader finds. Without classpath, the context loader is searched alone.
     */
    private static CloudProvider local(CommandLine cmd) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        String classpath = cmd.getArgValue("classpath");
        if (classpath != null) {
            List<URL> urls = new ArrayList<URL>();
            for (String entry : classpath.split(File.pathSeparator)) {
                urls.add(new File(entry).toURI().toURL());
            }
            loader = new URLClassLoader(urls.toArray(new URL[0]), loader);
        }
        // Only the first provider found is used, because the loop returns on its first pass.
        for (CloudProvider provider : ServiceLoader.load(CloudProvider.class, loader)) {
            return provider;
        }
        throw new Exception("local is true, but no " + CloudProvider.class.getName() + " is found on the classpath");
    }

    /**
     * Every argument except password becomes a URL-encoded query parameter. The password travels
     * only in the Basic Authorization header.
     */
    private static String http(CommandLine cmd, String command, Map<String, String> args, byte[] data) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> arg : args.entrySet()) {
            if (!arg.getKey().equals("password")) {
                query.append(query.length() == 0 ? "?" : "&").append(arg.getKey()).append('=')
                        .append(URLEncoder.encode(arg.getValue(), "UTF-8"));
            }
        }
        // Trailing slashes on adminurl are stripped, so exactly one "/" separates it from the
        // command. For example, "base//" with install and serviceinstance=a gives
        // "base/install?serviceinstance=a".
        URL url = new URL(cmd.getArgValue("adminurl").replaceAll("/+$", "") + "/" + command + query);
        String proxy = cmd.getArgValue("httpproxy");
        // nohttpproxy takes precedence over httpproxy. httpproxy must be host:port and is split at
        // its last colon, so "proxyhost:3128" gives host "proxyhost" and port 3128. With neither
        // option set, the JVM's default proxy selection applies.
        HttpURLConnection con = (HttpURLConnection) (cmd.getValueAsBoolean("nohttpproxy") ? url.openConnection(Proxy.NO_PROXY)
                : proxy != null ? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        proxy.substring(0, proxy.lastIndexOf(':')), Integer.parseInt(proxy.substring(proxy.lastIndexOf(':') + 1)))))
                : url.openConnection());
        String timeout = cmd.getArgValue("timeout");
        if (timeout != null) {
            // timeout is given in seconds and applies to connecting and reading alike; a value of
            // 30 gives 30000 ms for each.
            con.setConnectTimeout(Integer.parseInt(timeout) * 1000);
            con.setReadTimeout(Integer.parseInt(timeout) * 1000);
        }
        if (con instanceof HttpsURLConnection) {
            secure(cmd, (HttpsURLConnection) con);
        }
        // The Basic credentials are "user:password", encoded as UTF-8 bytes and then as Base64.
        String user = args.get("user") + ":" + args.get("password");
        con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        // The output stream is opened and closed even when there is no upload, so the POST goes
        // out with an empty body.
        try (OutputStream out = con.getOutputStream()) {
            if (data != null) {
                out.write(data);
            }
        }
        // A status of 400 or above reads the error stream instead of getInputStream, which would
        // throw. This lets the service's JSON error body reach send, which turns it into an
        // exception.
        try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * trustservercert trusts any certificate; otherwise a truststore, or only its entry alias,
     * replaces the JVM's trusted certificates.
     */
    private static void secure(CommandLine cmd, HttpsURLConnection con) throws Exception {
        // A null value keeps the connection's default socket factory; only trustservercert or a
        // truststore replaces it.
        TrustManager[] trust = null;
        String truststore = cmd.getArgValue("truststore");
        if (cmd.getValueAsBoolean("trustservercert")) {
            trust = new TrustManager[] { new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            } };
        } else if (truststore != null) {
            String type = cmd.getArgValue("certfiletype");
            String password = cmd.getArgValue("truststorepassword");
            // certfiletype defaults to JKS. A missing truststorepassword loads the store with a
            // null password.
            KeyStore store = KeyStore.getInstance(type == null ? "JKS" : type);
            try (InputStream in = new FileInputStream(truststore)) {
                store.load(in, password == null ? null : password.toCharArray());
            }
            String alias = cmd.getArgValue("alias");
            if (alias != null) {
                // With an alias, that one certificate is copied into a new empty store of the
                // default type, so it alone is trusted out of the whole truststore.
                KeyStore entry = KeyStore.getInstance(KeyStore.getDefaultType());
                entry.load(null, null);
                entry.setCertificateEntry(alias, store.getCertificate(alias));
                store = entry;
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(store);
            trust = factory.getTrustManagers();
        }
        if (trust != null) {
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; the null random
            // source leaves the choice to the JVM default.
            context.init(null, trust, null);
            con.setSSLSocketFactory(context.getSocketFactory());
        }
        // Host name checking is switched off independently of which trust choice was made above.
        if (cmd.getValueAsBoolean("ignorehostnameverification")) {
            con.setHostnameVerifier((host, session) -> true);
        }
    }
}
