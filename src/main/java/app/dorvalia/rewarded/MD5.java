/*
 * Singleton that returns the MD5 digest of a string as 32 lowercase hex characters, or "" when MD5
 * is unavailable.
 */
package app.dorvalia.rewarded;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    private static MD5 md5 = new MD5();

    private MD5() {

    }

    public static MD5 getInstance() {
        return md5;
    }

    public String execute(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // US-ASCII gives one byte per character, so str.length() is the full byte count.
            messageDigest.update(str.getBytes(Charset.forName("US-ASCII")), 0, str.length());
            byte[] magnitude = messageDigest.digest();
            BigInteger bi = new BigInteger(1, magnitude);
            // Sixteen digest bytes give a width of 16 << 1 = 32. The zero padding keeps leading
            // zeros that BigInteger drops, so a digest starting with byte 0x0a still prints "0a".
            return String.format("%0" + (magnitude.length << 1) + "x", bi);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
