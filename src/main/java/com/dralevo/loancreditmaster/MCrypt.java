/*
 * Decrypts hex-encoded AES/CBC ciphertext into raw bytes and strips the zero bytes that trail the
 * text. The key and IV come from the native library as Base64 strings. The constructor turns them
 * into the key, IV and cipher objects that decrypt reuses on every call, so it must run first.
 * hexToBytes converts the hex input into the byte array the cipher consumes.
 */
package com.dralevo.loancreditmaster;

import android.content.Context;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {
    private String iv = "";
    private IvParameterSpec ivSpec;
    private String key = "";
    private SecretKeySpec keySpec;
    private Cipher cipher;
    public native String getKey();
    public native String getiv();
    static{  System.loadLibrary("keys");  }
    public MCrypt(Context context) {

        // Each native value is Base64-decoded into a String and turned back into bytes with the
        // platform charset, so the key and IV lengths are the byte lengths of those strings.
        iv=new String(android.util.Base64.decode( getiv(), Base64.DEFAULT));
        key=new String(android.util.Base64.decode(getKey(), Base64.DEFAULT));

        ivSpec = new IvParameterSpec(iv.getBytes());
        keySpec = new SecretKeySpec(key.getBytes(), "AES");
        try {
            // If the cipher can't be created, the exception is only printed and cipher stays null;
            // decrypt's catch then rethrows the resulting failure with the [decrypt] prefix.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }
    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0)
            throw new Exception("Empty string");

        byte[] decrypted = null;


        try {
            // Initialising on every call resets the CBC state to the fixed IV, so each string
            // decrypts independently of earlier calls.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            decrypted = cipher.doFinal(hexToBytes(code));
            int index=0;
            //NoPadding leaves zero bytes at the end; cut off the zeros that trail the text
            if(decrypted.length>0) {
                int count=0;
                // Counts zeros backwards from the last byte until the first nonzero one. For
                // example, bytes 41 42 00 00 give count 2 and a 2-byte result. A buffer of only
                // zeros gives count equal to its length and an empty array.
                for (index = decrypted.length - 1; index >= 0; index--) {
                    if(decrypted[index]!=0)
                        break;
                    count++;
                }
                if(count>0) {
                    byte[] buff = new byte[decrypted.length - count];
                    System.arraycopy(decrypted, 0, buff, 0,decrypted.length - count);
                    decrypted = buff;
                }
            }
        } catch (Exception e) {
            // Any failure, such as bad hex or an input length the cipher rejects, is rethrown as a
            // plain Exception with the cause's message behind the prefix.
            throw new Exception("[decrypt] " + e.getMessage());
        }
        return decrypted;
    }
    static char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Reads the string two characters at a time as base-16 bytes: "0aff" gives 10 and (byte)255,
     * which is -1. An odd trailing character is ignored. Null and strings shorter than two
     * characters give null. A non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str==null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i=0; i<len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i*2,i*2+2),16);
            }
            return buffer;
        }
    }

}
