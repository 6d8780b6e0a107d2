/*
 * Stand-in for the User Messaging Platform's FormError (com.google.android.ump): the error a form
 * or a consent-info update reports. The stand-in's forms and updates never fail, so it makes none.
 */
package com.google.android.ump;

public abstract class FormError {

    public abstract String getMessage();
}
