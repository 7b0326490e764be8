/*
 * Derives an AES key from three strings and uses it to encrypt and decrypt byte arrays, strings
 * and files. generateKey hashes the concatenated strings with SHA-1 and keeps 16 bytes. encodeFile
 * and decodeFile(SecretKey, byte[]) run the cipher, and the other helpers wrap them. saveFile
 * encrypts a string's bytes and writes them to a file, while decodeFile(File, SecretKey) reads the
 * file back through readFile and decrypts it. Both string-returning decoders report failure with
 * the text "Null" instead of a null reference.
 */
package com.evrarel.helper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import opt.log.OmLogger;

public class MabProtectedEncryption {

    /**
     * Transformation with no mode or padding, so the provider's defaults apply; encryption and
     * decryption both use this string and therefore match.
     */
    private static String algorithm = "AES";

    public static SecretKey generateKey(String password, String userId, String ResellerID) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // 128 bit AES key from the first 16 bytes of the SHA-1 digest
        byte[] salt = new byte[0];

        try {
            // Order matters: ResellerID, then userId, then password, encoded as UTF-8. Swapping
            // two arguments gives a different key.
            salt = (ResellerID + userId + password).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Concatenating a byte array prints its type and identity hash, not its contents.
        OmLogger.logger.info("HomeActivity", "Key ====" + salt);
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        salt = Arrays.copyOf(sha.digest(salt), 16);
        return new SecretKeySpec(salt, "AES");
    }

    public static byte[] encodeFile(SecretKey skey, byte[] fileData) throws Exception {
        byte[] raw = skey.getEncoded();
        // The key is rebuilt from its raw encoding, so any SecretKey whose getEncoded returns 16,
        // 24 or 32 bytes works here.
        SecretKeySpec skeySpec = new SecretKeySpec(raw, 0, raw.length, algorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(fileData);
    }

    public static byte[] decodeFile(SecretKey skey, byte[] fileData) throws Exception {
        byte[] raw = skey.getEncoded();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, 0, raw.length, algorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(fileData);
    }

    public static byte[] saveFile(String fileData, File file,SecretKey key) {

        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // getBytes uses the platform default charset, and decodeFile turns bytes back into
            // text with new String, which uses the same default, so text round-trips on one
            // platform.
            byte[] encrypted = encodeFile(key, fileData.getBytes());
            bos.write(encrypted);
            bos.flush();
            bos.close();
            return encrypted;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any failure, so callers get null instead of the ciphertext.
        return null;
    }

    public static String decodeFile(File file,SecretKey skey) {
        String decrypedFileData = null;
        try {
            byte[] decrypted = decodeFile(skey, readFile(file));
            decrypedFileData = new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            // A null from readFile also ends here, because doFinal rejects a null input buffer.
            decrypedFileData = "Null";
        }

        return decrypedFileData;
    }

    public static String decodeFile(byte[] encodedData,SecretKey skey) {
        String decrypedFileData = null;
        try {
            byte[] decrypted = decodeFile(skey, encodedData);
            decrypedFileData = new String(decrypted);
        } catch (Exception e) {

            e.printStackTrace();
            decrypedFileData = "Null";
        }
        return decrypedFileData;
    }

    public static byte[] readFile(File file) {
        byte[] contents;
        // A missing file has length 0 here, then fails to open below, so readFile returns null.
        int size = (int) file.length();
        OmLogger.logger.info("MainActivity", "Decrypting file size ===" + size);
        contents = new byte[size];
        try {

            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            try {
                bis.read(contents); // Read file Contents into contents array
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return contents;
    }
}
