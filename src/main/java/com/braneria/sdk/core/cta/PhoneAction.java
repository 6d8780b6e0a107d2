/*
 * Opens a "tel:" url through an ACTION_VIEW intent and keeps the number for callers. The intent
 * receives the full url with its prefix, and launch failures are logged and reported to the
 * controller.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;
import android.net.Uri;

import com.braneria.sdk.core.AdController;
import com.braneria.sdk.core.Logger2;

public class PhoneAction extends ClickToAction
{
    private final String phoneNumber;

    public PhoneAction(String url) throws UnparseableUrlException
    {
        super(url);
        // Drops the four characters of "tel:", so "tel:123" gives "123"; the factory only builds
        // this action for urls with that prefix.
        phoneNumber = url.substring(4);
    }

    @Override
    public void perform(AdController adController)
    {
        try
        {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            adController.getContext().startActivity(intent);
        }
        catch (Exception ex)
        {
            Logger2.errorForScript(PhoneAction.class.getSimpleName() + " throws: " + ex.getMessage());
            adController.onActionFailed();
        }
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }
}
