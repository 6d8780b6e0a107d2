/*
 * Stand-in for the Play licensing library's ServerManagedPolicy. It holds nothing: the
 * LicenseChecker stand-in refuses whatever the policy.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
