/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 without line breaks. Both directions derive the key and IV the same way
 * through textToMD5, so a value decrypts only with the same key and iv strings used to encrypt it.
 * When a step throws, each method returns its input unchanged.
 */
package com.quaberix.flexcoder2.utilities;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils
{
    public static String encryptAES(String key, String iv, String value)
    {
        try
        {
            // The 32-character hex digest, taken as UTF-8, gives 32 bytes, so AES runs with a
            // 256-bit key; the IV takes the first 16 hex characters to match the 16-byte AES
            // block.
            byte[] KEY = textToMD5(key, 32).getBytes("UTF-8");
            byte[] IV = Arrays.copyOfRange(textToMD5(iv, 32).getBytes("UTF-8"), 0, 16);
            byte[] valueBytes = value.getBytes("UTF-8");

            SecretKeySpec secretKeySpec = new SecretKeySpec(KEY, "AES");
            AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(IV);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, algorithmParameterSpec);

            byte[] encryptedBytes = cipher.doFinal(valueBytes);
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Reached only after an exception, so the caller gets the plaintext back as an ordinary
        // string.
        return value;
    }

    public static String decryptAES(String key, String iv, String encryptedValue)
    {
        try
        {
            // Null or empty input yields an empty string before any key derivation.
            if(encryptedValue == null || encryptedValue.length() == 0)
            {
                return "";
            }

            byte[] KEY = textToMD5(key, 32).getBytes("UTF-8");
            byte[] IV = Arrays.copyOfRange(textToMD5(iv, 32).getBytes("UTF-8"), 0, 16);

            byte[] encodedData = Base64.decode(encryptedValue, Base64.NO_WRAP);
            SecretKeySpec secretKeySpec = new SecretKeySpec(KEY, "AES");
            AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(IV);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, algorithmParameterSpec);

            byte[] decryptedBytes = cipher.doFinal(encodedData);
            return new String(decryptedBytes, "UTF-8");
        }
        catch(Exception e)
        {
            // undecryptable input is returned unchanged
        }
        return encryptedValue;
    }

    public static String textToMD5(String text, int desiredLength)
    {
        String md5 = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes(), 0, text.length());
            // Signum 1 keeps the digest positive, and toString(16) drops leading zeros, which the
            // loop then restores. For example, a digest starting with byte 0x0a gives 31 hex
            // characters, and one '0' is prepended.
            md5 = new BigInteger(1, digest.digest()).toString(16);
            while(md5.length() < desiredLength)
            {
                md5 = "0" + md5;
            }
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        // Stays null if MD5 is unavailable; the callers' getBytes then throws inside their try
        // blocks.
        return md5;
    }
}
