/*
 * Signs a string with SHA1withRSA using a private key given as Base64 PKCS#8 text, and returns the
 * signature as Base64 through Base64Util. The content is signed as its UTF-8 bytes.
 */
package com.draleria.payshare;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

    public static String sign(String content, String privateKey)
    {
        try
        {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64Util.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance(keyAlgorithm);
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature
                    .getInstance(signAlgorithm);

            signature.initSign(priKey);
            signature.update(content.getBytes(charsetName));

            byte[] signed = signature.sign();

            return Base64Util.encode(signed);
        }
        catch (Exception e)
        {
            // Any exception while building the key or signing is printed here and turns into a
            // null result, so callers must check for null rather than catch.
            e.printStackTrace();
        }

        return null;
    }

    private static final String keyAlgorithm = "RSA";
    private static final String signAlgorithm = "SHA1WithRSA";
    private static final String charsetName = "UTF-8";
}
