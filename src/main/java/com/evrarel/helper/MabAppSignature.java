/*
 * Fingerprints the installed package's signing certificates as one SHA-1 over all of them in
 * order, encoded as Base64 without line breaks.
 */
package com.evrarel.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MabAppSignature {
    /** @return the SHA-1 of the app's signing certificates in Base64, or "" when there are none */
    @SuppressWarnings("deprecation")
    public static String getAppSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            // With several certificates the digest covers their bytes concatenated, so their order
            // affects the result.
            for (Signature signature : signatures) {
                sha.update(signature.toByteArray());
            }
            return Base64.encodeToString(sha.digest(), Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
