/*
 * Encrypts bytes with an RSA public key given as a Base64 X.509 string. It splits the input into
 * chunks, runs each chunk through one PKCS#1-padded RSA operation, and concatenates the cipher
 * blocks.
 */
package com.alibaba.baichuan.log.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    /**
     * 加密算法RSA
     */
    public static final String KEY_ALGORITHM = "RSA";

    /**
     * Largest plaintext slice passed to one doFinal call, because PKCS1Padding limits how many
     * bytes fit in a single RSA block.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * 公钥加密
     *
     * @param data      源数据
     * @param publicKey 公钥(Base64编码后)
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey)
            throws Exception {
        byte[] keyBytes = Base64.decode(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory
                .getInstance(KEY_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(x509KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            // Offsets advance by the chunk counter. For example, 300 bytes give slices of 117, 117
            // and 66 at offsets 0, 117 and 234. Empty input skips the loop and returns an empty
            // array.
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }
}
