/*
 * Stand-in for an SMTP mail server on this machine (a server that can't be had): a tiny receiver on a free port of
 * 127.0.0.1 that speaks plain SMTP (HELO/EHLO, MAIL, RCPT, DATA, RSET, NOOP, QUIT; no TLS, no login) and keeps each
 * message it accepts, as sent, for tests to read.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SmtpStandIn {

    /** One accepted message: the message text (headers and body) as sent. */
    public static class Mail {
        public final byte[] data;

        Mail(byte[] data) {
            this.data = data;
        }
    }

    private final BlockingQueue<Mail> received = new LinkedBlockingQueue<>();
    private ServerSocket server;

    public void start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The next accepted message, waiting up to timeoutMs; null when none came. */
    public Mail take(long timeoutMs) throws InterruptedException {
        return received.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void clear() {
        received.clear();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            reply(out, "220 127.0.0.1 SMTP stand-in ready");
            String from = null;
            List<String> to = new ArrayList<>();
            String line;
            while ((line = readLine(in)) != null) {
                String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
                if (cmd.equals("HELO") || cmd.equals("EHLO") || cmd.equals("NOOP")) {
                    reply(out, "250 127.0.0.1");
                } else if (cmd.equals("MAIL")) {
                    from = address(line);
                    to.clear();
                    reply(out, "250 OK");
                } else if (cmd.equals("RCPT") && from != null) {
                    to.add(address(line));
                    reply(out, "250 OK");
                } else if (cmd.equals("DATA") && !to.isEmpty()) {
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    while ((line = readLine(in)) != null && !line.equals(".")) {
                        data.write((line.startsWith("..") ? line.substring(1) : line).getBytes(StandardCharsets.ISO_8859_1));
                        data.write('\r');
                        data.write('\n');
                    }
                    received.add(new Mail(data.toByteArray()));
                    from = null;
                    to.clear();
                    reply(out, "250 OK queued");
                } else if (cmd.equals("RSET")) {
                    from = null;
                    to.clear();
                    reply(out, "250 OK");
                } else if (cmd.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else if (cmd.equals("RCPT") || cmd.equals("DATA")) {
                    reply(out, "503 Bad sequence of commands");
                } else {
                    reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String address(String line) {
        int lt = line.indexOf('<');
        int gt = line.indexOf('>', lt + 1);
        return lt >= 0 && gt > lt ? line.substring(lt + 1, gt) : line.substring(line.indexOf(':') + 1).trim();
    }

    /** One line without its CRLF (bytes kept as ISO-8859-1), or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                byte[] b = line.toByteArray();
                int len = b.length > 0 && b[b.length - 1] == '\r' ? b.length - 1 : b.length;
                return new String(b, 0, len, StandardCharsets.ISO_8859_1);
            }
            line.write(c);
        }
        return line.size() > 0 ? line.toString(StandardCharsets.ISO_8859_1) : null;
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "SmtpStandIn");
        t.setDaemon(true);
        t.start();
    }
}
