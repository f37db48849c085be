package com.samsung.overmob.mygalaxy.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifra il parametro p delle chiamate ai feed e al CRM: AES/CBC con l'IV in testa,
 * in Base64 URL-safe senza padding, cosi' il risultato va in coda all'URL senza codifica.
 */
public class CrmEncrypter {

    private static final byte[] KEY = "MyGalaxyParamKey".getBytes();
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encrypt(byte[] plain) throws UnsupportedEncodingException {
        try {
            // IV ricavato dal testo: stessi parametri, stesso URL (la chiave della cache dei feed)
            byte[] iv = MessageDigest.getInstance("MD5").digest(plain);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, FLAGS);
        } catch (GeneralSecurityException e) {
            throw new UnsupportedEncodingException(e.getMessage());
        }
    }

    // le chiamate V3 (instant win) usano lo stesso formato
    public static String encryptV3(byte[] plain) throws UnsupportedEncodingException {
        return encrypt(plain);
    }

    public static String decrypt(String crypted) throws Exception {
        byte[] in = Base64.decode(crypted, FLAGS);
        byte[] iv = new byte[16];
        System.arraycopy(in, 0, iv, 0, iv.length);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, iv.length, in.length - iv.length);
        return new String(plain, "UTF-8");
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return c;
    }
}
