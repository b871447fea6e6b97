// Stand-in for the app's server (it can't be had here): a small HTTPS server on this machine that speaks the
// protocol the app's code reads and sends. JDK only; raw sockets keep the header name `rendom` as written.
// Settings (system properties for main, a Properties for tests), with defaults: port, state (the file its state
// is kept in), keystore, password, key, iv, version, target.1/2/3 (impression, click, install), price.1/2/3,
// timer (click delay ms), timer1 (countdown ms), banner, banner2, banner3, interstitial.
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class AppServer {
    static final String[] KINDS = {"", "impression", "click", "installed"};
    final Properties settings;
    final Properties state = new Properties();
    // the tokens this process issued, good once each, whichever server instance answers
    static final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    final SecureRandom random = new SecureRandom();
    SSLServerSocket serverSocket;

    public AppServer(Properties settings) {
        this.settings = settings;
    }

    String setting(String name, String def) {
        return settings.getProperty(name, def);
    }

    public static void main(String[] args) throws Exception {
        new AppServer(System.getProperties()).start();
        System.out.println("server listening on port " + System.getProperty("port", "8443"));
        Thread.currentThread().join();
    }

    public void start() throws Exception {
        File file = stateFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                state.load(in);
            }
        }
        char[] password = setting("password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(setting("keystore", "stubs/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        serverSocket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(
                Integer.parseInt(setting("port", "8443")), 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Map<String, String> params = new HashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String path = requestLine[1].substring(requestLine[1].lastIndexOf('/') + 1);
            String[] answer = handle(path, headers.get("rendom"), params);
            byte[] out = answer[1].getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=UTF-8\r\nrendom: " + answer[0]
                    + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') line.write(c);
        return line.toString("UTF-8");
    }

    // answers {fresh token, JSON body}
    synchronized String[] handle(String path, String token, Map<String, String> p) throws Exception {
        String fresh = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.add(fresh);
        if (token != null && !tokens.remove(token)) return new String[]{fresh, "{\"status\":\"9\"}"};
        String body = answer(path, p);
        saveState();
        return new String[]{fresh, body};
    }

    String answer(String path, Map<String, String> p) throws Exception {
        if (path.equals("referral")) return status(findBy("code", p.get("referral")) != null ? "1" : "0");
        if (path.equals("register")) return register(p);
        if (path.equals("version"))
            return status(compareVersions(p.getOrDefault("version", ""), setting("version", "1.0")) >= 0 ? "1" : "0");
        String user = p.get("user_id");
        if (user == null || !state.containsKey("u." + user + ".unique")
                || !state.getProperty("u." + user + ".unique").equals(p.get("unique_id"))) {
            return "{\"status\":\"0\",\"message\":\"Unknown user\"}";
        }
        String today = "u." + user + "." + LocalDate.now() + ".";
        switch (path) {
            case "ads":
                return "{\"status\":\"1\",\"ads\":{\"banner\":" + e(setting("banner", "banner-unit-1"))
                        + ",\"banner2\":" + e(setting("banner2", "banner-unit-2")) + ",\"banner3\":"
                        + e(setting("banner3", "banner-unit-3")) + ",\"interstrial\":"
                        + e(setting("interstitial", "interstitial-unit-1")) + "}}";
            case "task_status":
                StringBuilder task = new StringBuilder(), completed = new StringBuilder(), prices = new StringBuilder();
                int current = 0;
                for (int kind = 1; kind <= 3; kind++) {
                    int target = Integer.parseInt(target(kind));
                    int done = Integer.parseInt(state.getProperty(today + kind, "0"));
                    if (current == 0 && done < target) current = kind;
                    String sep = kind > 1 ? "," : "";
                    task.append(sep).append('"').append(KINDS[kind]).append("\":").append(e(target + ""));
                    completed.append(sep).append('"').append(KINDS[kind]).append("\":").append(e(done + ""));
                    prices.append(sep).append('"').append(KINDS[kind].replace("installed", "install"))
                            .append("_earn\":").append(e(price(kind)));
                }
                return "{\"status\":\"1\",\"task\":{" + task + "},\"completed\":{" + completed + "},\"timer\":"
                        + e(setting("timer", "60000")) + ",\"timer1\":" + e(setting("timer1", "30000"))
                        + ",\"currunt_task\":" + e(current + "") + ",\"earning_price\":{" + prices + "}}";
            case "balance":
                return "{\"status\":\"1\",\"balance\":{\"total\":" + e(balance(user).toPlainString()) + "}}";
            case "task_submit":
                String kind = p.getOrDefault("task", "");
                if (!kind.matches("[123]")) return status("0");
                if (!(kind.equals("3") && "0".equals(p.get("dump")))) {
                    state.setProperty(today + kind, (Integer.parseInt(state.getProperty(today + kind, "0")) + 1) + "");
                    add(user, "earned", new BigDecimal(price(Integer.parseInt(kind))));
                }
                return status("1");
            case "redeem":
                BigDecimal amount;
                try {
                    amount = new BigDecimal(p.getOrDefault("amount", ""));
                } catch (NumberFormatException ex) {
                    return "{\"status\":\"0\",\"message\":\"Enter Valid Amount\"}";
                }
                if (amount.signum() <= 0) return "{\"status\":\"0\",\"message\":\"Enter Valid Amount\"}";
                if (amount.compareTo(balance(user)) > 0) return "{\"status\":\"0\",\"message\":\"Insufficient Balance\"}";
                add(user, "redeemed", amount);
                return "{\"status\":\"1\",\"message\":\"Redeem request of " + amount.toPlainString() + " accepted\"}";
            case "token":
                state.setProperty("u." + user + ".token", p.getOrDefault("token", ""));
                return status("1");
            default:
                return status("0");
        }
    }

    String register(Map<String, String> p) throws Exception {
        String mobile = p.getOrDefault("mobile", "").trim();
        if (mobile.isEmpty()) return "{\"status\":\"0\",\"message\":\"Please Enter Mobile No\"}";
        String user = findBy("mobile", mobile);
        String message = "Welcome back";
        if (user == null) {
            user = (Integer.parseInt(state.getProperty("users", "0")) + 1) + "";
            state.setProperty("users", user);
            String code;
            do {
                code = Long.toString(Math.abs(random.nextLong()) % 2176782336L + 2176782336L, 36).toUpperCase();
            } while (findBy("code", code) != null);
            String[][] values = {{"mobile", mobile}, {"name", p.getOrDefault("uname", "")},
                    {"unique", Long.toHexString(random.nextLong())}, {"code", code},
                    {"referral", p.getOrDefault("referral", "")}, {"token", p.getOrDefault("token", "")},
                    {"imei", p.getOrDefault("imei", "")}, {"imei1", p.getOrDefault("imei1", "")},
                    {"app_id", p.getOrDefault("app_id", "")}};
            for (String[] v : values) state.setProperty("u." + user + "." + v[0], v[1]);
            message = "Registered Successfully";
        }
        String u = "u." + user + ".";
        return "{\"status\":\"1\",\"message\":\"" + message + "\",\"user_data\":{\"user_id\":" + e(user)
                + ",\"unique_id\":" + e(state.getProperty(u + "unique")) + ",\"mobile\":" + e(mobile)
                + ",\"username\":" + e(state.getProperty(u + "name")) + ",\"referral\":"
                + e(state.getProperty(u + "referral")) + ",\"refferal_key\":" + e(state.getProperty(u + "code")) + "}}";
    }

    String findBy(String field, String value) {
        if (value == null) return null;
        for (int i = 1; i <= Integer.parseInt(state.getProperty("users", "0")); i++) {
            if (value.equals(state.getProperty("u." + i + "." + field))) return i + "";
        }
        return null;
    }

    String target(int kind) {
        return setting("target." + kind, kind == 3 ? "1" : "2");
    }

    String price(int kind) {
        return setting("price." + kind, kind == 1 ? "1" : kind == 2 ? "2" : "5");
    }

    BigDecimal balance(String user) {
        return new BigDecimal(state.getProperty("u." + user + ".earned", "0"))
                .subtract(new BigDecimal(state.getProperty("u." + user + ".redeemed", "0")));
    }

    void add(String user, String field, BigDecimal amount) {
        String key = "u." + user + "." + field;
        state.setProperty(key, new BigDecimal(state.getProperty(key, "0")).add(amount).toPlainString());
    }

    File stateFile() {
        return new File(setting("state", "target/server-state.properties"));
    }

    void saveState() throws IOException {
        File file = stateFile();
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        File written = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(written)) {
            state.store(out, "stand-in server state");
        }
        Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static String status(String status) {
        return "{\"status\":\"" + status + "\"}";
    }

    // AES/CBC, no padding, the text padded with zero bytes to 16, as lower-case hex
    public String e(String text) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        plain = Arrays.copyOf(plain, Math.max(16, (plain.length + 15) / 16 * 16));
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(setting("key", "q7Lm2Xc9Rt4Vb8Nz").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(setting("iv", "h3Kp6Wd1Fy5Js0Ga").getBytes(StandardCharsets.UTF_8)));
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : cipher.doFinal(plain)) hex.append(String.format("%02x", b));
        return hex.append('"').toString();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int n = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (m != n) return Integer.compare(m, n);
        }
        return 0;
    }
}
