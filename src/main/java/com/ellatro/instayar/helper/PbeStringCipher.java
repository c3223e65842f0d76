/*
 * Encrypts and decrypts strings with a key derived from a passphrase by PBEWithMD5AndDES, using
 * the salt and iteration count held in fields. encrypt turns the UTF-8 bytes of the text into
 * Base64 ciphertext, and decrypt reverses this. Text encrypted under one passphrase therefore
 * decrypts only with the same passphrase. Each call builds a fresh key and cipher.
 */
package com.ellatro.instayar.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PbeStringCipher {
    /**
     * Set anew by each call; neither field carries anything from one call to the next.
     */
    Cipher pbeCipher, ecipher;

    // 8-byte Salt (placeholder value)
    byte[] salt = {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };

    // Iteration count
    int iterationCount = 19;

    /**
     * enPass is the passphrase and un is the Base64 ciphertext. A wrong passphrase usually shows
     * up as BadPaddingException.
     */
    public String decrypt(String enPass, String un)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        KeySpec keySpec = new PBEKeySpec(enPass.toCharArray(), salt,
                iterationCount);
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

        // The same salt and count go into both the key spec and the cipher parameters, and they
        // must match those used in encrypt, or decryption fails.
        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

        pbeCipher = Cipher.getInstance(key.getAlgorithm());
        pbeCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        byte[] dec;
        // Flag 0 is Base64.DEFAULT, which also accepts the line breaks that encrypt's DEFAULT
        // encoding inserts.
        dec =android.util.Base64.decode(un, 0);
        byte[] utf8Decoded = pbeCipher.doFinal(dec);
        return new String(utf8Decoded, "UTF-8");
    }

    public String encrypt(String enPass, String un)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        KeySpec keySpec = new PBEKeySpec(enPass.toCharArray(), salt,
                iterationCount);
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

        ecipher = Cipher.getInstance(key.getAlgorithm());
        ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
        byte[] enc;
        byte[] utf8 = un.getBytes("UTF-8");
        enc = ecipher.doFinal(utf8);
        // DEFAULT encoding wraps lines every 76 characters and adds a trailing newline, so the
        // returned string contains newlines. The Base64 output is ASCII, so the default charset
        // decodes it correctly.
        return new String(android.util.Base64.encode(enc, 0));
    }
}
