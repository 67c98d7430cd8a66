/*
 * Wraps a Graph API user JSON object, shared with subclasses, and reads its id and email from it.
 */
package com.galrelio.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUser
{
	protected JSONObject user;
	
	public FacebookUser(JSONObject user)
	{
		this.user = user;
	}
	
	public String getId()
	{
		// Each getter returns an empty string when its field is missing or unreadable, logging the
		// exception instead of throwing.
		String id = "";
		
		try 
		{
			id = this.user.getString("id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return id;
	}
	
	public String getEmail()
	{
		String email = "";
		
		try
		{
			email = this.user.getString("email");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return email;
	}
}
