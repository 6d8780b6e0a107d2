/*
 * Base class for click actions built from an ad url. It keeps the raw url and offers parseParams,
 * which subclasses call from their constructors to turn a "prefix:{key:value|key:value}" url into
 * a ParameterMap. perform then acts on that data through the AdController.
 */
package com.braneria.sdk.core.cta;

import com.braneria.sdk.core.AdController;

public abstract class ClickToAction
{
    protected final String url;

    public ClickToAction(String url) throws UnparseableUrlException
    {
        this.url = url;
    }

    protected ParameterMap parseParams(String url) throws UnparseableUrlException
    {
        try
        {
            ParameterMap map = new ParameterMap();

            // The whole url must end with a brace block placed right after a colon; otherwise an
            // empty map is returned.
            if (!url.matches(".*:\\{.*\\}"))
            {
                // No parameters in this url
                return map;
            }
            // Takes the text between the first '{' and the first '}', so a '}' inside a value cuts
            // the block short.
            String parametersPart = url.substring(url.indexOf("{") + 1, url.indexOf("}"));
            String pairs[] = parametersPart.split("\\|");
            for (String pair : pairs)
            {
                pair = pair.trim();
                String tokens[] = pair.split(":");
                String key = tokens[0];
                // Colons after the first one belong to the value: "a:b:c" gives key "a" and value
                // "b:c".
                if (tokens.length > 2)
                {
                    // In case tokens contains more than 2 elements, we have to
                    // merge all tokens apart from the first one into one
                    String value = "";
                    for (int i = 1; i < tokens.length - 1; i++)
                    {
                        value += tokens[i] + ":";
                    }
                    value += tokens[tokens.length - 1];
                    tokens[1] = value;
                }
                // Pairs with no colon, or with nothing after it, are skipped, and a repeated key
                // keeps its last value.
                if (tokens.length >= 2)
                {
                    map.put(key, tokens[1].trim());
                }
            }

            return map;
        }
        catch (Exception e)
        {
            // Any runtime failure, including a null url, becomes UnparseableUrlException, which
            // the factory answers with a UrlAction.
            throw new UnparseableUrlException(url);
        }
    }

    public abstract void perform(AdController adController);

    public String getUrl() {
        return url;
    }

}
