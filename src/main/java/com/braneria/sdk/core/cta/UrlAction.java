/*
 * Fallback action that passes the url as-is to an ACTION_VIEW intent and lets the system pick a
 * handler, such as a browser. The factory uses it for unknown prefixes and after other
 * constructors fail to parse.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;
import android.net.Uri;

import com.braneria.sdk.core.AdController;
import com.braneria.sdk.core.Logger2;

public class UrlAction extends ClickToAction
{

    public UrlAction(String url) throws UnparseableUrlException
    {
        super(url);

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
            // Failure to find or start a handler is logged and reported to the controller.
            Logger2.errorForScript(UrlAction.class.getSimpleName() + " throws: " + ex.getMessage());
            adController.onActionFailed();
        }
    }

}
