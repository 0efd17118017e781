/*
 * Encrypts and decrypts strings with an AES key derived from a password through PBEKeySpec (10
 * iterations, 128-bit key), in an uppercase hex form whose first 16 bytes are the salt. encrypt
 * gets a salt from createKeySpec and a shared IV from loadIv, then hex-encodes the salt followed
 * by the cipher output. decrypt reuses only the password from createKeySpec, rebuilds the spec
 * with the salt read from its input, and accepts only printable ASCII results. Both return null on
 * any exception, and decodeSecret reads the shared static secretSource.
 */
package com.alipay.sdk.security;

import com.alipay.sdk.util.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherHelper {
    /**
     * Public and mutable, so whatever a caller stores here is what decodeSecret reads next.
     */
    public static String secretSource = "";

    // Keeps every fourth character of the source
    public static String decodeSecret() {
        // The bound length - 1 drops a last character that falls on a multiple of four: "abcdefgh"
        // gives "ae", but "abcde" gives only "a", and a one-character source gives an empty
        // string.
        String decoded = new String();
        for (int i = 0; i < secretSource.length() - 1; i += 4) {
            decoded = decoded + secretSource.charAt(i);
        }
        return decoded;
    }

    /**
     * Returns uppercase hex of salt plus cipher text, or null if key creation, IV loading or any
     * cipher step throws, including a null plainText.
     */
    public static String encrypt(String secret, String plainText) {
        try {
            PBEKeySpec pbeSpec = createKeySpec(secret);
            // getBytes() uses the platform default charset, and decrypt's new String(...) does
            // too, so a round trip relies on both sides sharing that default.
            byte[] data = plainText.getBytes();
            byte[] ivBytes = loadIv();

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("");
            byte[] keyByteStream = keyFactory.generateSecret(pbeSpec).getEncoded();

            SecretKeySpec secretKey = new SecretKeySpec(keyByteStream, "AES");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));

            // Output is the salt followed by the cipher text
            byte[] seed = pbeSpec.getSalt();
            // The buffer is sized for the salt plus the size the cipher reports for this input.
            int newWholeLength = seed.length + cipher.getOutputSize(data.length);
            ByteBuffer newWhole = ByteBuffer.allocate(newWholeLength);
            newWhole.put(seed);
            // put(seed) advanced the buffer position, so doFinal writes the cipher text right
            // after the 16 salt bytes.
            cipher.doFinal(ByteBuffer.wrap(data), newWhole);
            byte[] encStefts = newWhole.array();
            return toHex(encStefts);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toHex(byte[] buf) {
        // Null yields an empty string rather than null; masking with 15 keeps negative bytes in
        // range, e.g. byte -1 gives (-1 >> 4) & 15 = 15 and -1 & 15 = 15, so "FF".
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            byte num = buf[i];
            result.append("0123456789ABCDEF".charAt((num >> 4) & 15)).append("0123456789ABCDEF".charAt(num & 15));
        }
        return result.toString();
    }

    /**
     * Reflection failures propagate as checked exceptions, which encrypt and decrypt turn into a
     * null result.
     */
    public static PBEKeySpec createKeySpec(String secretWhole) throws UnsupportedEncodingException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Fills the 16-byte salt through a reflectively loaded class
        Class<?> clz = Class.forName(new String(AppStarter.decode("")));
        Object obj = clz.newInstance();

        byte[] seed2 = new byte[16];
        Class<?>[] paramTypes = {seed2.getClass()};
        Method method = clz.getMethod("", paramTypes);
        method.setAccessible(true);
        method.invoke(obj, seed2);

        String secret = secretWhole;

        // The iteration count 10 and key length 128 must match the spec rebuilt in decrypt, or
        // keys differ and decryption fails.
        return new PBEKeySpec(secret.toCharArray(), seed2, 10, 128);
    }

    /**
     * Expects the hex from encrypt; any parse, key or padding failure, or a non-printable result,
     * yields null.
     */
    public static String decrypt(String secret, String secWhole) {
        try {
            byte[] primaryData;
            PBEKeySpec pbeSpec = createKeySpec(secret);

            // An odd trailing hex digit is ignored: five characters give two bytes, and a non-hex
            // pair throws NumberFormatException, ending in null.
            int secWholeLen = secWhole.length() / 2;
            byte[] whole = new byte[secWholeLen];
            for (int i = 0; i < secWholeLen; i++) {
                int startIndex = i * 2;
                whole[i] = Integer.valueOf(secWhole.substring(startIndex, startIndex + 2), 16).byteValue();
            }
            byte[] ivBytes = loadIv();

            // The first 16 bytes are the salt, the rest is the cipher text
            if (whole.length <= 16) {
                // Sixteen bytes or fewer hold no cipher text, so this path reaches the exception
                // below and returns null.
                primaryData = null;
            } else {
                // The salt from createKeySpec is discarded here; the one stored at encryption time
                // is what reproduces the key.
                PBEKeySpec specs = new PBEKeySpec(pbeSpec.getPassword(), Arrays.copyOf(whole, 16), 10, 128);
                SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("");
                byte[] keyBytes = secretKeyFactory.generateSecret(specs).getEncoded();
                SecretKeySpec primaryKey = new SecretKeySpec(keyBytes, "AES");
                Cipher cipher = Cipher.getInstance("");
                cipher.init(Cipher.DECRYPT_MODE, primaryKey, new IvParameterSpec(ivBytes));
                // Offset 16 skips the stored salt so only the cipher text is decrypted.
                primaryData = cipher.doFinal(whole, 16, whole.length - 16);
            }
            if (primaryData != null) {
                String ret = new String(primaryData);
                // Output that passed padding but is not printable ASCII is treated as a wrong key
                // and turned into null.
                if (CommonUtils.isPrintableAscii(ret)) {
                    return ret;
                }
                throw new Exception();
            }
            throw new Exception();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the characters at even indexes 0 to 46, 24 in all, and decodes them with
     * AppStarter.decode; a source shorter than 48 characters throws, prints the trace and returns
     * null, which then makes encrypt and decrypt return null.
     */
    public static byte[] loadIv() {
        try {
            String ivEncoded = "";
            StringBuilder newIvEncoded = new StringBuilder();
            // Keeps every second character
            for (int i = 0; i < 48; i += 2) {
                newIvEncoded.append(ivEncoded.charAt(i));
            }
            return AppStarter.decode(newIvEncoded.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
