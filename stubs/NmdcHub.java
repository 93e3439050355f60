/*
 * NmdcHub: a small stand-in NMDC (Direct Connect) hub for running and testing the app by hand
 * and from tests. Not a full hub: login ($Lock/$Key, $ValidateNick, registered nicks with
 * $GetPass/$MyPass), $MyINFO/$OpList/$UserIP, main chat, $To: private messages, $Quit and
 * optional $UserCommand lines. Listens on 127.0.0.1 only, optionally over TLS.
 *
 *   java stubs/NmdcHub.java [--port N] [--name NAME] [--reg nick:pass]... [--op nick]...
 *                           [--commands FILE] [--tls] [--keystore PATH]
 *
 * TLS uses the self-signed PKCS12 keystore stubs/hub.p12 (password "stubhub"), made with:
 *   keytool -genkeypair -alias hub -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost
 *     -storetype PKCS12 -keystore stubs/hub.p12 -storepass stubhub -keypass stubhub
 */
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import javax.net.ssl.*;

public class NmdcHub {
    private final ServerSocket server;
    private final String name;
    private final Map<String, String> regs = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<String> commands = new ArrayList<>();
    private final Map<String, Client> users = new LinkedHashMap<>(); // nick -> client (incl. pending login); guarded by this
    private final Set<Client> clients = Collections.synchronizedSet(new HashSet<>());
    private final SecureRandom random = new SecureRandom();

    private NmdcHub(String[] args) throws IOException {
        int port = 411;
        String name = "Stub Hub", keystore = null;
        boolean tls = false;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--tls")) { tls = true; continue; }
            if (i + 1 >= args.length) throw new IllegalArgumentException("missing value for " + a);
            String v = args[++i];
            switch (a) {
                case "--port" -> port = Integer.parseInt(v);
                case "--name" -> name = v;
                case "--reg" -> {
                    int c = v.indexOf(':');
                    if (c <= 0) throw new IllegalArgumentException("--reg wants nick:password");
                    regs.put(v.substring(0, c), v.substring(c + 1));
                }
                case "--op" -> ops.add(v);
                case "--commands" -> {
                    for (String line : Files.readAllLines(Path.of(v), StandardCharsets.UTF_8))
                        if (!line.isBlank()) commands.add(line.strip());
                }
                case "--keystore" -> keystore = v;
                default -> throw new IllegalArgumentException("unknown option " + a);
            }
        }
        this.name = name;
        InetAddress lo = InetAddress.getLoopbackAddress();
        server = tls ? tlsFactory(keystore).createServerSocket(port, 50, lo) : new ServerSocket(port, 50, lo);
    }

    public static NmdcHub start(String... args) throws IOException {
        NmdcHub hub = new NmdcHub(args);
        daemon(hub::acceptLoop, "NmdcHub-accept");
        return hub;
    }

    public int getPort() { return server.getLocalPort(); }

    public void close() {
        quietClose(server);
        List<Client> all;
        synchronized (clients) { all = new ArrayList<>(clients); }
        for (Client c : all) quietClose(c.socket);
    }

    public static void main(String[] args) throws Exception {
        NmdcHub hub = start(args);
        System.out.println("NmdcHub \"" + hub.name + "\" listening on 127.0.0.1:" + hub.getPort()
                + (hub.server instanceof SSLServerSocket ? " (TLS)" : ""));
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Keystore: --keystore PATH, else hub.p12 next to this source file (single-file launch), else stubs/hub.p12. */
    private static SSLServerSocketFactory tlsFactory(String keystore) throws IOException {
        Path path = keystore != null ? Path.of(keystore) : null;
        if (path == null) {
            try {
                Path src = Path.of(NmdcHub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                if (src.toString().endsWith(".java")) path = src.resolveSibling("hub.p12");
            } catch (Exception ignored) { }
            if (path == null || !Files.exists(path)) path = Path.of("stubs", "hub.p12");
        }
        try (InputStream in = Files.newInputStream(path)) {
            char[] pw = "stubhub".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx.getServerSocketFactory();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load keystore " + path, e);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Client c = new Client(server.accept());
                clients.add(c);
                daemon(c::run, "NmdcHub-client");
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    /** NMDC lock-to-key. */
    static byte[] lockToKey(String lock) {
        byte[] l = lock.getBytes(StandardCharsets.ISO_8859_1);
        int n = l.length;
        int[] k = new int[n];
        k[0] = (l[0] ^ l[n - 1] ^ l[n - 2] ^ 5) & 0xFF;
        for (int i = 1; i < n; i++) k[i] = (l[i] ^ l[i - 1]) & 0xFF;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            int b = ((k[i] << 4) | (k[i] >> 4)) & 0xFF;
            if (b == 0 || b == 5 || b == 36 || b == 96 || b == 124 || b == 126)
                out.writeBytes(String.format("/%%DCN%03d%%/", b).getBytes(StandardCharsets.ISO_8859_1));
            else out.write(b);
        }
        return out.toByteArray();
    }

    private synchronized List<Client> online() {
        List<Client> list = new ArrayList<>();
        for (Client c : users.values()) if (c.loggedIn) list.add(c);
        return list;
    }

    private void broadcast(String msg) { for (Client c : online()) c.send(msg); }

    private String opList() {
        StringBuilder sb = new StringBuilder("$OpList ");
        for (Client c : online()) if (ops.contains(c.nick)) sb.append(c.nick).append("$$");
        return sb.toString();
    }

    private String userIps(List<Client> list) {
        StringBuilder sb = new StringBuilder("$UserIP ");
        for (Client c : list) sb.append(c.nick).append(' ').append(c.socket.getInetAddress().getHostAddress()).append("$$");
        return sb.toString();
    }

    private class Client {
        final Socket socket;
        final String lock;
        OutputStream out;
        boolean keyOk;
        volatile boolean loggedIn;
        volatile String nick, info;

        Client(Socket socket) {
            this.socket = socket;
            StringBuilder sb = new StringBuilder("EXTENDEDPROTOCOL");
            for (int i = 0; i < 16; i++) sb.append((char) ('A' + random.nextInt(26)));
            lock = sb.toString();
        }

        synchronized void send(String msg) {
            try {
                out.write((msg + "|").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                quietClose(socket);
            }
        }

        void run() {
            try (socket) {
                synchronized (this) { out = socket.getOutputStream(); }
                // Although the lock begins with EXTENDEDPROTOCOL, this hub never sends $Supports
                // and ignores a client's $Supports, whereas NMDC hubs answer it with their own.
                send("$Lock " + lock + " Pk=StubHub");
                send("$HubName " + name);
                InputStream in = new BufferedInputStream(socket.getInputStream());
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    if (b != '|') { buf.write(b); continue; }
                    byte[] raw = buf.toByteArray();
                    buf.reset();
                    if (!handle(raw)) return;
                }
            } catch (IOException ignored) {
            } finally {
                leave();
            }
        }

        /** Handles one message; returns false to drop the connection. */
        boolean handle(byte[] raw) {
            String msg = new String(raw, StandardCharsets.UTF_8);
            if (msg.isEmpty()) return true;
            if (msg.startsWith("$Key ")) {
                byte[] key = Arrays.copyOfRange(raw, 5, raw.length);
                keyOk = Arrays.equals(key, lockToKey(lock));
                return keyOk;
            }
            if (msg.startsWith("$ValidateNick ")) {
                if (!keyOk || nick != null) return false;
                String want = msg.substring(14);
                synchronized (NmdcHub.this) {
                    if (want.isEmpty() || want.contains(" ") || want.contains("$") || users.containsKey(want)) {
                        send("$ValidateDenide " + want);
                        return false;
                    }
                    nick = want;
                    users.put(nick, this);
                }
                if (regs.containsKey(nick)) send("$GetPass");
                else login();
                return true;
            }
            if (msg.startsWith("$MyPass ")) {
                if (nick == null || loggedIn || !regs.containsKey(nick)) return true;
                if (!regs.get(nick).equals(msg.substring(8))) {
                    send("$BadPass");
                    return false;
                }
                login();
                return true;
            }
            if (!loggedIn) return true;
            // Unmatched $ commands, such as $Search, $SR, $ConnectToMe and $RevConnectToMe, are
            // dropped here without a reply; NMDC hubs forward them.
            if (!msg.startsWith("$")) {
                broadcast(msg);
            } else if (msg.equals("$GetNickList")) {
                List<Client> list = online();
                for (Client c : list) if (c.info != null) send(c.info);
                send(opList());
                send(userIps(list));
            } else if (msg.startsWith("$MyINFO $ALL " + nick + " ")) {
                boolean first = info == null;
                info = msg;
                broadcast(msg);
                if (first) {
                    broadcast(opList());
                    broadcast(userIps(List.of(this)));
                }
            } else if (msg.startsWith("$To: ")) {
                int sp = msg.indexOf(' ', 5);
                Client target;
                synchronized (NmdcHub.this) { target = sp < 0 ? null : users.get(msg.substring(5, sp)); }
                if (target != null && target.loggedIn) target.send(msg);
            }
            return true;
        }

        void login() {
            send("$Hello " + nick);
            for (String cmd : commands) send(cmd);
            loggedIn = true;
        }

        void leave() {
            clients.remove(this);
            boolean wasOnline = loggedIn;
            loggedIn = false;
            synchronized (NmdcHub.this) {
                if (nick != null && users.get(nick) == this) users.remove(nick);
            }
            if (wasOnline) broadcast("$Quit " + nick);
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void quietClose(Closeable c) {
        try { c.close(); } catch (IOException ignored) { }
    }
}
