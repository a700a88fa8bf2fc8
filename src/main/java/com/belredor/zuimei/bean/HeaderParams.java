/*
 * Signs a request once, at construction: a random nonce and the current time are joined with the
 * user id and token and hashed, and the getters only read the stored values. A new instance is
 * needed for a fresh nonce and timestamp.
 */
package com.belredor.zuimei.bean;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 请求签名头: sign = md5(userId&token&nonce&timestamp), 小写十六进制
 */
public class HeaderParams {
    private long userId;
    private String token;
    private String nonce;
    private long timestamp;
    private String sign;

    public HeaderParams(long userId, String token) {
        this.userId = userId;
        this.token = token;
        this.nonce = UUID.randomUUID().toString();
        this.timestamp = System.currentTimeMillis();
        // E.g. userId 7 and token "t" hash "7&t&" + nonce + "&" + timestamp; a null token becomes
        // the text "null".
        this.sign = md5(userId + "&" + token + "&" + nonce + "&" + timestamp);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest non-negative, and %032x pads leading zeros to exactly 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getNonce() {
        return nonce;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
