package com.braneria.sdk.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digests {
    
    public enum DigestAlgorithm {
        MD5("MD5"),
        SHA1("SHA-1");
        
        private String algorithmName;
        
        private DigestAlgorithm(String algorithmName) {
            this.algorithmName = algorithmName;
        }
        
        @Override
        public String toString() {
            return algorithmName;
        }
        
        public static DigestAlgorithm fromAlgorithmName (String algorithmName) {
            if ( algorithmName.equals("MD5")  ) {
                return MD5;
            } else if ( algorithmName.equals("SHA-1") ){
                return SHA1;
            } else
            {
                // Any unrecognised name falls back to MD5. A null name throws
                // NullPointerException.
                return MD5;
            }
        }
    }
    
    /**
     * Given an input string and algorithm, this method returns the lower-case hex digest of the input
     * @param s The string to return a hash from
     * @param digestAlgorithm The digest algorithm to use
     * @return The string of the lowercase hex hash digest of the input
     */
    public static String hash(String s, DigestAlgorithm digestAlgorithm) {
        try {
            String input = s;
            // A null input hashes the same as an empty string.
            if (input == null) {
                input = "";
            } 
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm.toString());
            // Uses the platform default charset, so non-ASCII input can hash differently across
            // platforms.
            byte[] digest = messageDigest.digest(input.getBytes());
            // Signum 1 keeps a digest with its high bit set from turning negative.
            BigInteger bigInt = new BigInteger(1, digest);
            // Width is two hex digits per byte, so leading zeros survive. MD5 has 16 bytes, giving
            // "%032x".
            return String.format("%0" + (digest.length << 1) + "x", bigInt);
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-1 are required on every Java platform, so this is not expected.
            throw new AssertionError(e);
        }
    }
    
    /**
    * @param s The string to return an MD5 hash from
    * @return A lowercase hex hash string of the input
    */
    public static String md5(String s) {
        return hash(s, DigestAlgorithm.MD5);
    }
    
    /**
    * @param s The string to return an SHA1 hash from
    * @return A lowercase hex hash string of the input
    */
    public static String sha1(String s) {
        return hash(s, DigestAlgorithm.SHA1);
    }
}
