/*
 * Encrypts bytes with an RSA public key that the caller supplies as X.509 bytes. Input longer than
 * one block is split into chunks that each fit one PKCS#1 v1.5 block, and the encrypted chunks are
 * joined in order. The one cipher instance is reused for every chunk.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given by the caller.
 */
public class SecUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** PKCS#1 v1.5 padding takes 11 bytes of each block. */
    private static final int PADDING_BYTES = 11;

    /**
     * Encrypts data with an X.509 (DER) encoded RSA public key. Data longer than one block is
     * encrypted block by block and the cipher blocks are joined, each the key's length.
     */
    public static byte[] encryptByPublicKey(byte[] data, byte[] key) throws GeneralSecurityException {
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Plain bytes per block are the modulus length in bytes less the padding. For a 2048-bit
        // key, (2048+7)/8 = 256, and 256 minus 11 gives 245. So 500 bytes of data go in as chunks
        // of 245, 245 and 10, and come out as 768 bytes.
        int blockSize = (publicKey.getModulus().bitLength() + 7) / 8 - PADDING_BYTES;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data skips the loop and returns an empty array, not one encrypted empty block.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            // doFinal returns the cipher to its initialized state, so the next chunk is encrypted
            // with fresh padding under the same key.
            byte[] block = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }
}
