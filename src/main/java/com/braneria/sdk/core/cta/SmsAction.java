/*
 * Opens an SMS compose screen from an "sms:number?body=text" url. perform splits the url itself on
 * each call, stores the number and body in fields, and sends them as the intent's data and its
 * sms_body extra. The getters return empty strings until perform has run.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;
import android.net.Uri;

import com.braneria.sdk.core.AdController;

public class SmsAction extends ClickToAction
{

    private String number = "";
    private String body = "";

    public SmsAction(String url) throws UnparseableUrlException
    {
        super(url);

    }

    @Override
    public void perform(AdController adController)
    {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        // For "sms:123?body=hi" the parts are "sms:123" and "hi", giving number "123" and body
        // "hi"; with no body marker the whole rest of the url is the number.
        String params[] = url.split("\\?body\\=");
        if (params != null && params.length > 0)
        {
            // The colon index is taken from the full url, but the colon also sits in the first
            // part, so this cuts the scheme off there.
            number = params[0].substring(url.indexOf(":") + 1);
            if (params.length > 1)
            {
                body = params[1];
            }
        }
        smsIntent.setData(Uri.parse("sms:" + number));
        smsIntent.putExtra("sms_body", body);
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            adController.getContext().startActivity(smsIntent);
        }
        catch (Exception ex)
        {
            // Unlike the other actions, failures here are reported without logging.
            adController.onActionFailed();
        }
    }

    public String getBody()
    {
        return body;
    }

    public String getNumber()
    {
        return number;
    }

}
