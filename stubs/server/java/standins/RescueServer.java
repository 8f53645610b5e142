/*
 * Stand-in for the remote-support service, a server that commands other machines (not rebuilt): a
 * plain replacement on 127.0.0.1 that lets the SDK's session run.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What it answers:
 * <ul>
 * <li>Session init: {@code POST session/sdk/init} (headers AppId, ApiKey; JSON body). The API key and
 * the PIN it was given open a session on its gateway; another key gets error 3 (no such API key),
 * another PIN error 12 (invalid PIN code).</li>
 * <li>Gateway, plain TCP: the login {@code RAHOST LOGIN <session>\n<nick>\n<history id>\n<model>\n<build>\n}
 * answered {@code OK}, PING/PONG, then a request for a data socket ({@code REQDATASOCK}); the data
 * socket ({@code RAHOST DATA <session>\n<auth>\n}) is made a CHAT socket, and on its framed items the
 * technician says who he is (connected), opens the chat, chats both ways (item 2), asks for device
 * information (item 3: {@code REQ:<id>:<type>:0\n}, answered {@code RES:<id>:<type>:<errors>:<length>\n<body>})
 * and ends the session ({@code TECHCLOSE}, {@code QUIT}).</li>
 * <li>Remote control, on request ({@link #requestRemoteControl}): a second data socket made a REMCTRL
 * socket ({@code REMCTRL\n<session>\n}, then tunnel id, protocol version, the kind VIEW or RC and
 * {@code OPTION:} lines up to an empty line; the app answers the options and {@code OK}). On its
 * framed items (RCTL, PROG) it takes the app's packets ({@code [type][size]...}, little-endian: screen
 * info 101, init 102, delta 104, paused 133, resumed 134 ...), returns each ack (201) and sends the
 * technician's keyboard (301), mouse (302) and special (305) packets.</li>
 * </ul>
 * The app reaches it through the "AppPrefs" settings rescueSite ({@link #site()}) and rescueGateway
 * ({@link #gateway()}).
 */
public final class RescueServer implements Closeable {

    public static final String TECHNICIAN = "Technician";

    private static final int CHAT_ITEM = 2;
    private static final int ACTION_ITEM = 3;
    private static final int MAX_FRAME = 5840;
    /** The remote-control items of a REMCTRL socket: control packets and the progressive screen. */
    private static final int RC_ITEM = 'R' << 24 | 'C' << 16 | 'T' << 8 | 'L';
    private static final int PROGRESSIVE_ITEM = 'P' << 24 | 'R' << 16 | 'O' << 8 | 'G';
    private static final int ACK = 201;
    private static final String OPTIONS = "OPTION:DEFAULTQUALITY:HIGH\nOPTION:SENDCONNTYPE\nOPTION:PROGRESSIVECHAN\n"
            + "OPTION:DRAWMODE\nOPTION:LASERPOINTER\n\n";
    /** Client lines followed by a body of the given length. */
    private static final Pattern LONG_LINE = Pattern.compile("(?:MSG|SESSPARAMS|URL):(\\d+)");
    private static final Pattern ANSWER_LINE = Pattern.compile("RES:(\\d+):([^:]*):(\\d+):(\\d+)");

    private final String apiKey;
    private final String pin;
    private final HttpServer http;
    private final ServerSocket gatewaySocket;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    private volatile String sessionId;
    private volatile String dataAuth;
    private volatile OutputStream chatOut;
    private volatile OutputStream controlOut;
    private volatile OutputStream remoteOut;
    private final BlockingQueue<String> remoteKinds = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> remoteAnswers = new LinkedBlockingQueue<>();
    private final List<byte[]> packetsFromApp = new ArrayList<>();
    private final CountDownLatch chatOpen = new CountDownLatch(1);
    private final CountDownLatch ended = new CountDownLatch(1);
    private final BlockingQueue<String> chatFromApp = new LinkedBlockingQueue<>();
    private final Map<Integer, BlockingQueue<String>> answers = new ConcurrentHashMap<>();
    private final AtomicInteger requestIds = new AtomicInteger();

    /**
     * Starts on free local ports, knowing one API key and one valid PIN.
     */
    public RescueServer(String apiKey, String pin) throws IOException {
        this.apiKey = apiKey;
        this.pin = pin;
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        http.createContext("/session/sdk/init", this::init);
        http.start();
        gatewaySocket = new ServerSocket(0, 10, local);
        daemon(this::acceptGatewayConnections, "rescue-gateway");
    }

    /** The session web service's address (setting rescueSite). */
    public String site() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The gateway's host:port (setting rescueGateway). */
    public String gateway() {
        return "127.0.0.1:" + gatewaySocket.getLocalPort();
    }

    // ---- session init ----

    private void init(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod()) || !apiKey.equals(exchange.getRequestHeaders().getFirst("ApiKey"))) {
            status = 400;
            answer.addProperty("ErrorCode", 3);
            answer.addProperty("ErrorMessage", "API key does not exist");
        } else if (!request.has("PrivateCode") || !pin.equals(request.get("PrivateCode").getAsString())) {
            status = 400;
            answer.addProperty("ErrorCode", 12);
            answer.addProperty("ErrorMessage", "Invalid PIN code");
        } else {
            sessionId = UUID.randomUUID().toString().replace("-", "");
            dataAuth = UUID.randomUUID().toString().replace("-", "");
            answer.addProperty("SessionId", sessionId);
            answer.addProperty("Nick", request.has("Name") ? request.get("Name").getAsString() : "Customer");
            answer.addProperty("LmiEulaDisabled", true);
            JsonObject gateway = new JsonObject();
            gateway.addProperty("HostName", "127.0.0.1");
            gateway.addProperty("Weighted", 1);
            JsonArray gateways = new JsonArray();
            gateways.add(gateway);
            answer.add("ResolvedGatewayList", gateways);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- gateway ----

    private void acceptGatewayConnections() {
        try {
            while (true) {
                Socket socket = gatewaySocket.accept();
                sockets.add(socket);
                daemon(() -> serve(socket), "rescue-gateway-connection");
            }
        } catch (IOException closed) {
            // the stand-in was closed
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String first = readLine(in);
            if (first != null && first.startsWith("RAHOST LOGIN ")) {
                control(first.substring("RAHOST LOGIN ".length()), in, out);
            } else if (first != null && first.startsWith("RAHOST DATA ")) {
                data(first.substring("RAHOST DATA ".length()), in, out);
            }
        } catch (IOException e) {
            // the connection ended
        }
    }

    private void control(String session, InputStream in, OutputStream out) throws IOException {
        for (int i = 0; i < 4; i++) {
            readLine(in); // nick, history id, device model, build number
        }
        if (sessionId == null || !sessionId.equals(session)) {
            write(out, "FAIL\n");
            return;
        }
        controlOut = out;
        writeControl("OK\nREQDATASOCK:" + dataAuth + "\n-\n1\n");
        try {
            for (String line = readLine(in); line != null && !line.equals("QUIT"); line = readLine(in)) {
                if (line.equals("PING")) {
                    writeControl("PONG\n");
                }
            }
        } finally {
            ended.countDown();
        }
    }

    private void data(String session, InputStream in, OutputStream out) throws IOException {
        String auth = readLine(in);
        if (!session.equals(sessionId) || !dataAuth.equals(auth)) {
            return;
        }
        String kind = remoteKinds.poll();
        if (kind != null) {
            remoteControl(session, kind, in, out);
            return;
        }
        // a CHAT socket with no options (the empty line ends them); the client answers OK and two empty lines
        write(out, "CHAT\n" + session + "\n\n");
        for (int i = 0; i < 3; i++) {
            readLine(in);
        }
        chatOut = out;
        send(CHAT_ITEM, "NICK:" + TECHNICIAN + "\n");
        send(CHAT_ITEM, "MANUALCHAT:1\n");
        chatOpen.countDown();
        StringBuilder chat = new StringBuilder();
        StringBuilder actions = new StringBuilder();
        byte[] header = new byte[8];
        while (readFully(in, header)) {
            ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int item = fields.getInt();
            byte[] body = new byte[fields.getInt()];
            if (!readFully(in, body)) {
                break;
            }
            if (item == CHAT_ITEM) {
                chat.append(new String(body, StandardCharsets.ISO_8859_1));
                onChat(chat);
            } else if (item == ACTION_ITEM) {
                actions.append(new String(body, StandardCharsets.ISO_8859_1));
                onAnswer(actions);
            }
        }
    }

    /** A REMCTRL socket of the given kind: the request, the app's answer to the options, then its items. */
    private void remoteControl(String session, String kind, InputStream in, OutputStream out) throws IOException {
        write(out, "REMCTRL\n" + session + "\n" + UUID.randomUUID() + "\n1\n" + kind + "\n" + OPTIONS);
        StringBuilder answer = new StringBuilder();
        for (String line = readLine(in); line != null; line = readLine(in)) {
            answer.append(line).append('\n');
            if (line.equals("OK") || line.equals("FAIL")) {
                readLine(in);
                readLine(in);
                break;
            }
        }
        remoteOut = out;
        remoteAnswers.add(answer.toString());
        Map<Integer, ByteArrayOutputStream> streams = new HashMap<>();
        byte[] header = new byte[8];
        while (readFully(in, header)) {
            ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int item = fields.getInt();
            byte[] body = new byte[fields.getInt()];
            if (!readFully(in, body)) {
                break;
            }
            if (item == RC_ITEM || item == PROGRESSIVE_ITEM) {
                ByteArrayOutputStream stream = streams.computeIfAbsent(item, i -> new ByteArrayOutputStream());
                stream.write(body);
                onPackets(stream);
            }
        }
    }

    /** Takes the complete packets ([type][size including the 8-byte header]) off an item's stream. */
    private void onPackets(ByteArrayOutputStream stream) throws IOException {
        byte[] bytes = stream.toByteArray();
        int offset = 0;
        while (bytes.length - offset >= 8) {
            ByteBuffer fields = ByteBuffer.wrap(bytes, offset, 8).order(ByteOrder.LITTLE_ENDIAN);
            int type = fields.getInt();
            int size = fields.getInt();
            if (size < 8 || bytes.length - offset < size) {
                break;
            }
            if (type == ACK) {
                sendPacket(ACK);
            } else {
                synchronized (packetsFromApp) {
                    packetsFromApp.add(Arrays.copyOfRange(bytes, offset, offset + size));
                }
            }
            offset += size;
        }
        stream.reset();
        stream.write(bytes, offset, bytes.length - offset);
    }

    /** Takes the client's complete chat lines (with their bodies) off the buffer; keeps its chat messages. */
    private void onChat(StringBuilder buffer) {
        for (int end = buffer.indexOf("\n"); end >= 0; end = buffer.indexOf("\n")) {
            Matcher line = LONG_LINE.matcher(buffer.substring(0, end));
            int length = line.matches() ? Integer.parseInt(line.group(1)) : 0;
            if (buffer.length() < end + 1 + length) {
                return;
            }
            String body = buffer.substring(end + 1, end + 1 + length);
            if (buffer.substring(0, end).startsWith("MSG:")) {
                chatFromApp.add(utf8(body));
            }
            buffer.delete(0, end + 1 + length);
        }
    }

    private void onAnswer(StringBuilder buffer) {
        for (int end = buffer.indexOf("\n"); end >= 0; end = buffer.indexOf("\n")) {
            Matcher line = ANSWER_LINE.matcher(buffer.substring(0, end));
            int length = line.matches() ? Integer.parseInt(line.group(4)) : 0;
            if (buffer.length() < end + 1 + length) {
                return;
            }
            if (line.matches()) {
                answers.computeIfAbsent(Integer.parseInt(line.group(1)), id -> new LinkedBlockingQueue<>())
                        .add(utf8(buffer.substring(end + 1, end + 1 + length)));
            }
            buffer.delete(0, end + 1 + length);
        }
    }

    // ---- the technician's side ----

    /** Sends a chat message to the app. */
    public void sendChat(String text) throws IOException {
        sendChatProtocol("MSG:" + text.getBytes(StandardCharsets.UTF_8).length + ":0\n" + text);
    }

    /** Sends protocol text as it stands (a command line, with its body if it has one) on the chat item. */
    public void sendChatProtocol(String text) throws IOException {
        awaitChat();
        send(CHAT_ITEM, text);
    }

    /** The next chat message the app sent, or null after the timeout. */
    public String nextChatFromApp(long seconds) throws InterruptedException {
        return chatFromApp.poll(seconds, TimeUnit.SECONDS);
    }

    /**
     * Asks for device information of a type (e.g. "osinfo") and returns the answer's body, or
     * null when none comes within the timeout.
     */
    public String requestDeviceInfo(String type, long seconds) throws IOException, InterruptedException {
        awaitChat();
        int id = requestIds.incrementAndGet();
        BlockingQueue<String> answer = answers.computeIfAbsent(id, key -> new LinkedBlockingQueue<>());
        send(ACTION_ITEM, "REQ:" + id + ":" + type + ":0\n");
        return answer.poll(seconds, TimeUnit.SECONDS);
    }

    /** The technician closes his console and ends the session. */
    public void endSession() throws IOException {
        awaitChat();
        send(CHAT_ITEM, "TECHCLOSE\n");
        send(CHAT_ITEM, "QUIT\n");
    }

    /**
     * The technician asks for a remote-control data socket of a kind, "VIEW" (screen viewing) or
     * "RC" (remote control).
     */
    public void requestRemoteControl(String kind) throws IOException {
        awaitChat();
        remoteKinds.add(kind);
        writeControl("REQDATASOCK:" + dataAuth + "\n-\n2\n");
    }

    /** The app's answer to the remote-control options (its lines up to OK or FAIL), or null after the timeout. */
    public String remoteControlAnswer(long seconds) throws InterruptedException {
        return remoteAnswers.poll(seconds, TimeUnit.SECONDS);
    }

    /**
     * Takes the oldest packet of a type (header included) that the app sent on the remote-control
     * socket and nobody took yet, or null.
     */
    public byte[] takePacket(int type) {
        synchronized (packetsFromApp) {
            for (byte[] packet : packetsFromApp) {
                if (ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getInt() == type) {
                    packetsFromApp.remove(packet);
                    return packet;
                }
            }
            return null;
        }
    }

    /** A key (Windows virtual-key code) pressed and released. */
    public void sendKey(int virtualKey) throws IOException {
        sendPacket(301, 1, virtualKey, 0, 0);
        sendPacket(301, 0, virtualKey, 0, 0);
    }

    /** A mouse action at a point: 0 move, 1 press, 2 release. */
    public void sendMouse(int x, int y, int action) throws IOException {
        sendPacket(302, x, y, action, 1, 1);
    }

    /** A special (control event) packet, e.g. 28 drawing on, 32 laser pointer on. */
    public void sendSpecial(int event) throws IOException {
        sendPacket(305, event);
    }

    /** An RC packet on the RCTL item: type, size, then the int fields, little-endian. */
    private void sendPacket(int type, int... fields) throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(8 + 4 * fields.length).order(ByteOrder.LITTLE_ENDIAN);
        packet.putInt(type).putInt(8 + 4 * fields.length);
        for (int field : fields) {
            packet.putInt(field);
        }
        synchronized (remoteOut) {
            remoteOut.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(RC_ITEM).putInt(packet.capacity()).array());
            remoteOut.write(packet.array());
            remoteOut.flush();
        }
    }

    /** Whether the client left the gateway (QUIT or closed) within the timeout. */
    public boolean awaitEnd(long seconds) throws InterruptedException {
        return ended.await(seconds, TimeUnit.SECONDS);
    }

    private void awaitChat() throws IOException {
        try {
            if (!chatOpen.await(20, TimeUnit.SECONDS)) {
                throw new IOException("no chat socket");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** One framed item: item id and length as little-endian ints, then the bytes. */
    private void send(int item, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        synchronized (this) {
            for (int offset = 0; offset < bytes.length; offset += MAX_FRAME) {
                int length = Math.min(MAX_FRAME, bytes.length - offset);
                chatOut.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(item).putInt(length).array());
                chatOut.write(bytes, offset, length);
            }
            chatOut.flush();
        }
    }

    // ---- helpers ----

    private void writeControl(String text) throws IOException {
        synchronized (controlOut) {
            write(controlOut, text);
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** A line without its end, read byte by byte so the binary frames after it stay in the stream; null at the end. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return null;
            }
            line.write(b);
        }
        return utf8(line.toString(StandardCharsets.ISO_8859_1));
    }

    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        for (int read = 0; read < buffer.length; ) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        gatewaySocket.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }
}
