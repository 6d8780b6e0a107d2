/*
 * Stand-in for the Play licensing library's Policy: the reason codes LicenseChecker reports.
 */
package com.google.android.vending.licensing;

public interface Policy {

    int NOT_LICENSED = 2;
    int RETRY = 3;
}
