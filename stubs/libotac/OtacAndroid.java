/*
 * Stand-in for the work of libotac_android, the OTAC SDK's native library, which can't be had;
 * stubs/otac_android.c forwards NDKInterface's native methods here. initSdk derives a secret from
 * the OTAC info and skey; getOtac gives the RFC 6238 TOTP of that secret (HMAC-SHA1, 30-second
 * steps, 6 digits) at a timestamp in milliseconds.
 */
package libotac;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtacAndroid {
    private static final int INTERVAL = 30;
    private static final String FAILED = "{\"RESULT\":\"FAILED\"}";

    public static String initSdk(String otacInfo, String skey) throws Exception {
        if (isEmpty(otacInfo) || isEmpty(skey)) {
            return FAILED;
        }
        StringBuilder secret = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest((otacInfo + ":" + skey).getBytes(StandardCharsets.UTF_8))) {
            secret.append(String.format("%02x", b));
        }
        return "{\"RESULT\":\"SUCCESS\",\"SECRET\":\"" + secret + "\",\"INTERVAL\":\"" + INTERVAL + "\"}";
    }

    public static String getOtac(String secret, String timestamp) throws Exception {
        long millis;
        try {
            millis = Long.parseLong(timestamp);
        } catch (NumberFormatException | NullPointerException e) {
            return FAILED;
        }
        if (isEmpty(secret)) {
            return FAILED;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 1000 / INTERVAL).array());
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return "{\"RESULT\":\"SUCCESS\",\"OTAC\":\"" + String.format("%06d", binary % 1000000) + "\"}";
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
