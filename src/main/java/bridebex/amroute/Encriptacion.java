/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, returning and accepting
 * Base64 text. The constructor derives a 256-bit key by hashing a fixed seed with SHA-256 and
 * builds one IV through getIV. Every encrypt and decrypt call reuses that key and IV.
 */
package bridebex.amroute;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encriptacion
{
    String SEED_16_CHARACTER = "YOUR_SECRET_SEED";
    byte[] iv;
    String Siv;

    private final Cipher cipher;
    private final SecretKeySpec key;
    private AlgorithmParameterSpec spec;

    public Encriptacion() throws Exception
    {
        // hash the seed with SHA-256 to get the key
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(SEED_16_CHARACTER.getBytes("UTF-8"));
        // SHA-256 yields exactly 32 bytes, so the whole digest is copied and AES runs with a
        // 256-bit key.
        byte[] keyBytes = new byte[32]; // 32 * 8 = 256
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        key = new SecretKeySpec(keyBytes, "AES");
        spec = getIV();
    }

    public AlgorithmParameterSpec getIV()
    {
        Siv = "0000000000000000";

        try
        {
            // AES-CBC needs a 16-byte IV; the 16 characters here are one byte each in UTF-8, which
            // gives that length.
            iv = Siv.getBytes("UTF-8");
        }

        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return new IvParameterSpec(iv);
    }


    public String encrypt(String plainText) throws Exception
    {
        // The cipher is re-initialised on every call, and one Cipher object is shared, so calls on
        // one instance must not overlap across threads.
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        return new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8"); // Base64 so the result can be returned as a string
    }

    public String decrypt(String cryptedText) throws Exception
    {
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] encrypted = Base64.decode(cryptedText, Base64.DEFAULT); // the encrypted text is Base64
        byte[] decrypted = cipher.doFinal(encrypted);
        // Decoding uses UTF-8 to match encrypt; input made with a different key or IV, or with
        // broken padding, makes doFinal throw.
        return new String(decrypted, "UTF-8");
    }
}
