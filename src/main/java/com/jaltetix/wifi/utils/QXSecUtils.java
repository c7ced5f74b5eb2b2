/*
 * Encoding and digest helpers: Base64 without line wrapping for strings and byte arrays, an MD5
 * hex digest, and AES-CBC encryption whose ciphertext is returned as Base64. The methods are
 * static and independent and share only the log tag.
 */
package com.jaltetix.wifi.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QXSecUtils {
    private static final String TAG = "QXSecUtils";

    /**
     * base64编码, 无换行。
     */
    public static String b64EncodeToStringWithNoWrap(String input) {
        QXLogUtils.i(TAG, "b64EncodeToString() input = "+input);
        String value = "";
        if (input == null || input.length() < 1) {
            QXLogUtils.w(TAG, "b64EncodeToString() failed, input is null.");
            return value;
        }
        // String.getBytes() uses the platform default charset; null or empty input returns ""
        // after a warning.
        value = Base64.encodeToString(input.getBytes(),
                Base64.NO_WRAP);
        return value;
    }

    /**
     * base64编码, 无换行。
     */
    public static String b64EncodeToStringWithNoWrap(byte[] input) {
        // Concatenating the array logs its type and identity hash, not its contents.
        QXLogUtils.i(TAG, "b64EncodeToString() input = "+input);
        String value = "";
        if (input == null || input.length < 1) {
            QXLogUtils.w(TAG, "b64EncodeToString() failed, input is null.");
            return value;
        }
        value = Base64.encodeToString(input,
                Base64.NO_WRAP);
        return value;
    }

    /**
     * md5摘要
     */
    public static String md5(String sourceStr) {
        QXLogUtils.i(TAG, "md5() sourceStr = "+sourceStr);
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sourceStr.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negative values are moved into 0..255, and values
                // below 16 get a leading zero: byte -1 becomes "ff" and byte 10 becomes "0a",
                // giving 32 lowercase hex characters in all.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            QXLogUtils.e(TAG, "md5() failed, " + e.toString());
        }
        return result;
    }

    /**
     * AES加密
     */
    public static String aes(String str, String key, String iv)
            throws UnsupportedEncodingException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException,
            InvalidKeyException {
        // Key and IV are upper-cased with Locale.ROOT before use, so keys that differ only in
        // letter case encrypt the same way. Their default-charset bytes must be 16, 24 or 32 long
        // for the key and 16 for the IV, or init throws.
        key = key.toUpperCase(Locale.ROOT);
        iv = iv.toUpperCase(Locale.ROOT);

        byte[] str_byte = str.getBytes("UTF-8");
        byte[] key_byte = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(key_byte, "AES");
        byte[] iv_byte = iv.getBytes();
        IvParameterSpec ivParamSpec = new IvParameterSpec(iv_byte);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParamSpec);
        // PKCS5 padding fills out whole 16-byte blocks: a 5-byte input yields 16 bytes of
        // ciphertext, which is 24 Base64 characters.
        byte[] encrypt = cipher.doFinal(str_byte);
        return Base64.encodeToString(encrypt, Base64.NO_WRAP);
    }
}
