/*
 * Provides an HMAC-SHA256 helper over a fixed class-level key and an AES/CBC/PKCS7Padding
 * decryptor from the BouncyCastle provider. decrypt calls initCipher with defaultKey on every use,
 * which registers the provider, builds aesKey and looks up the cipher, then decrypts the whole
 * input in one doFinal with the fixed iv. Failures are printed or logged, not thrown: hmacSha256
 * then returns a one-byte array and decrypt returns null.
 */
package crypto;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AesCbcDecryptor {

    public static final byte[] hmacKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Creates a new Mac on each call. Success returns the 32-byte digest; a failure returns the
     * one-byte array set up below.
     */
    public static byte[] hmacSha256(byte[] message) {
        byte[] result = new byte[]{0};

        try {
            /*Create HmacSHA256 key*/
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret = new SecretKeySpec(hmacKey, mac.getAlgorithm());
            mac.init(secret);

            /*Generate the HmacSHA256 digest*/
            result = mac.doFinal(message);
        } catch (NoSuchAlgorithmException e) {
            Log.e("HMACTest", "Hash algorithm SHA-1 is not supported", e);
        } catch (InvalidKeyException e) {
            Log.e("HMACTest", "Invalid key", e);
        }

        return result;
    }


    public Key aesKey;
    /**
     * Sixteen bytes, the AES block size that CBC requires for its IV. The same IV is passed to
     * every decryption.
     */
    public byte[] iv = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
    public byte[] defaultKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    public Cipher cipher;

    public byte[] decrypt(byte[] rawData) {
        initCipher(defaultKey);
        byte[] decryptedData = null;

        try {
            // Any failure is printed and leaves the result null, for example bad padding or a
            // cipher that initCipher could not obtain.
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            decryptedData = cipher.doFinal(rawData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedData;
    }


    public void initCipher(byte[] secretKey){
        /*Init secretKey if its length is not in Multiple of 16 (Required for AES CBC Mode)*/
        if (secretKey.length % 16 != 0) {
            int strideSize = 0;
            if (secretKey.length % 16 != 0)
                strideSize = secretKey.length / 16 + 1;
            else
                strideSize = secretKey.length / 16;

            byte[] keyBytes = new byte[strideSize * 16];
            Arrays.fill(keyBytes, (byte) 0);
            System.arraycopy(secretKey, 0, keyBytes, 0, secretKey.length);
            secretKey = keyBytes;
        }

        /*Add BouncyCastle Security Provider*/
        Security.addProvider(new BouncyCastleProvider()); /*Add BouncyCastle Provider*/
        // addProvider leaves an already installed provider unchanged, so repeated calls do not add
        // duplicates. The cipher below is requested from that provider by its name "BC".
        aesKey = new SecretKeySpec(secretKey, "AES");
        try {
            // If the lookup fails, the exception is printed and cipher keeps its previous value,
            // which is null on the first call.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
    }


}
