/*
 * Checks a completed TLS session for a hostname in two stages: first the hostname verifier, then
 * certificate pinning on a cleaned peer chain. Before the pin check, the host is cut down to its
 * last three dot-separated labels. This lets pins keyed on a three-label host also cover deeper
 * subdomains.
 */
package com.mivilin.rescuesdk.internal.comm.socket;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import okhttp3.CertificatePinner;
import okhttp3.internal.tls.CertificateChainCleaner;

public class RescueSocketVerifier {
    private final HostnameVerifier hostnameVerifier;
    private final CertificateChainCleaner certificateChainCleaner;
    private final CertificatePinner certificatePinner;

    public RescueSocketVerifier(HostnameVerifier hostnameVerifier, CertificateChainCleaner certificateChainCleaner, CertificatePinner certificatePinner) {
        this.hostnameVerifier = hostnameVerifier;
        this.certificateChainCleaner = certificateChainCleaner;
        this.certificatePinner = certificatePinner;
    }

    public void verify(String hostname, SSLSession session) throws SSLPeerUnverifiedException {
        if (!hostnameVerifier.verify(hostname, session)) {
            throw new SSLPeerUnverifiedException("Unknown host name: " + hostname);
        }

        // Only the cleaned chain reaches the pinner, whose check throws SSLPeerUnverifiedException
        // when no pin matches. getPeerCertificates also throws that exception if the peer was
        // never verified.
        List<Certificate> nonPinnedCerts = certificateChainCleaner.clean(Arrays.asList(session.getPeerCertificates()), hostname);
        String pinnableHost = normalizeHostForCertPinner(hostname);
        certificatePinner.check(pinnableHost, nonPinnedCerts);
    }

    private String normalizeHostForCertPinner(String normalizedHost) {
        String[] parts = normalizedHost.split("\\.");
        int partsSize = parts.length;

        // Example: a.b.example.com has four labels and becomes b.example.com. Hosts such as
        // example.com or b.example.com are returned unchanged.
        if (partsSize > 3) {
            return parts[partsSize - 3] + '.' + parts[partsSize - 2] + '.' + parts[partsSize - 1];
        } else {
            return normalizedHost;
        }
    }
}
