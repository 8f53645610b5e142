/*
 * Stand-in for Amazon S3 on this machine (a server that can't be had): keeps objects as files in a temporary folder
 * (one folder per bucket) and answers the path-style REST calls of the AWS Android SDK's S3 client: PUT object, GET
 * object, list objects (V1, with prefix) and list buckets. Signatures are not checked; a bucket is made by the first
 * object put into it. A test may name buckets that refuse uploads (403 AccessDenied, as a bucket policy would).
 */
package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class S3StandIn extends HttpStandIn {

    private static final String XML = "application/xml";
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final String NS = " xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"";

    private final File root;

    /** Buckets that refuse uploads. */
    public final Set<String> refused = ConcurrentHashMap.newKeySet();

    public S3StandIn() throws IOException {
        root = Files.createTempDirectory("s3-standin").toFile();
    }

    /** Stores an object as an upload would (test data). */
    public synchronized void put(String bucket, String key, byte[] data) throws IOException {
        File dir = new File(root, bucket);
        dir.mkdirs();
        Files.write(file(bucket, key).toPath(), data);
    }

    /** The stored object, or null. */
    public synchronized byte[] get(String bucket, String key) throws IOException {
        File f = file(bucket, key);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** The keys stored in a bucket, sorted. */
    public synchronized List<String> keys(String bucket) throws IOException {
        List<String> keys = new ArrayList<>();
        for (String name : names(new File(root, bucket))) keys.add(URLDecoder.decode(name, "UTF-8"));
        Collections.sort(keys);
        return keys;
    }

    /** Drops every bucket and object. */
    public synchronized void clear() {
        File[] buckets = root.listFiles();
        for (File b : buckets == null ? new File[0] : buckets) {
            File[] objects = b.listFiles();
            for (File o : objects == null ? new File[0] : objects) o.delete();
            b.delete();
        }
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws Exception {
        String[] parts = ex.getRequestURI().getPath().substring(1).split("/", 2);
        String bucket = parts[0];
        String key = parts.length > 1 ? parts[1] : "";
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod();
        if (bucket.isEmpty() && method.equals("GET")) {
            listBuckets(ex);
        } else if (method.equals("PUT") && refused.contains(bucket)) {
            error(ex, 403, "AccessDenied", "Access Denied", key);
        } else if (method.equals("PUT") && !key.isEmpty()) {
            byte[] data = body(ex);
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) data = unchunk(data);
            put(bucket, key, data);
            ex.getResponseHeaders().set("ETag", etag(data));
            send(ex, 200, null, new byte[0]);
        } else if (method.equals("GET") && !new File(root, bucket).isDirectory()) {
            error(ex, 404, "NoSuchBucket", "The specified bucket does not exist", bucket);
        } else if (method.equals("GET") && key.isEmpty()) {
            listObjects(ex, bucket, query);
        } else if (method.equals("GET")) {
            File f = file(bucket, key);
            if (!f.isFile()) {
                error(ex, 404, "NoSuchKey", "The specified key does not exist.", key);
                return;
            }
            byte[] data = Files.readAllBytes(f.toPath());
            String type = URLConnection.guessContentTypeFromName(key);
            ex.getResponseHeaders().set("ETag", etag(data));
            ex.getResponseHeaders().set("Last-Modified", date("EEE, dd MMM yyyy HH:mm:ss 'GMT'", f.lastModified()));
            send(ex, 200, type != null ? type : "application/octet-stream", data);
        } else {
            error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", key);
        }
    }

    private void listBuckets(HttpExchange ex) throws IOException {
        StringBuilder xml = new StringBuilder(HEAD + "<ListAllMyBucketsResult" + NS + "><Owner><ID>standin</ID>"
                + "<DisplayName>standin</DisplayName></Owner><Buckets>");
        for (String name : names(root)) {
            xml.append("<Bucket><Name>").append(esc(name)).append("</Name><CreationDate>")
                    .append(date("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new File(root, name).lastModified()))
                    .append("</CreationDate></Bucket>");
        }
        send(ex, 200, XML, xml.append("</Buckets></ListAllMyBucketsResult>").toString());
    }

    private void listObjects(HttpExchange ex, String bucket, Map<String, String> query) throws Exception {
        String prefix = query.getOrDefault("prefix", "");
        boolean url = "url".equals(query.get("encoding-type"));
        StringBuilder xml = new StringBuilder(HEAD + "<ListBucketResult" + NS + "><Name>").append(esc(bucket))
                .append("</Name><Prefix>").append(enc(prefix, url)).append("</Prefix><Marker></Marker>")
                .append("<MaxKeys>1000</MaxKeys>").append(url ? "<EncodingType>url</EncodingType>" : "")
                .append("<IsTruncated>false</IsTruncated>");
        List<String> keys = new ArrayList<>();
        for (String name : names(new File(root, bucket))) keys.add(URLDecoder.decode(name, "UTF-8"));
        Collections.sort(keys);
        for (String key : keys) {
            if (!key.startsWith(prefix)) continue;
            File f = file(bucket, key);
            xml.append("<Contents><Key>").append(enc(key, url)).append("</Key><LastModified>")
                    .append(date("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", f.lastModified())).append("</LastModified><ETag>")
                    .append(esc(etag(Files.readAllBytes(f.toPath())))).append("</ETag><Size>").append(f.length())
                    .append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
        }
        send(ex, 200, XML, xml.append("</ListBucketResult>").toString());
    }

    private void error(HttpExchange ex, int status, String code, String message, String resource) throws IOException {
        send(ex, status, XML, HEAD + "<Error><Code>" + code + "</Code><Message>" + message + "</Message><Resource>"
                + esc(resource) + "</Resource><RequestId>" + Long.toHexString(System.nanoTime()) + "</RequestId></Error>");
    }

    /** Each object is one file named by its URL-encoded key, so keys with '/' need no sub-folders. */
    private File file(String bucket, String key) throws IOException {
        return new File(new File(root, bucket), URLEncoder.encode(key, "UTF-8"));
    }

    /** The payload of an aws-chunked body: "hex-size;chunk-signature=...\r\n" + data + "\r\n", ending at size 0. */
    private static byte[] unchunk(byte[] in) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int pos = 0;
        while (pos < in.length) {
            int eol = pos;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String header = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static List<String> names(File dir) {
        String[] names = dir.list();
        List<String> list = new ArrayList<>();
        if (names != null) Collections.addAll(list, names);
        Collections.sort(list);
        return list;
    }

    private static String etag(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.append('"').toString();
    }

    private static String date(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static String enc(String s, boolean url) throws IOException {
        return url ? URLEncoder.encode(s, "UTF-8").replace("+", "%20") : esc(s);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
