/*
 * Checks that SecUtil.encryptByPublicKey gives RSA ciphertext that the matching private key reads
 * back with PKCS#1 padding, including input longer than one block. A new 2048-bit pair is
 * generated for each run, and its encoded public key goes to SecUtil while the private key
 * decrypts.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Random;

import javax.crypto.Cipher;

public class SecUtilTest {

    @Test
    public void encryptsWithThePublicKeyForThePrivateKeyToRead() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        byte[] key = pair.getPublic().getEncoded();

        // 600 bytes take three 245-byte blocks of a 2048-bit key
        byte[] data = new byte[600];
        // Seeded, so the 600 bytes are the same on every run.
        new Random(7).nextBytes(data);
        byte[] encrypted = SecUtil.encryptByPublicKey(data, key);
        // PKCS#1 v1.5 padding takes 11 of a 2048-bit key's 256 bytes, so a block carries at most
        // 245; 600 bytes need three blocks, each encrypting to 256 bytes, which gives 768.
        assertEquals(3 * 256, encrypted.length);
        assertArrayEquals(data, decrypt(encrypted, pair));

        byte[] small = "login-state".getBytes("UTF-8");
        assertArrayEquals(small, decrypt(SecUtil.encryptByPublicKey(small, key), pair));

        // Three bytes are no encoded public key, so parsing the key fails with a
        // GeneralSecurityException subclass.
        assertThrows(GeneralSecurityException.class, () -> SecUtil.encryptByPublicKey(data, new byte[]{1, 2, 3}));
    }

    /**
     * Decrypts each 256-byte block on its own and joins the plaintexts in order; it relies on a
     * 2048-bit key and a length that is a multiple of 256.
     */
    private static byte[] decrypt(byte[] encrypted, KeyPair pair) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < encrypted.length; offset += 256) {
            out.writeBytes(cipher.doFinal(encrypted, offset, 256));
        }
        return out.toByteArray();
    }
}
