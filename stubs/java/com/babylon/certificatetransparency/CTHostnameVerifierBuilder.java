/*
 * Stand-in for the Babylon certificate transparency library (not served on Maven Central): wraps
 * a hostname verifier so that, for the included hosts ('*' matches any run of characters), the
 * server's certificate must also carry at least one well-formed signed certificate timestamp
 * (SCT, RFC 6962) that is not dated in the future. The log signatures are not checked, since no
 * list of logs and their keys is available here.
 */
package com.babylon.certificatetransparency;

import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class CTHostnameVerifierBuilder {

    /** The X.509 extension holding the embedded SCT list. */
    private static final String SCT_LIST_OID = "1.3.6.1.4.1.11129.2.4.2";
    /** Allowed clock difference for an SCT's timestamp, in milliseconds. */
    private static final long CLOCK_SKEW_MS = 5 * 60 * 1000;

    private final HostnameVerifier delegate;
    private final List<Pattern> includedHosts = new ArrayList<>();

    public CTHostnameVerifierBuilder(HostnameVerifier delegate) {
        this.delegate = delegate;
    }

    /** Checks certificate transparency for hosts matching the pattern. */
    public CTHostnameVerifierBuilder includeHost(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.toLowerCase(Locale.US).split("\\*", -1)) {
            if (regex.length() > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(part));
        }
        includedHosts.add(Pattern.compile(regex.toString()));
        return this;
    }

    public HostnameVerifier build() {
        List<Pattern> hosts = new ArrayList<>(includedHosts);
        return (host, session) -> {
            if (delegate != null && !delegate.verify(host, session)) {
                return false;
            }
            String name = host.toLowerCase(Locale.US);
            for (Pattern p : hosts) {
                if (p.matcher(name).matches()) {
                    return hasValidSct(session);
                }
            }
            return true;
        };
    }

    private static boolean hasValidSct(SSLSession session) {
        try {
            Certificate[] chain = session.getPeerCertificates();
            if (chain.length == 0 || !(chain[0] instanceof X509Certificate)) {
                return false;
            }
            byte[] ext = ((X509Certificate) chain[0]).getExtensionValue(SCT_LIST_OID);
            if (ext == null) {
                return false;
            }
            // The extension value is an OCTET STRING wrapping an OCTET STRING with the TLS list.
            ByteBuffer list = ByteBuffer.wrap(derOctets(derOctets(ext)));
            int total = list.getShort() & 0xffff;
            if (total != list.remaining()) {
                return false;
            }
            long latest = System.currentTimeMillis() + CLOCK_SKEW_MS;
            boolean found = false;
            while (list.remaining() > 0) {
                int length = list.getShort() & 0xffff;
                ByteBuffer sct = list.slice();
                sct.limit(length);
                list.position(list.position() + length);
                found |= isValidSct(sct, latest);
            }
            return found;
        } catch (SSLPeerUnverifiedException | RuntimeException e) {
            return false;
        }
    }

    /** Version 0, log id, timestamp, extensions, then a non-empty digitally-signed struct. */
    private static boolean isValidSct(ByteBuffer sct, long latest) {
        if (sct.remaining() < 1 + 32 + 8 + 2 + 2 + 2 || sct.get() != 0) {
            return false;
        }
        sct.position(sct.position() + 32);
        long timestamp = sct.getLong();
        int extensions = sct.getShort() & 0xffff;
        sct.position(sct.position() + extensions);
        sct.get(); // hash algorithm
        sct.get(); // signature algorithm
        int signature = sct.getShort() & 0xffff;
        return timestamp <= latest && signature > 0 && signature == sct.remaining();
    }

    /** The content of a DER OCTET STRING. */
    private static byte[] derOctets(byte[] der) {
        if (der.length < 2 || der[0] != 0x04) {
            throw new IllegalArgumentException("Not an OCTET STRING");
        }
        int length = der[1] & 0xff;
        int offset = 2;
        if (length >= 0x80) {
            int bytes = length & 0x7f;
            length = 0;
            for (int i = 0; i < bytes; i++) {
                length = (length << 8) | (der[offset++] & 0xff);
            }
        }
        if (offset + length != der.length) {
            throw new IllegalArgumentException("Bad OCTET STRING length");
        }
        byte[] out = new byte[length];
        System.arraycopy(der, offset, out, 0, length);
        return out;
    }
}
