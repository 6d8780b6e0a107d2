/*
 * Checked error for an action url whose parameters cannot be parsed; its message holds that url.
 */
package com.braneria.sdk.core.cta;

public class UnparseableUrlException extends Exception
{

    public UnparseableUrlException(String url)
    {
        super("We don't know how to parse this url:" + url);
    }
}
