/*
 * Encrypts a UTF-8 string with an RSA public key and returns the ciphertext as Base64. The key is
 * given as Base64 of X.509 SubjectPublicKeyInfo bytes, and PKCS#1 v1.5 padding is used.
 */
package com.prirara.video.editor.effect.effectnew.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {


    /**
     * The UTF-8 bytes of plainText may be at most the key size in bytes minus 11, for example 245
     * for a 2048-bit key, or doFinal throws IllegalBlockSizeException. The result is encoded with
     * Base64.DEFAULT, which adds line breaks.
     */
    public static String encryptWithRsa(String plainText, String base64PublicKey)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        // 解码 Base64 格式的 RSA 公钥
        byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // generatePublic throws InvalidKeySpecException when the bytes are not a valid X.509
        // public key.
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));

        // 初始化 RSA 加密器
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // PKCS#1 v1.5 encryption padding is random, so the same text gives a different ciphertext
        // on each call.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // 执行加密
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes(Charset.forName("UTF-8")));

        // 返回 Base64 编码的密文
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }


}
