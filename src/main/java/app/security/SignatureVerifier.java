package app.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import de.syrero.android.core.billing.Base64DecoderException;

/**
 * Checks the store's signature of a purchase against the app's public key.
 */
public class SignatureVerifier {
    public static final String KEY_FACTORY_ALGORITHM = "RSA";
    public static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only when signature (base64) is a SHA1withRSA signature of signedData made with the key
     * that belongs to base64PublicKey (an X.509 encoded RSA public key).
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature)
            throws GeneralSecurityException, Base64DecoderException {
        // A missing key, data or signature gives false rather than an exception.
        if (base64PublicKey == null || signedData == null || signature == null) {
            return false;
        }
        // The key has to be X.509 encoded. Any other encoding throws a GeneralSecurityException,
        // not false.
        PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                .generatePublic(new X509EncodedKeySpec(decode(base64PublicKey)));
        Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
        verifier.initVerify(key);
        // The bytes checked are the UTF-8 bytes of signedData, so the text has to match the signed
        // text exactly.
        verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(decode(signature));
    }

    /**
     * Bad base64 is turned into the checked Base64DecoderException, so callers handle one declared
     * type.
     */
    public static byte[] decode(String base64) throws Base64DecoderException {
        try {
            return Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
