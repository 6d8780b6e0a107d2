/*
 * Stand-in for the Play licensing library's AESObfuscator. It holds nothing: the LicenseChecker
 * stand-in stores no licence answer to obfuscate.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
