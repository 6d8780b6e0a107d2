/*
 * Maps an ad click url to a ClickToAction subclass by its scheme prefix, defaulting to UrlAction.
 * Subclasses that parse parameters may throw UnparseableUrlException from their constructors. The
 * factory then retries the url as a plain UrlAction, so callers get an action for any non-null url
 * unless that retry also fails.
 */
package com.braneria.sdk.core.cta;

public class ClickToActionFactory
{
    private static final String calendarPrefix = "calendar:";
    private static final String telPrefix = "tel:";
    private static final String contactPrefix = "contact:";
    private static final String mailtoPrefix = "mailto:";
    private static final String smsPrefix = "sms:";
    private static final String facebookPrefix = "facebook:";
    private static final String twitterPrefix = "twitter:";

    public static ClickToAction createAction(String url)
    {
        ClickToAction action = null;
        try
        {
            // Prefixes are tested in order and case-sensitively, so "Tel:" falls through to
            // UrlAction. A null url is not caught here: startsWith throws NullPointerException
            // before any constructor runs.
            if (url.startsWith(calendarPrefix))
            {
                action = new CalendarAction(url);
            }
            else if (url.startsWith(telPrefix))
            {
                action = new PhoneAction(url);
            }
            else if (url.startsWith(contactPrefix))
            {
                action = new ContactAction(url);
            }
            else if (url.startsWith(mailtoPrefix))
            {
                action = new MailtoAction(url);
            }
            else if (url.startsWith(smsPrefix))
            {
                action = new SmsAction(url);
            }
            else if (url.startsWith(facebookPrefix))
            {
                action = new FacebookAction(url);
            }
            else if (url.startsWith(twitterPrefix))
            {
                action = new TwitterAction(url);
            }
            else
            {
                action = new UrlAction(url);
            }
        }
        catch (UnparseableUrlException ex)
        {
            try
            {
                // Retries as a generic view action; null is returned only if this constructor
                // throws too.
                action = new UrlAction(url);
            }
            catch (UnparseableUrlException exIgnore)
            {
                action = null;
            }
        }
        return action;
    }
}
