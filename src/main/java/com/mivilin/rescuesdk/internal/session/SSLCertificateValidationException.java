package com.mivilin.rescuesdk.internal.session;

/**
 * The server certificate failed validation for the current time.
 */
public class SSLCertificateValidationException extends SSLException {
}
