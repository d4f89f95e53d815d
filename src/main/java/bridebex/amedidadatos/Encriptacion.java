/*
 * Encrypts and decrypts text with AES in CBC mode, exchanging it as Base64 text. The key is the
 * SHA-256 digest of a fixed seed string, and the key, cipher and IV are built once in the
 * constructor and reused by each call, so the other side must share that same seed and IV.
 */
package bridebex.amedidadatos;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encriptacion
{
    String SEED_16_CHARACTER = "YOUR_ENCRYPTION_SEED";
    private final Cipher cipher;
    private final SecretKeySpec key;
    private AlgorithmParameterSpec spec;
    String Siv;
    byte [] iv;

    public Encriptacion() throws Exception
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(SEED_16_CHARACTER.getBytes("UTF-8"));
        byte[] keyBytes = new byte[32];
        // SHA-256 gives exactly 32 bytes, so the whole digest is copied and the key is 256 bits
        // long.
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
            iv = Siv.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        return new IvParameterSpec(iv);
    }
    public String encrypt(String value) throws Exception
    {
        // init runs on every call because the cipher object is shared and this resets its mode;
        // calls from several threads at once would interfere with each other.
        cipher.init(Cipher.ENCRYPT_MODE, key, spec);
        byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
        return new String (Base64.encode(encrypted,Base64.DEFAULT), "UTF-8");
    }

    public String decrypt(String encrypted) throws Exception
    {
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        byte[] value = Base64.decode(encrypted, Base64.DEFAULT);
        byte[] decrypted = cipher.doFinal(value);
        return new String(decrypted, "UTF-8");
    }
}
