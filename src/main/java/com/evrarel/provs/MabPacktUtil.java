package com.evrarel.provs;

import com.evrarel.tunnel.MabPacketStructure;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The provisioning frame as static calls, and the cipher that the provisioning data travel in. */
public class MabPacktUtil {
    private static final MabPacketStructure FRAME = new MabPacketStructure();
    // AES in counter mode keeps the length, so a decrypted frame still reads its own length.
    private static final SecretKeySpec KEY = new SecretKeySpec("MabProvFrameKey1".getBytes(), "AES");
    private static final IvParameterSpec IV = new IvParameterSpec(new byte[16]);

    public static void prepareMessage(byte[] buf, int type) {
        FRAME.prepareMessage(buf, type);
    }

    public static void addAttr(int type, byte[] value, byte[] buf) {
        FRAME.addAttribute(type, value, buf);
    }

    public static int twoByteToInt(byte[] buf, int offset) {
        return FRAME.twoByteToInt(buf, offset);
    }

    /** @return the first len bytes of buf, encrypted */
    public static byte[] encrypt(byte[] buf, int len) {
        return crypt(Cipher.ENCRYPT_MODE, buf, len);
    }

    /** @return the first len bytes of buf, decrypted */
    public static byte[] decrypt(byte[] buf, int len) {
        return crypt(Cipher.DECRYPT_MODE, buf, len);
    }

    private static byte[] crypt(int mode, byte[] buf, int len) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, KEY, IV);
            return cipher.doFinal(Arrays.copyOf(buf, len));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
