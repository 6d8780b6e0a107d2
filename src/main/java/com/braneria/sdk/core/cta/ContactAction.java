/*
 * Turns a "contact:{key:value|...}" url into a prefilled add-contact screen. The constructor
 * parses the parameters and builds the postal address once. perform copies the getters' values
 * into an ACTION_INSERT intent for raw contacts and starts it through the AdController's context.
 * Missing keys become empty strings through getOrEmpty, so each extra is present even when its key
 * is absent.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;
import android.provider.ContactsContract;

import com.braneria.sdk.core.AdController;
import com.braneria.sdk.core.Logger2;

public class ContactAction extends ClickToAction
{
    // Keep this array according to format "street, city, state, zip, country"
    private static final String[] addressFields = new String[]
    {
            "street",
            "city",
            "state",
            "zip",
            "country"
    };
    /**
     * Placed after every address field except the last one.
     */
    private static final String separator = ", ";
    private ParameterMap params;
    private String address;

    public ContactAction(String url) throws UnparseableUrlException
    {
        super(url);
        params = parseParams(url);
        // This must follow parseParams, since formatAddress reads params.
        address = formatAddress();
    }

    private String formatAddress()
    {
        StringBuilder stringBuilder = new StringBuilder();
        // Each non-empty field before the last gets a trailing separator and empty ones are
        // skipped: street "A", city "B", country "C" gives "A, B, C", while without a country it
        // gives "A, B, ".
        for (int i = 0; i < addressFields.length - 1; i++)
        {
            String addressField = params.getOrEmpty(addressFields[i]);
            if (!addressField.isEmpty())
            {
                stringBuilder.append(addressField);
                stringBuilder.append(separator);
            }
        }
        int lastAddressFieldIndex = addressFields.length - 1;
        if (lastAddressFieldIndex >= 0)
        {
            String lastAddressField = params.getOrEmpty(addressFields[lastAddressFieldIndex]);
            if (!lastAddressField.isEmpty())
            {
                stringBuilder.append(lastAddressField);
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void perform(AdController adController)
    {
        Intent contactIntent = new Intent(Intent.ACTION_INSERT);
        // No {...} block in the url means there is nothing to insert, so no screen is opened.
        if (params.isEmpty())
        {
            // Parsing error, do nothing
            return;
        }
        // These extra names match the string values of the ContactsContract.Intents.Insert keys
        // that the insert screen reads to prefill its fields.
        contactIntent.setType("vnd.android.cursor.dir/raw_contact");
        contactIntent.putExtra("name", getFullName());
        contactIntent.putExtra("email", getEmail());
        contactIntent.putExtra("phone", getPhone());
        contactIntent.putExtra("company", getCompany());
        contactIntent.putExtra("postal", getAddress());
        // The fax number goes in the secondary phone slot, typed as a work fax.
        contactIntent.putExtra("secondary_phone", getFax());
        contactIntent.putExtra("secondary_phone_type",
                ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);

        String url = getUrlParameter();
        // The url parameter is passed as the contact's notes.
        contactIntent.putExtra("notes", url);
        // Lets the start succeed from a context that is not an Activity.
        contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            adController.getContext().startActivity(contactIntent);
        }
        catch (Exception ex)
        {
            // A missing contacts app or any other launch error is logged and reported to the
            // controller.
            Logger2.errorForScript(ContactAction.class.getSimpleName() + " throws: " + ex.getMessage());
            adController.onActionFailed();
        }
    }

    public String getCompany()
    {
        return params.getOrEmpty("company");
    }

    public String getEmail()
    {
        return params.getOrEmpty("email");
    }

    public String getFax()
    {
        return params.getOrEmpty("fax");
    }

    public String getFirstName()
    {
        return params.getOrEmpty("firstName");
    }

    /**
     * Gives the first name, then a space and the last name only if the lastName key exists; with
     * only lastName "X" the result is " X".
     */
    public String getFullName()
    {
        return params.getOrEmpty("firstName")
                + (params.containsKey("lastName") ? " " + params.getOrEmpty("lastName") : "");
    }

    public String getLastName()
    {
        return params.getOrEmpty("lastName");
    }

    public String getPhone()
    {
        return params.getOrEmpty("phone");
    }

    public String getAddress()
    {
        return address;
    }

    public String getUrlParameter()
    {
        return params.getOrEmpty("url");
    }
}
