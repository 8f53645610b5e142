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
 * Stand-in for the remote-support service, a server that commands other machines (not rebuilt): a
 * plain replacement on 127.0.0.1 that lets the SDK's session run.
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
 * </ul>
 * The app reaches it through the "AppPrefs" settings rescueSite ({@link #site()}) and rescueGateway
 * ({@link #gateway()}).
 */
public final class RescueServer implements Closeable {

    public static final String TECHNICIAN = "Technician";

    private static final int CHAT_ITEM = 2;
    private static final int ACTION_ITEM = 3;
    private static final int MAX_FRAME = 5840;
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
        write(out, "OK\n");
        write(out, "REQDATASOCK:" + dataAuth + "\n-\n1\n");
        try {
            for (String line = readLine(in); line != null && !line.equals("QUIT"); line = readLine(in)) {
                if (line.equals("PING")) {
                    write(out, "PONG\n");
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
        awaitChat();
        send(CHAT_ITEM, "MSG:" + text.getBytes(StandardCharsets.UTF_8).length + ":0\n" + text);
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
