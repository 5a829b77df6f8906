/*
 * Makes 256-bit AES keys and encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5
 * padding. encryptMsg puts the IV in front of the cipher text, and decryptMsg splits it off again.
 * So the same SecretKey must be given to both methods, and the byte array must pass between them
 * unchanged.
 */
package com.belvotro.MedRecords.utilities;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class StringEncrypter {


    public SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        return keyGenerator.generateKey();
    }

    /*******For encrypting message: a random IV, then the cipher text*********/
    public byte[] encryptMsg(String message, SecretKey secret)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidParameterException,
            IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // No IV is given, so the cipher makes its own, and encrypting the same text twice with one
        // key gives different bytes.
        cipher.init(Cipher.ENCRYPT_MODE, secret);
        byte[] encrypted = cipher.doFinal(message.getBytes("UTF-8"));
        // The length is 16 IV bytes plus the padded text. "hello" pads to one 16-byte block,
        // giving 32 bytes.
        byte[] cipherText = new byte[16 + encrypted.length];
        System.arraycopy(cipher.getIV(), 0, cipherText, 0, 16);
        System.arraycopy(encrypted, 0, cipherText, 16, encrypted.length);
        return cipherText;
    }

    /****For decrypting message: the IV is its first 16 bytes****/
    public String decryptMsg(byte[] cipherText, SecretKey secret)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidParameterException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException, InvalidAlgorithmParameterException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // An array shorter than 16 bytes cannot supply an IV. A wrong key or changed bytes usually
        // fail with BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(cipherText, 0, 16));
        return new String(cipher.doFinal(cipherText, 16, cipherText.length - 16), "UTF-8");
    }

    public void StringEncrypter() {}

}
