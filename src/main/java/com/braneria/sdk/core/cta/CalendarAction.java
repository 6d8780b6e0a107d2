/*
 * Builds a prefilled add-event calendar screen from a "calendar:{key:value|...}" url. The
 * constructor parses the parameters once, picks the time zone, and converts startDate and endDate
 * to epoch milliseconds. perform later reads those fields and the raw parameters to fill an
 * ACTION_EDIT intent. The getters expose the same values to other callers.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;

import com.braneria.sdk.core.AdController;
import com.braneria.sdk.core.Logger2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CalendarAction extends ClickToAction
{
    /**
     * Shared by all instances. The pattern is month/day/year with 24-hour hours:minutes, and each
     * constructor sets its own time zone on it before parsing.
     */
    private static final SimpleDateFormat dateFormat;

    static
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        dateFormat = simpleDateFormat;
    }

    private final ParameterMap params;
    private final boolean allDay;
    private final TimeZone timeZone;
    private final String startDate;
    private String endDate;
    private long beginTime;
    private long endTime;

    public CalendarAction(String url) throws UnparseableUrlException
    {
        super(url);
        params = parseParams(url);
        // An absent or empty timeZone falls back to the device default zone. TimeZone.getTimeZone
        // returns GMT for an ID it does not recognise.
        if (!params.getOrEmpty("timeZone").isEmpty())
        {
            timeZone = TimeZone.getTimeZone(params.getOrEmpty("timeZone"));
        }
        else
        {
            timeZone = TimeZone.getDefault();
        }
        // This must run before the parse calls below so that both dates are read in the chosen
        // zone.
        dateFormat.setTimeZone(timeZone);

        if (params.containsKey("allDay"))
        {
            // Only the exact lowercase string "true" enables all-day, so "TRUE" or "1" give false.
            allDay = params.getOrEmpty("allDay").equals("true") ? true : false;
        }
        else
        {
            allDay = false;
        }

        startDate = params.getOrEmpty("startDate");

        // beginTime starts as the current time, so a missing or malformed startDate leaves it at
        // now.
        Calendar calendar = Calendar.getInstance();
        beginTime = calendar.getTimeInMillis();
        try
        {
            calendar.setTime(dateFormat.parse(startDate));
            beginTime = calendar.getTimeInMillis();
        }
        catch (ParseException pe)
        {
            Logger2.errorForScript(CalendarAction.class.getSimpleName() + " throws "
                    + pe.getMessage() + " while parsing beginDate, so we use current date time instead.");
        }

        // All-day events skip endDate entirely, so endDate stays null and endTime stays 0.
        if (!allDay)
        {
            endDate = params.getOrEmpty("endDate");
            try
            {
                calendar.setTime(dateFormat.parse(endDate));
                endTime = calendar.getTimeInMillis();

            }
            catch (ParseException pe)
            {
                // On failure endTime keeps its default of 0, which perform treats as no end time.
                Logger2.errorForScript(CalendarAction.class.getSimpleName() + " throws "
                        + pe.getMessage() + " while parsing endDate, so we use current date time instead.");
            }
        }
    }

    @Override
    public void perform(AdController adController)
    {
        Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
        // An empty map means the url had no {...} block, so no intent is started.
        if (params.isEmpty())
        {
            // Parsing error, do nothing
            return;
        }

        calendarIntent.setType("vnd.android.cursor.item/event");
        calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        calendarIntent.putExtra("beginTime", beginTime);
        calendarIntent.putExtra("title", getTitle());
        String url = getUrlParameter();
        String notes = getNotes();
        // The url parameter and the notes are joined by a newline; with both absent the
        // description is just the newline.
        String description = url + "\n" + notes;
        calendarIntent.putExtra("description", description);
        calendarIntent.putExtra("eventLocation", getLocation());
        calendarIntent.putExtra("allDay", allDay);

        // An endTime of 0 means unset or unparsed, so the extra is left out.
        if (!allDay && endTime != 0)
        {
            calendarIntent.putExtra("endTime", endTime);
        }
        try
        {
            adController.getContext().startActivity(calendarIntent);
        }
        catch (Exception ex)
        {
            // Any launch failure, such as no app handling the intent, is logged and reported
            // through onActionFailed.
            Logger2.errorForScript(CalendarAction.class.getSimpleName() + " throws: " + ex.getMessage());
            adController.onActionFailed();
        }
    }

    public long getBeginTime()
    {
        return beginTime;
    }

    public boolean isAllDay()
    {
        return allDay;
    }

    public String getNotes()
    {
        return params.getOrEmpty("notes");
    }

    public String getEndDate()
    {
        return endDate;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public String getUrlParameter()
    {
        return params.getOrEmpty("url");
    }

    public String getLocation()
    {
        return params.getOrEmpty("location");
    }

    public String getStartDate()
    {
        return startDate;
    }

    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    public String getTitle()
    {
        return params.getOrEmpty("title");
    }
}
