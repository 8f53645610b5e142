/*
 * Wraps a MessageDigest for MD5: update feeds bytes in, and getDigest finishes the hash and writes
 * it into a caller buffer.
 */
package com.mivilin.rescuesdk.internal.util;

import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;

public class MD5Digest {
	private final Logger logger = InternalLoggerFactory.getLogger(this.getClass());

	MessageDigest messageDigest;

	public MD5Digest() {
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
		} catch (NoSuchAlgorithmException e) {
			logger.error("MD5 algorithm not found.");
		}
	}

	public void update(byte[] buf, int pos, int len) {
		messageDigest.update(buf, pos, len);
	}

	/**
	 * digest() also resets the hash state. The copy fills buf from index 0 with buf.length bytes,
	 * so buf may hold at most the 16 MD5 bytes.
	 */
	public void getDigest(byte[] buf, int pos, boolean stop) {
		byte[] digest = messageDigest.digest();
		System.arraycopy(digest, 0, buf, 0, buf.length);
	}

	public int getDigestLength() {
		return messageDigest.getDigestLength();
	}
}
