// Stand-in for the app's web server (SWServerManager's /mobap/... endpoints) on a loopback port.
// Answers from the tokens it issued, stubs/host/devices.txt (mac,code,userId[,state]) and
// stubs/host/accounts.txt (userName,password,userId). Subscriptions answer unpaid unless a test fills m_u_subscriptions.
// Speaks HTTPS only, as the app does, with a self-signed key for this machine that the JDK's keytool
// makes once under target/ and that this JVM is then told to trust (see tls()).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class WebServerStub {

    /** userId -> {SUB_STATUS, SUB_NAME}; empty means unpaid. Only tests put into it. */
    public final Map<Integer, String[]> m_u_subscriptions = new ConcurrentHashMap<>();
    /** Uploaded events by id (macId|eventType|localDateGmt), as the app sent them. */
    public final Map<String, JSONObject> m_u_events = Collections.synchronizedMap(new LinkedHashMap<>());

    // Static: the app keeps its token for the whole process, across restarts of the stand-in.
    private static final Set<String> m_u_tokens = ConcurrentHashMap.newKeySet();
    private final List<String[]> m_u_devices;
    private final List<String[]> m_u_accounts;
    private static final String KEY_STORE = "target/stub-tls.p12";
    private static final String KEY_STORE_PASSWORD = "stub-tls";
    private final HttpsServer m_u_server;

    private WebServerStub(int port) throws IOException {
        m_u_devices = readData("stubs/host/devices.txt");
        m_u_accounts = readData("stubs/host/accounts.txt");
        m_u_server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_u_server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        m_u_server.createContext("/mobap/", this::handle);
    }

    public static WebServerStub start(int port) throws IOException {
        WebServerStub stub = new WebServerStub(port);
        stub.m_u_server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        WebServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("WebServerStub listening on 127.0.0.1:" + stub.getPort());
    }

    public int getPort() {
        return m_u_server.getAddress().getPort();
    }

    public void stop() {
        m_u_server.stop(0);
    }

    /** Makes the key once, has this JVM trust it from now on, and returns the server's TLS context. */
    public static synchronized SSLContext tls() {
        File store = new File(KEY_STORE);
        try {
            if (!store.exists()) {
                store.getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1",
                        "-validity", "3650", "-storetype", "PKCS12", "-keystore", KEY_STORE, "-storepass", KEY_STORE_PASSWORD)
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IllegalStateException("keytool could not make " + KEY_STORE);
                }
            }
            System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", KEY_STORE_PASSWORD);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, KEY_STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEY_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String[]> readData(String path) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(path))) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.trim().split(","));
            }
        }
        return rows;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> output = new HashMap<>();
        String error;
        try {
            JSONObject req = "POST".equals(ex.getRequestMethod())
                    ? (JSONObject) JSONValue.parseWithException(
                            new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    : new JSONObject();
            if (path.equals("/mobap/generate/token")) {
                error = token(req, output);
            } else if (path.equals("/mobap/get/userid")) {
                error = userId(req, output);
            } else if (path.startsWith("/mobap/validate/subs/")) {
                error = subscription(path.substring(21).split("/"), result, output);
            } else if (path.equals("/mobap/pw/login")) {
                error = login(req, output);
            } else if (path.equals("/mobap/create/event")) {
                error = event(req);
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (Exception e) {
            error = "Bad request: " + e;
        }
        result.put("status", error == null ? 0 : 1);
        result.putIfAbsent("message", error == null ? "Success" : error);
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", result);
        answer.put("output", output);
        byte[] body = JSONValue.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private String token(JSONObject req, Map<String, Object> output) {
        if (req.get("apiKey") == null || !"1.0".equals(req.get("apiVersion"))) {
            return "Invalid API key";
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        m_u_tokens.add(token);
        output.put("token", token);
        return null;
    }

    private String userId(JSONObject req, Map<String, Object> output) {
        if (!isIssued(req.get("token"))) {
            return "Invalid Token";
        }
        String[] device = device(String.valueOf(req.get("macId")));
        if (device == null || !device[1].equals(req.get("digCode"))) {
            return "Invalid activation code";
        }
        if (device.length > 3 && !device[3].equalsIgnoreCase("ACTIVE")) {
            return "Device is not in Active state!";
        }
        output.put("userId", Integer.parseInt(device[2]));
        return null;
    }

    private String subscription(String[] args, Map<String, Object> result, Map<String, Object> output) {
        if (args.length != 3 || !isIssued(args[0])) {
            return "Invalid Token";
        }
        String[] device = device(args[1]);
        if (device == null || !device[2].equals(args[2])) {
            return "Device is not registered to this user";
        }
        String[] sub = m_u_subscriptions.get(Integer.parseInt(args[2]));
        Map<String, Object> details = new HashMap<>();
        details.put("SUB_STATUS", sub == null ? "UNPAID" : sub[0]);
        details.put("SUB_NAME", sub == null ? "" : sub[1]);
        output.put("SUBSCRIPTION_DETAILS", details);
        if (sub == null) {
            result.put("message", "No paid subscription for this account.");
        } else if (!sub[0].matches("(?i)ACTIVE|TRIALING|PAYMENT_PAST_DUE")) {
            result.put("message", "The subscription is " + sub[0] + ".");
        }
        return null;
    }

    private String login(JSONObject req, Map<String, Object> output) {
        if (!isIssued(req.get("token"))) {
            return "Invalid Token";
        }
        for (String[] account : m_u_accounts) {
            if (account[0].equals(req.get("userName")) && account[1].equals(req.get("password"))) {
                output.put("USER_ID", Integer.parseInt(account[2]));
                return null;
            }
        }
        return "Invalid user name or password";
    }

    private String event(JSONObject req) {
        if (!isIssued(req.get("token"))) {
            return "Invalid Token";
        }
        String[] device = device(String.valueOf(req.get("macId")));
        if (device == null || !device[2].equals(String.valueOf(req.get("userId")))) {
            return "Device is not registered to this user";
        }
        m_u_events.putIfAbsent(req.get("macId") + "|" + req.get("eventType") + "|" + req.get("localDateGmt"), req);
        return null;
    }

    private boolean isIssued(Object token) {
        return token != null && m_u_tokens.contains(token);
    }

    private String[] device(String mac) {
        for (String[] device : m_u_devices) {
            if (device[0].equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }
}
