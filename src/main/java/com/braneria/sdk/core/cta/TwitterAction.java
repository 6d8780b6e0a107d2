/*
 * Opens a "twitter:" url as an ACTION_VIEW intent for whatever app handles it. The constructor
 * parses the {key:value|...} block only to back the getters for image url, link, text and saved
 * image; perform uses the raw url. If parsing throws, the factory builds a UrlAction instead.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;
import android.net.Uri;

import com.braneria.sdk.core.AdController;
import com.braneria.sdk.core.Logger2;

public class TwitterAction extends ClickToAction
{

    private ParameterMap params;

    public TwitterAction(String url) throws UnparseableUrlException
    {
        super(url);
        params = parseParams(url);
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
            // Launch failures, such as no handler for the scheme, are logged under a generic tag
            // and reported through onActionFailed.
            Logger2.errorForScript("Click-To-Action throws: " + ex.getMessage());
            adController.onActionFailed();
        }
    }

    public String getImageUrl()
    {
        return params.getOrEmpty("imageurl");
    }


    public String getUrlParameter()
    {
        return params.getOrEmpty("url");
    }

    public String getText()
    {
        return params.getOrEmpty("text");
    }

    public String getSavedImage()
    {
        return params.getOrEmpty("savedImage");
    }
}
