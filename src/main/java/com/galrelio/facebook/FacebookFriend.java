/*
 * Adds to FacebookUser a parser that turns a Graph API friend array into FacebookFriend objects,
 * and a reader for each friend's installed flag.
 */
package com.galrelio.facebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriend extends FacebookUser
{
	public FacebookFriend(JSONObject user) {
		super(user);
	}

	public static List<FacebookFriend> fromJSONArray(JSONArray jsonArray)
	{
		List<FacebookFriend> listUsers = new ArrayList<FacebookFriend>();

		// Entries that are not JSON objects are logged and skipped, so the list can be shorter
		// than the array; an empty array yields an empty list.
		for (int i = 0; i < jsonArray.length(); ++i)
		{
			try 
			{
				FacebookFriend friend = new FacebookFriend(jsonArray.getJSONObject(i));

				listUsers.add(friend);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}

		return listUsers;
	}
	
	public boolean isInstalled()
	{
		boolean installed = false;
		
		try 
		{
			// Returns false when installed is absent or unreadable, as for friends fetched without
			// that field.
			installed = user.getBoolean("installed");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return installed;
	}
}
