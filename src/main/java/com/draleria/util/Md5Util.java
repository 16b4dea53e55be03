/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or null if hashing fails.
 */
package com.draleria.util;

import java.security.MessageDigest;

public class Md5Util {

    public static final String md5(String str){

        char hexDigits[] = {'0','1','2','3','4','5','6','7','8','9',
                'a','b','c','d','e','f'};
        try{
            // Uses the platform default charset, so non-ASCII input is hashed in that encoding.
            byte[] btInput = str.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str2[] = new char[j * 2];
            int k = 0;

            for(int i=0 ; i < j; i++){
                byte byte0 = md[i];
                // The high nibble comes first, and the mask drops the sign bits from widening the
                // byte, so byte 0xAB yields a then b.
                str2[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str2[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str2);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
