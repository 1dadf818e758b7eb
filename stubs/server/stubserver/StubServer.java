// Replacement for the app's placeholder hosts (chat.example, service.example, blogsite.example, ...),
// for tests and local runs. One JDK-only server (com.sun.net.httpserver) answers http on port 80 and
// https on port 443 for every host; it keeps users, sessions, posts, friendships, invites, private
// messages, blocks, profiles and photos in memory and computes each reply from that state. Blog and
// quiz texts come from stubs/server/content.txt. Not part of the app.
//
// Run alone (as root, for ports 80/443): java stubs/server/stubserver/StubServer.java
// System properties: stub.ip (listen address, default 127.0.0.1), stub.dir (key folder, default target/stub-server), stub.content, stub.http.port,
// stub.https.port; the host list is read from jdk.net.hosts.file (default stubs/hosts).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer implements HttpHandler {

    static final String PASS = "changeit";
    static final int PAGE = 30;              // rows in a first page or an older page
    static final int MAX_NEWER = 100;        // rows at most when asking for posts above a cid
    static final long ONLINE_SECONDS = 600;  // seen within 10 minutes counts as online

    static final class User {
        final String uid;
        String nick = "", status = "", location = "", age = "", about = "", photos = "", lang = "en";
        long lastSeen;
        User(String uid) { this.uid = uid; }
    }

    static final class Post {
        int cid, tid;
        String uid, nick, topic, text, lang, chan, photo;
        long time;
        boolean feed; // friends feed post (ac=16) rather than a chat post (ac=3/4)
    }

    static final class Msg {
        int id;
        String from, to, text;
        long time;
        boolean deletedByFrom, deletedByTo;
    }

    static final class Invite {
        int id;
        String from, to;
        long time;
    }

    // ---- state -------------------------------------------------------------------------------
    final Map<String, User> users = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();     // sid -> uid
    final List<Post> posts = new ArrayList<>();                // ascending cid
    final List<Msg> messages = new ArrayList<>();              // ascending id
    final List<Invite> invites = new ArrayList<>();
    final Set<String> friends = new HashSet<>();              // pairKey(a, b)
    final Set<String> blocks = new HashSet<>();               // blocker + "|" + blocked
    final Map<String, byte[]> thumbs = new HashMap<>();       // uid -> jpeg
    final Map<String, byte[]> chatPhotos = new HashMap<>();   // uid_photoId -> jpeg
    final List<String> logs = new ArrayList<>();
    final Map<String, Map<Integer, String[]>> blogs = new HashMap<>();   // lang -> num -> fields
    final Map<String, List<List<String[]>>> quizzes = new HashMap<>();   // lang -> quizzes -> rows
    int nextCid = 1, nextMsg = 1, nextInvite = 1;
    final SecureRandom random = new SecureRandom();

    HttpServer http;
    HttpsServer https;
    private static StubServer running;
    private static boolean tried;

    // ---- start / stop ------------------------------------------------------------------------

    /** Starts the server once per JVM; returns null when it could not (for example, ports taken). */
    public static synchronized StubServer startOnce() {
        if (!tried) {
            tried = true;
            try {
                StubServer s = new StubServer();
                s.start();
                running = s;
            } catch (BindException e) {
                System.err.println("StubServer: port in use, assuming another instance serves: " + e.getMessage());
            } catch (Exception e) {
                System.err.println("StubServer: could not start: " + e);
                e.printStackTrace();
            }
        }
        return running;
    }

    /** The log.php uploads received so far: its reply shows the app nothing, so tests read them here. */
    public static List<String> logs() {
        StubServer s = running;
        if (s == null) return List.of();
        synchronized (s) {
            return new ArrayList<>(s.logs);
        }
    }

    public static void main(String[] args) {
        StubServer s = startOnce();
        if (s == null) {
            System.exit(1);
        }
        System.out.println("StubServer listening on 127.0.0.1:" + s.http.getAddress().getPort()
                + " (http) and 127.0.0.1:" + s.https.getAddress().getPort() + " (https)");
    }

    void start() throws Exception {
        File hostsFile = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        File dir = new File(System.getProperty("stub.dir", "target/stub-server"));
        loadContent(new File(System.getProperty("stub.content", "stubs/server/content.txt")));
        int httpPort = Integer.getInteger("stub.http.port", 80);
        int httpsPort = Integer.getInteger("stub.https.port", 443);

        // Conscrypt (installed first by Robolectric) breaks the JDK's own TLS server classes if they
        // first load while it leads the provider list: keep it out while the server is set up and
        // the JDK handshake code is warmed up, then put it back where it was. Later handshakes still
        // take key-exchange keys from the first provider, and the JDK's X25519 code cannot use
        // Conscrypt's, so the JDK's TLS is limited to the EC groups (Conscrypt clients offer both).
        if (System.getProperty("jdk.tls.namedGroups") == null) {
            System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
        }
        List<Provider> removed = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        Provider[] all = Security.getProviders();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().startsWith("Conscrypt")) {
                removed.add(all[i]);
                positions.add(i + 1);
            }
        }
        for (Provider p : removed) {
            Security.removeProvider(p.getName());
        }
        try {
            SSLContext ctx = serverContext(dir, hostsFile);
            String ip = System.getProperty("stub.ip", "127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(ip, httpPort), 50);
            https = HttpsServer.create(new InetSocketAddress(ip, httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", this);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
            }
            try {
                http.start();
                https.start();
            } catch (RuntimeException e) {
                stop();
                throw e;
            }
            warmUp(new File(dir, "trust.p12"), ip, httpsPort, "TLSv1.3");
            warmUp(new File(dir, "trust.p12"), ip, httpsPort, "TLSv1.2");
        } finally {
            for (int i = 0; i < removed.size(); i++) {
                Security.insertProviderAt(removed.get(i), positions.get(i));
            }
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    /** Makes the key pair with keytool on first start (or when the hosts file is newer). */
    static SSLContext serverContext(File dir, File hostsFile) throws Exception {
        File ks = new File(dir, "server.p12"), ts = new File(dir, "trust.p12"), cer = new File(dir, "server.cer");
        if (!ks.isFile() || !ts.isFile() || (hostsFile.isFile() && hostsFile.lastModified() > ks.lastModified())) {
            dir.mkdirs();
            ks.delete();
            ts.delete();
            cer.delete();
            Set<String> hosts = new LinkedHashSet<>();
            hosts.add("chat.example");
            hosts.add("localhost");
            if (hostsFile.isFile()) {
                for (String line : Files.readAllLines(hostsFile.toPath())) {
                    String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
                    for (int i = 1; i < parts.length; i++) hosts.add(parts[i]);
                }
            }
            StringBuilder san = new StringBuilder();
            for (String h : hosts) san.append("dns:").append(h).append(',');
            san.append("ip:127.0.0.1");
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=chat.example", "-ext", "SAN=" + san, "-keystore", ks.getPath(),
                    "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
            keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", ks.getPath(), "-storetype", "PKCS12",
                    "-storepass", PASS, "-file", cer.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cer.getPath(), "-keystore", ts.getPath(),
                    "-storetype", "PKCS12", "-storepass", PASS);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    /** One request to ourselves with the JDK's TLS, so its handshake classes load now. */
    static void warmUp(File trust, String ip, int port, String protocol) {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(trust)) {
                store.load(in, PASS.toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(null, tmf.getTrustManagers(), null);
            try (SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(ip, port)) {
                s.setSoTimeout(5000);
                s.setEnabledProtocols(new String[]{protocol});
                s.startHandshake();
                OutputStream out = s.getOutputStream();
                out.write("GET /warmup HTTP/1.1\r\nHost: chat.example\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                s.getInputStream().readAllBytes();
            }
        } catch (Exception e) {
            System.err.println("StubServer: TLS warm-up (" + protocol + ") failed: " + e);
        }
    }

    // ---- content file --------------------------------------------------------------------------

    /**
     * Blocks start with "blog LANG NUMBER" or "quiz LANG NUMBER", followed by "key: value" lines
     * (blog: date, video, image, author, authortext, content; quiz: title and one "q:" line per
     * question).
     */
    void loadContent(File file) throws IOException {
        if (!file.isFile()) {
            System.err.println("StubServer: no content file " + file.getAbsolutePath());
            return;
        }
        Map<String, String> block = null;
        List<String> questions = null;
        String[] head = null;
        List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        lines.add("end");
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("blog ") || line.startsWith("quiz ") || line.equals("end")) {
                if (head != null) addContent(head, block, questions);
                head = line.split("\\s+");
                block = new HashMap<>();
                questions = new ArrayList<>();
            } else if (block != null) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
                if (key.equals("q")) questions.add(value);
                else block.put(key, value);
            }
        }
    }

    void addContent(String[] head, Map<String, String> b, List<String> questions) {
        if (head.length < 3) return;
        String lang = head[1];
        int num = Integer.parseInt(head[2]);
        if (head[0].equals("blog")) {
            String day = String.valueOf(LocalDate.parse(b.getOrDefault("date", "2024-01-01")).toEpochDay());
            String[] fields = {String.valueOf(num), day, b.getOrDefault("video", ""), b.getOrDefault("image", ""),
                    b.getOrDefault("author", ""), b.getOrDefault("authortext", ""), b.getOrDefault("content", "")};
            blogs.computeIfAbsent(lang, k -> new TreeMap<>()).put(num, fields);
        } else if (head[0].equals("quiz")) {
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[]{b.getOrDefault("title", "")});
            for (String q : questions) {
                if (q.split("\\|", -1).length != 9) {
                    System.err.println("StubServer: quiz " + lang + " " + num + ": expected 9 fields in q: " + q);
                }
                String[] f = Arrays.copyOf(q.split("\\|", -1), 9);
                for (int i = 0; i < f.length; i++) f[i] = f[i] == null ? "" : f[i].trim();
                rows.add(f); // type, correct, question, a0, a1, a2, a3, explanation, ref
            }
            List<List<String[]>> list = quizzes.computeIfAbsent(lang, k -> new ArrayList<>());
            while (list.size() <= num) list.add(null);
            list.set(num, rows);
        }
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] data = ex.getRequestBody().readAllBytes();
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                    parseMultipart(data, ct, p, files);
                } else {
                    parseForm(new String(data, StandardCharsets.UTF_8), p);
                }
            }
            String path = ex.getRequestURI().getPath();
            Object reply;
            synchronized (this) {
                // The unread-message check carries the user's token: it is answered over https only.
                reply = path.endsWith("messageservice.php") && !(ex instanceof HttpsExchange) ? null : route(path, p, files);
            }
            if (reply == null) {
                status = 404;
                body = new byte[0];
            } else if (reply instanceof byte[]) {
                type = "image/jpeg";
                body = (byte[]) reply;
            } else {
                body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** Returns the reply text, a byte[] image, or null for 404. */
    Object route(String path, Map<String, String> p, Map<String, byte[]> files) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (path.contains("/thumb/")) return thumbs.get(stripJpg(file));
        if (path.contains("/chatphotos/")) return chatPhotos.get(stripJpg(file));
        switch (file) {
            case "blog.php": return blog(p);
            case "quiz.php": return quiz(p);
            case "messageservice.php": return String.valueOf(unread(p.get("token"), num(p.get("top"))));
            case "log.php":
                logs.add(p.getOrDefault("logs", ""));
                return "1";
            default: break; // blockrequest.php carries ac=13 and is answered like it
        }
        String acText = p.get("ac");
        if (acText == null || !acText.trim().matches("[0-9]{1,3}")) return null;
        int ac = (int) num(acText);
        if (ac == 5) return login(p);

        User me = null;
        String uid = sessions.get(p.get("sid"));
        if (uid != null) {
            me = users.get(uid);
            me.lastSeen = now();
            if (!isEmpty(p.get("lang"))) me.lang = p.get("lang");
        }
        String lang = p.getOrDefault("lang", me != null ? me.lang : "en");
        switch (ac) {
            case 0: return rows(newer(chatPosts(lang, chan(p), me), num(p.get("topcid"))), false);
            case 11: return rows(older(chatPosts(lang, chan(p), me), num(p.get("botcid"))), false);
            case 2: return rows(older(search(p.getOrDefault("qy", ""), me), botcid(p)), false);
            case 19: return rows(older(postsBy(p.getOrDefault("qy", ""), me), botcid(p)), false);
            default: break;
        }
        if (me == null) return "0"; // everything below needs a session
        switch (ac) {
            case 1: return savePhoto(thumbs, me.uid, files.get("photo"));
            case 3: case 4: case 16: return addPost(me, p, ac);
            case 6: return onlineRows(me, lang);
            case 7: return saveProfile(me, p);
            case 8: return userInfo(me, p.get("ruid"));
            case 9: return sendMessage(me, p);
            case 10: return messageRows(me, num(p.get("mid")));
            case 13: return block(me, p.get("ruid"), "1".equals(p.get("bflag")));
            case 14: return rows(newer(feedPosts(me), num(p.get("topcid"))), true);
            case 15: return rows(older(feedPosts(me), num(p.get("botcid"))), true);
            case 17: {
                String id = p.getOrDefault("photos", "");
                return id.matches("[A-Za-z0-9]+") ? savePhoto(chatPhotos, me.uid + "_" + id, files.get("photo")) : "0";
            }
            case 18: return friendRequest(me, p.get("ruid"));
            case 20: return friendRows(me);
            case 21: return me.uid;
            case 22: return inviteRows(me);
            case 23: case 24: case 25: return answerInvite(me, p.get("ruid"), ac);
            case 26: return friendsOf(me.uid).size() + "," + invitesTo(me.uid).size();
            case 27: return onlineFriends(me);
            case 28: return unfriend(me, p.get("ruid"));
            case 29: return deleteMessage(me, (int) num(p.get("mid")));
            default: return null;
        }
    }

    // ---- actions ----------------------------------------------------------------------------------

    String login(Map<String, String> p) {
        String uid = p.get("uid");
        if (uid == null || !uid.matches("[A-Za-z0-9]{20}")) uid = randomHex(10);
        User u = users.computeIfAbsent(uid, User::new);
        setNick(u, p.get("nic"));
        if (!isEmpty(p.get("lang"))) u.lang = p.get("lang");
        u.lastSeen = now();
        String sid = "s" + randomHex(12);
        sessions.put(sid, uid);
        return sid + "," + uid + "," + unread(uid, num(p.get("mid")));
    }

    String addPost(User me, Map<String, String> p, int ac) {
        setNick(me, p.get("nic"));
        String text = p.getOrDefault("pos", "").trim();
        String photos = p.getOrDefault("photos", "");
        String photo = photos.split(",")[0].trim();
        if (text.isEmpty() && (ac != 16 || photo.isEmpty())) return "0";
        Post q = new Post();
        q.cid = nextCid++;
        q.tid = q.cid;
        if (ac == 4 && num(p.get("tid")) > 0) q.tid = (int) num(p.get("tid"));
        q.uid = me.uid;
        q.nick = me.nick;
        q.topic = ac == 16 ? "" : p.getOrDefault("top", "").trim();
        q.text = text;
        q.lang = p.getOrDefault("lang", me.lang);
        q.chan = chan(p);
        q.photo = ac == 16 ? photo : "";
        q.feed = ac == 16;
        q.time = now();
        posts.add(q);
        return String.valueOf(q.cid);
    }

    String saveProfile(User me, Map<String, String> p) {
        setNick(me, p.get("nic"));
        me.status = p.getOrDefault("sta", me.status).trim();
        me.location = p.getOrDefault("loc", me.location).trim();
        me.age = p.getOrDefault("age", me.age).trim();
        me.about = p.getOrDefault("about", me.about).trim();
        me.photos = p.getOrDefault("photos", me.photos).trim();
        return "1";
    }

    String userInfo(User me, String ruid) {
        User u = ruid == null ? null : users.get(ruid);
        if (u == null) return "0";
        String state = friends.contains(pairKey(me.uid, u.uid)) ? "1" : findInvite(me.uid, u.uid) != null ? "2" : "0";
        return json(List.of(u.uid, html(u.nick), html(u.status), html(u.location), html(u.age), html(u.about),
                photoFlag(u.uid), u.photos, state));
    }

    String sendMessage(User me, Map<String, String> p) {
        setNick(me, p.get("nic"));
        User to = users.get(p.getOrDefault("ruid", ""));
        String text = p.getOrDefault("msg", "").trim();
        if (to == null || text.isEmpty()) return "0";
        if (blocks.contains(to.uid + "|" + me.uid)) return "1"; // dropped: the recipient blocked the sender
        Msg m = new Msg();
        m.id = nextMsg++;
        m.from = me.uid;
        m.to = to.uid;
        m.text = text;
        m.time = now();
        messages.add(m);
        return "1";
    }

    String messageRows(User me, long mid) {
        List<List<String>> out = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Msg m = messages.get(i);
            if (m.id <= mid) break;
            boolean received = m.to.equals(me.uid) && !m.deletedByTo;
            boolean sent = m.from.equals(me.uid) && !m.deletedByFrom;
            if (!received && !sent) continue;
            User other = users.get(received ? m.from : m.to);
            out.add(List.of(String.valueOf(m.id), other.uid, html(other.nick), received ? "0" : "1", html(m.text),
                    String.valueOf(m.time)));
        }
        return jsonRows(out);
    }

    String deleteMessage(User me, int id) {
        for (Msg m : messages) {
            if (m.id != id) continue;
            if (m.to.equals(me.uid)) m.deletedByTo = true;
            if (m.from.equals(me.uid)) m.deletedByFrom = true;
        }
        return "1";
    }

    int unread(String uid, long top) {
        int n = 0;
        for (Msg m : messages) {
            if (m.id > top && m.to.equals(uid) && !m.deletedByTo) n++;
        }
        return n;
    }

    String friendRequest(User me, String ruid) {
        User u = ruid == null ? null : users.get(ruid);
        if (u == null || u == me) return "0";
        if (friends.contains(pairKey(me.uid, u.uid)) || findInvite(me.uid, u.uid) != null) return "1";
        if (blocks.contains(u.uid + "|" + me.uid)) return "1"; // dropped: they blocked the caller
        Invite inv = new Invite();
        inv.id = nextInvite++;
        inv.from = me.uid;
        inv.to = u.uid;
        inv.time = now();
        invites.add(inv);
        return "1";
    }

    String answerInvite(User me, String ruid, int ac) {
        Invite inv = findInvite(ruid, me.uid);
        if (inv == null && ac != 25) return "0";
        invites.remove(inv);
        if (ac == 23) {
            friends.add(pairKey(me.uid, ruid));
            invites.remove(findInvite(me.uid, ruid));
        }
        if (ac == 25 && ruid != null) blocks.add(me.uid + "|" + ruid);
        return "1";
    }

    String unfriend(User me, String ruid) {
        if (ruid == null) return "0";
        friends.remove(pairKey(me.uid, ruid));
        invites.remove(findInvite(me.uid, ruid));
        invites.remove(findInvite(ruid, me.uid));
        return "1";
    }

    String block(User me, String ruid, boolean on) {
        if (isEmpty(ruid)) return "0";
        if (on) blocks.add(me.uid + "|" + ruid);
        else blocks.remove(me.uid + "|" + ruid);
        return "1";
    }

    String savePhoto(Map<String, byte[]> store, String key, byte[] data) {
        if (data == null || data.length == 0) return "0";
        store.put(key, data);
        return "1";
    }

    String inviteRows(User me) {
        List<List<String>> out = new ArrayList<>();
        List<Invite> list = invitesTo(me.uid);
        for (int i = list.size() - 1; i >= 0; i--) {
            Invite inv = list.get(i);
            User u = users.get(inv.from);
            out.add(List.of(String.valueOf(inv.id), html(u.nick), "0", "", "", String.valueOf(inv.time), u.uid,
                    photoFlag(u.uid)));
        }
        return jsonRows(out);
    }

    String onlineFriends(User me) {
        List<List<String>> out = new ArrayList<>();
        for (User u : byLastSeen(friendsOf(me.uid))) {
            if (isOnline(u)) out.add(List.of(u.uid, photoFlag(u.uid)));
        }
        return jsonRows(out);
    }

    /** ac=6: online users of this language, each as their latest chat post here (or a blank row). */
    String onlineRows(User me, String lang) {
        List<List<String>> out = new ArrayList<>();
        for (User u : byLastSeen(new ArrayList<>(users.values()))) {
            if (!isOnline(u) || !lang.equals(u.lang) || u.nick.isEmpty() || hidden(me, u.uid)) continue;
            out.add(userRow(u, lang));
        }
        return jsonRows(out);
    }

    /** ac=20: the caller's friends, each as their latest post (or a blank row). */
    String friendRows(User me) {
        List<List<String>> out = new ArrayList<>();
        for (User u : byLastSeen(friendsOf(me.uid))) out.add(userRow(u, null));
        return jsonRows(out);
    }

    List<String> userRow(User u, String lang) {
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post q = posts.get(i);
            if (q.uid.equals(u.uid) && (lang == null || (!q.feed && lang.equals(q.lang)))) return row(q, false);
        }
        return List.of("0", html(u.nick), "0", "", "", String.valueOf(u.lastSeen), u.uid, photoFlag(u.uid));
    }

    String blog(Map<String, String> p) {
        Map<Integer, String[]> byNum = blogs.containsKey(p.get("lang")) ? blogs.get(p.get("lang")) : blogs.get("en");
        String[] b = byNum == null ? null : byNum.get((int) num(p.get("bnum")));
        return b == null ? "[]" : jsonRows(List.of(List.of(b)));
    }

    /** day is days back from today (0 = today); the sequence is the epoch day of that date. */
    String quiz(Map<String, String> p) {
        List<List<String[]>> list = quizzes.containsKey(p.get("lang")) ? quizzes.get(p.get("lang")) : quizzes.get("en");
        if (list == null) return "[]";
        list = new ArrayList<>(list);
        list.removeIf(q -> q == null);
        if (list.isEmpty()) return "[]";
        long seq = LocalDate.now(ZoneOffset.UTC).toEpochDay() - Math.max(0, num(p.get("day")));
        List<String[]> quiz = list.get((int) (seq % list.size()));
        List<List<String>> out = new ArrayList<>();
        out.add(List.of(String.valueOf(seq), quiz.get(0)[0]));
        for (int i = 1; i < quiz.size(); i++) {
            List<String> row = new ArrayList<>(List.of(String.valueOf(seq), String.valueOf(i)));
            row.addAll(Arrays.asList(quiz.get(i)));
            out.add(row);
        }
        return jsonRows(out);
    }

    // ---- post lists -----------------------------------------------------------------------------

    List<Post> chatPosts(String lang, String chan, User me) {
        List<Post> out = new ArrayList<>();
        for (Post q : posts) {
            if (!q.feed && q.lang.equals(lang) && q.chan.equals(chan) && !hidden(me, q.uid)) out.add(q);
        }
        return out;
    }

    List<Post> feedPosts(User me) {
        Set<String> who = new HashSet<>();
        who.add(me.uid);
        for (User u : friendsOf(me.uid)) who.add(u.uid);
        List<Post> out = new ArrayList<>();
        for (Post q : posts) {
            if (q.feed && who.contains(q.uid) && !hidden(me, q.uid)) out.add(q);
        }
        return out;
    }

    List<Post> search(String query, User me) {
        String qy = query.trim().toLowerCase();
        List<Post> out = new ArrayList<>();
        if (qy.isEmpty()) return out;
        for (Post q : posts) {
            if (q.feed || hidden(me, q.uid)) continue;
            if ((q.topic + "\n" + q.text + "\n" + q.nick).toLowerCase().contains(qy)) out.add(q);
        }
        return out;
    }

    List<Post> postsBy(String uid, User me) {
        List<Post> out = new ArrayList<>();
        for (Post q : posts) {
            if (!q.feed && q.uid.equals(uid) && !hidden(me, q.uid)) out.add(q);
        }
        return out;
    }

    /** Posts above topcid, newest first; topcid 0 gives the newest page. */
    static List<Post> newer(List<Post> list, long topcid) {
        List<Post> out = new ArrayList<>();
        int max = topcid <= 0 ? PAGE : MAX_NEWER;
        for (int i = list.size() - 1; i >= 0 && out.size() < max; i--) {
            if (list.get(i).cid > topcid) out.add(list.get(i));
        }
        return out;
    }

    /** A page of posts below botcid, newest first. */
    static List<Post> older(List<Post> list, long botcid) {
        List<Post> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0 && out.size() < PAGE; i--) {
            if (list.get(i).cid < botcid) out.add(list.get(i));
        }
        return out;
    }

    static long botcid(Map<String, String> p) {
        return p.containsKey("botcid") ? num(p.get("botcid")) : Long.MAX_VALUE;
    }

    String rows(List<Post> list, boolean withPhoto) {
        List<List<String>> out = new ArrayList<>();
        for (Post q : list) out.add(row(q, withPhoto));
        return jsonRows(out);
    }

    /** [cid, nick, tid, topic, message, epochSeconds, uid, avatarFlag] (+ photoId for the feed). */
    List<String> row(Post q, boolean withPhoto) {
        List<String> r = new ArrayList<>(List.of(String.valueOf(q.cid), html(q.nick), String.valueOf(q.tid),
                html(q.topic), html(q.text), String.valueOf(q.time), q.uid, photoFlag(q.uid)));
        if (withPhoto) r.add(q.photo == null ? "" : q.photo);
        return r;
    }

    // ---- helpers ----------------------------------------------------------------------------------

    List<User> friendsOf(String uid) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.uid.equals(uid) && friends.contains(pairKey(uid, u.uid))) out.add(u);
        }
        return out;
    }

    List<Invite> invitesTo(String uid) {
        List<Invite> out = new ArrayList<>();
        for (Invite inv : invites) if (inv.to.equals(uid)) out.add(inv);
        return out;
    }

    Invite findInvite(String from, String to) {
        for (Invite inv : invites) if (inv.from.equals(from) && inv.to.equals(to)) return inv;
        return null;
    }

    static List<User> byLastSeen(List<User> list) {
        list.sort((a, b) -> Long.compare(b.lastSeen, a.lastSeen));
        return list;
    }

    boolean hidden(User viewer, String uid) {
        return viewer != null && blocks.contains(viewer.uid + "|" + uid);
    }

    static boolean isOnline(User u) {
        return now() - u.lastSeen <= ONLINE_SECONDS;
    }

    String photoFlag(String uid) {
        return thumbs.containsKey(uid) ? "1" : "0";
    }

    static void setNick(User u, String nick) {
        if (!isEmpty(nick) && !nick.trim().isEmpty()) u.nick = nick.trim();
    }

    static String chan(Map<String, String> p) {
        String c = p.get("chan");
        return c != null && c.matches("[0-9]+") ? c : "0";
    }

    static String pairKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    static String stripJpg(String file) {
        return file.endsWith(".jpg") ? file.substring(0, file.length() - 4) : file;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The app shows nick, topic, message and profile texts with Html.fromHtml. */
    static String html(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static String jsonRows(List<? extends List<String>> rows) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(json(rows.get(i)));
        }
        return sb.append(']').toString();
    }

    static String json(List<String> row) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < row.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append('"');
            for (char c : row.get(i).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
        return sb.append(']').toString();
    }

    /** name=value pairs joined by '&'; the first value of a name wins. */
    static void parseForm(String text, Map<String, String> p) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!k.isEmpty()) p.putIfAbsent(k, v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** multipart/form-data: parts with a filename go to files, the others to params. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> p, Map<String, byte[]> files) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter may sit at the very start, without the leading CRLF.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2; // just after "--boundary"
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) break;
            byte[] data = Arrays.copyOfRange(body, dataStart, next);
            Matcher nm = NAME.matcher(headers);
            if (nm.find()) {
                if (FILENAME.matcher(headers).find()) files.putIfAbsent(nm.group(1), data);
                else p.putIfAbsent(nm.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2; // points at "--boundary"
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
