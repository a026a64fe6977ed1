/*
 * Stand-in for the band maker's FOTA server (firmware over the air): check.php and
 * download_request.php on the hosts of FotaUtil.FOTA_SERVERS, and the download server the package
 * files come from, as FotaCheckService and the download engine (fota/downloadengine) use them; the
 * protocol is the one in fota/utils/ResponseParser's javadoc. For tests and manual runs only.
 *
 * It serves HTTPS with the certificate in stubs/fota-server.p12 (password "standin"; CN
 * fota-master.example, SAN fota-master.example, fota-slave.example, play.google.com, localhost,
 * 127.0.0.1), issued by the CA that the app ships as src/main/assets/ca.pem (both made with
 * openssl; the CA's key is not kept). Other pages the app asks for over HTTPS are served on the
 * same listener by their path (serve; StoreStandIn). It is reached as an HTTPS proxy, with the URLs
 * in the code unchanged: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=N. Its one port on
 * 127.0.0.1 answers CONNECT for any host and then speaks TLS itself (a client that starts TLS at
 * once, without CONNECT, is served as well). The download threads trust the JVM's default trust
 * store, not the asset, so they need -Djavax.net.ssl.trustStore=stubs/fota-server.p12
 * -Djavax.net.ssl.trustStorePassword=standin too (the store holds the CA as a trusted entry).
 *
 * Packages come from the folder it is given: FOLDER/CUREF/TV/ holds the files of the package that
 * brings a band of reference CUREF to version TV (for the app, TV has three characters and one of
 * the files is named "...V" + one letter + TV + ".img"). check.php offers the newest TV of the
 * band's reference that is newer than its fv (without their dots, a longer version is newer, equal
 * lengths compare character by character), with each file's size and SHA-1 read from the file at
 * that moment, or answers 204. The firmware id is CUREF/TV. download_request.php answers the
 * download URLs of the package's files when vk is right (else 403), and the files are served from
 * /download/CUREF/TV/NAME on the host asked for, whole (200) or by "Range: bytes=a-b" (206; 416
 * out of range).
 */
package com.cyrero.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FotaStandIn {

    public static final File KEY_STORE = new File("stubs/fota-server.p12");
    public static final String KEY_STORE_PASSWORD = "standin";

    /** The app's FotaUtil.appendTail(): joined to the cltp value when vk is computed. */
    private static final String VK_TAIL = "YOUR_FOTA_VK_KEY";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final int TLS_HANDSHAKE = 0x16;

    /**
     * Versions compare without their dots ("0.5.7" as "057"): a longer one is newer, ones of one
     * length compare character by character.
     */
    private static final Comparator<String> VERSIONS = Comparator.comparing((String v) -> v.replace(".", ""),
            Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));

    private final File folder;
    private final HttpsServer https;
    private final ServerSocket front;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    private FotaStandIn(File folder, HttpsServer https, ServerSocket front) {
        this.folder = folder;
        this.https = https;
        this.front = front;
    }

    /** Serves the packages of the folder on a free port. */
    public static FotaStandIn start(File folder) throws IOException {
        return start(folder, 0);
    }

    public static FotaStandIn start(File folder, int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        FotaStandIn standIn = new FotaStandIn(folder, https, new ServerSocket(port, 50, loopback));
        https.createContext("/", standIn::handle);
        https.setExecutor(standIn.executor);
        https.start();
        standIn.executor.execute(standIn::accept);
        return standIn;
    }

    public int port() {
        return front.getLocalPort();
    }

    /** Serves the requests whose path starts with this one with that handler, for any host asked. */
    public void serve(String path, HttpHandler handler) {
        https.createContext(path, handler);
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket socket : sockets) {
            close(socket);
        }
        https.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: the packages folder, and the port (8091 when not given). */
    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.out.println("arguments: PACKAGES_FOLDER [PORT]");
            return;
        }
        File folder = new File(args[0]);
        FotaStandIn standIn = start(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8091);
        System.out.println("FOTA stand-in on 127.0.0.1:" + standIn.port() + " (HTTPS proxy), packages from "
                + folder.getAbsolutePath());
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEY_STORE_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEY_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot use " + KEY_STORE, e);
        }
    }

    // ---- the proxy side: CONNECT, then the bytes go to the HTTPS server ----

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                sockets.add(client);
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try {
            PushbackInputStream in = new PushbackInputStream(client.getInputStream(), 1);
            int first = in.read();
            if (first < 0) {
                close(client);
                return;
            }
            in.unread(first);
            if (first != TLS_HANDSHAKE) {
                String head = readHead(in);
                if (!head.startsWith("CONNECT ")) {
                    client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    close(client);
                    return;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                client.getOutputStream().flush();
            }
            Socket server = new Socket(InetAddress.getByName("127.0.0.1"), https.getAddress().getPort());
            sockets.add(server);
            InputStream fromClient = in;
            executor.execute(() -> pipe(fromClient, server, client));
            pipe(server.getInputStream(), client, server);
        } catch (IOException e) {
            close(client);
        }
    }

    /** The request line and headers, up to the empty line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            int n = bytes.length;
            if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
                break;
            }
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private void pipe(InputStream in, Socket to, Socket from) {
        byte[] buffer = new byte[16 * 1024];
        try {
            OutputStream out = to.getOutputStream();
            int count;
            while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        } finally {
            close(to);
            close(from);
        }
    }

    private void close(Socket socket) {
        sockets.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
            // closed already
        }
    }

    // ---- the HTTPS side ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/check.php") && ex.getRequestMethod().equals("GET")) {
                check(ex, form(ex.getRequestURI().getRawQuery()));
            } else if (path.equals("/download_request.php") && ex.getRequestMethod().equals("POST")) {
                downloadRequest(ex, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
            } else {
                send(ex, 404, null);
            }
        } finally {
            ex.close();
        }
    }

    /** GET check.php: the newest package for the band's reference if newer than its version, else 204. */
    private void check(HttpExchange ex, Map<String, String> params) throws IOException {
        String curef = params.getOrDefault("curef", "");
        String fv = params.getOrDefault("fv", "");
        String tv = newestVersion(curef);
        if (tv == null || VERSIONS.compare(tv, fv) <= 0) {
            send(ex, 204, null);
            return;
        }
        JsonArray files = new JsonArray();
        for (File file : packageFiles(curef, tv)) {
            JsonObject item = new JsonObject();
            item.addProperty("name", file.getName());
            item.addProperty("size", file.length());
            item.addProperty("checksum", sha1(Files.readAllBytes(file.toPath())));
            files.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("fv", fv);
        reply.addProperty("tv", tv);
        reply.addProperty("fw_id", curef + "/" + tv);
        reply.add("files", files);
        send(ex, 200, reply);
    }

    /** POST download_request.php: the URLs of the package's files, when vk is right. */
    private void downloadRequest(HttpExchange ex, Map<String, String> params) throws IOException {
        String curef = params.getOrDefault("curef", "");
        String tv = params.getOrDefault("tv", "");
        String fwId = params.getOrDefault("fw_id", "");
        List<File> files = packageFiles(curef, tv);
        if (!expectedVk(params).equals(stripZeros(params.getOrDefault("vk", "")))) {
            send(ex, 403, null);
            return;
        }
        if (files.isEmpty() || !fwId.equals(curef + "/" + tv)) {
            send(ex, 404, null);
            return;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        JsonArray replyFiles = new JsonArray();
        for (File file : files) {
            JsonArray urls = new JsonArray();
            urls.add("https://" + host + "/download/" + encode(curef) + "/" + encode(tv) + "/" + encode(file.getName()));
            JsonObject item = new JsonObject();
            item.addProperty("name", file.getName());
            item.add("urls", urls);
            replyFiles.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("files", replyFiles);
        send(ex, 200, reply);
    }

    /** vk as the app makes it: SHA-1 of the encoded parameters, the tail joined to cltp. */
    private static String expectedVk(Map<String, String> params) {
        String[] names = {"id", "salt", "curef", "fv", "tv", "type", "fw_id", "mode", "cltp"};
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            String value = params.getOrDefault(name, "") + (name.equals("cltp") ? VK_TAIL : "");
            text.append(text.length() == 0 ? "" : "&").append(name).append('=').append(encode(value));
        }
        return stripZeros(sha1(text.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** GET or HEAD /download/CUREF/TV/NAME, whole or one range. */
    private void download(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        File file = null;
        if (parts.length == 3) {
            String name = decode(parts[2]);
            for (File candidate : packageFiles(decode(parts[0]), decode(parts[1]))) {
                if (candidate.getName().equals(name)) {
                    file = candidate;
                }
            }
        }
        if (file == null) {
            send(ex, 404, null);
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches() || Long.parseLong(m.group(1)) >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, null);
                return;
            }
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Long.parseLong(m.group(2)));
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long count = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[16 * 1024];
            while (count > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
        }
    }

    // ---- the packages folder ----

    /** The newest version with a package for this reference, or null. */
    private String newestVersion(String curef) {
        String newest = null;
        for (File dir : list(referenceFolder(curef))) {
            if (dir.isDirectory() && !packageFiles(curef, dir.getName()).isEmpty()
                    && (newest == null || VERSIONS.compare(dir.getName(), newest) > 0)) {
                newest = dir.getName();
            }
        }
        return newest;
    }

    /** The plain files of FOLDER/CUREF/TV by name; none for names that would leave the folder. */
    private List<File> packageFiles(String curef, String tv) {
        List<File> files = new ArrayList<>();
        File reference = referenceFolder(curef);
        if (reference != null && isName(tv)) {
            for (File file : list(new File(reference, tv))) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        files.sort(Comparator.comparing(File::getName));
        return files;
    }

    private File referenceFolder(String curef) {
        return isName(curef) ? new File(folder, curef) : null;
    }

    private static boolean isName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..") && !name.contains("/") && !name.contains("\\");
    }

    private static List<File> list(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }

    // ---- helpers ----

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** Lower-case hex, all 40 digits. */
    private static String sha1(byte[] data) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String stripZeros(String hex) {
        String text = hex.trim().toLowerCase();
        while (text.startsWith("0")) {
            text = text.substring(1);
        }
        return text;
    }

    private static void send(HttpExchange ex, int code, JsonObject reply) throws IOException {
        if (reply == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
