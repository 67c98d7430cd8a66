/*
 * Wraps a JSON object holding the latest single-player and multiplayer version codes and whether
 * each update is required, and exposes them through typed getters. A missing key makes a getter
 * fall back to 0 or false. Both constructors end with a non-null object, so the getters never
 * dereference null. toString gives back the JSON text, which the String constructor can turn into
 * an equal object again.
 */
package com.galrelio.update;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateVersion
{
    private JSONObject intern;

    public AppUpdateVersion(final String jsong)
    {
        try
        {
            // Malformed text ends in the catch below with an empty object, so every getter then
            // returns its default.
            intern = new JSONObject(jsong);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
            intern = new JSONObject();
        }
    }

    public AppUpdateVersion(final JSONObject json)
    {
        intern = json;
        // A null argument is replaced by an empty object, keeping the invariant that the field is
        // never null.
        if (intern == null)
            intern = new JSONObject();
    }

    public int getSPVersion()
    {
        int version = 0;
        try
        {
            // The value is read as a string and then parsed, so a missing key gives 0, while a
            // non-numeric string raises NumberFormatException to the caller.
            version = Integer.parseInt(intern.getString("currentSingleplayerVersion"));
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        return version;
    }

    public boolean isSPRequiredUpdate()
    {
        boolean required = false;
        try
        {
            required = intern.getBoolean("currentSingleplayerVersionRequired");
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        return required;
    }

    public int getMPVersion()
    {
        int version = 0;
        try
        {
            version = Integer.parseInt(intern.getString("currentMultiplayerVersion"));
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        return version;
    }

    public boolean isMPRequiredUpdate()
    {
        boolean required = false;
        try
        {
            required = intern.getBoolean("currentMultiplayerVersionRequired");
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        return required;
    }

    @Override
    public String toString()
    {
        return intern.toString();
    }

    public JSONObject getJson()
    {
        return intern;
    }
}
