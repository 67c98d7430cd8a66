/*
 * Wraps the Facebook Android SDK in one lazily created singleton that logs in, fetches the current
 * user and friend lists through the Graph API, and shows game-request and share dialogs.
 * createInstance must run before instance() returns anything but null; it initializes the SDK,
 * creates the CallbackManager that the login flow and every dialog register with, and starts token
 * tracking. The host Activity must forward onActivityResult here, because login and dialog results
 * reach their FacebookCallbacks only through that CallbackManager. Each operation stores the
 * caller's callback in a field and reports back through it asynchronously, and fetched user and
 * friend data stay cached in fields until logout clears them.
 */
package com.galrelio.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class FacebookManager extends AccessTokenTracker
{
	/**
	 * Receives login outcomes; onUserData gets the SDK LoginResult after a fresh login, or null
	 * when a session already existed.
	 */
	public interface FBMLoginCallback
	{
		public void onUserData(Object userData);
		public void onError(String errorMessage);
	}
	
	public interface FBMRequestUserInfoCallback
	{
		public void onUserInfoData(Object userInfoData);
		public void onError(String errorMessage);
	}
	
	/**
	 * Shared by both friend requests; onFriendsData receives a List of FacebookFriend, which may
	 * be empty.
	 */
	public interface FBMRequestFriendsCallback
	{
		public void onFriendsData(Object friendsData);
		public void onError(String errorMessage);
	}
	
	/**
	 * onRequestData receives the GameRequestDialog.Result of a completed dialog.
	 */
	public interface FBMGameRequestCallback
	{
		public void onRequestData(Object userInfoData);
		public void onError(String errorMessage);
	}
	
	public interface FBMPostToWallCallback
	{
		public void onPostSuccess();
		public void onError(String errorMessage);
	}
	
	/**
	 * Null until createInstance runs; destroy only stops tracking and leaves it set.
	 */
	private static FacebookManager instance;
	
	/**
	 * Repeat calls keep the first instance and ignore the new context; the check-then-create has
	 * no locking, so it expects calls from one thread.
	 */
	public static void createInstance(Context context)
	{
		if (instance == null)
		{
			FacebookSdk.sdkInitialize(context);
			
			instance = new FacebookManager(context);
		}
	}
	
	public static FacebookManager instance()
	{
		return instance;
	}
	
	/**
	 * Shared by the login manager and every dialog; onActivityResult feeds results into it.
	 */
	private CallbackManager callbackManager;
	/**
	 * Filled by requestMe and set to null by logout, so the next requestMe fetches again.
	 */
	private FacebookUser user;
	private List<FacebookFriend> friendsWithApp;
	private List<FacebookFriend> invitableFriends;

	/**
	 * One slot per operation: starting an operation again replaces the slot, so a response still
	 * in flight from an earlier call is delivered to the newer callback.
	 */
	private FBMLoginCallback loginCallback;
	private FBMRequestUserInfoCallback userInfoCallback;
	private FBMRequestFriendsCallback requestFriendsWithAppCallback;
	private FBMRequestFriendsCallback requestInvitableFriendsCallback;
	private FBMGameRequestCallback gameRequestCallback;
	private FBMPostToWallCallback postToWallCallback;

	private FacebookManager(Context context)
	{
		super();
		
		// Created before registerCallbacks, because the login callback registers against it.
		this.callbackManager = CallbackManager.Factory.create();

		registerCallbacks();

		// Starts delivering token changes to onCurrentAccessTokenChanged; destroy stops it.
		this.startTracking();
	}

	private void registerCallbacks()
	{
		// Registered once per instance; the callback reads the loginCallback field at delivery
		// time, so it reports to whatever the latest login call stored, and drops the result when
		// none is set.
		LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				if (loginCallback != null)
				{
					loginCallback.onUserData(loginResult);
				}
			}

			@Override
			public void onCancel()
			{
				if (loginCallback != null)
				{
					loginCallback.onError("User cancelled...");
				}
			}

			@Override
			public void onError(FacebookException e)
			{
				if (loginCallback != null)
				{
					loginCallback.onError("Facebook exception: " + e.toString());
				}
			}
		});
	}

	public void destroy()
	{
		this.stopTracking();
	}

	public boolean isValidSession()
	{
		// Any current token counts as valid; expiry is not checked here.
		return AccessToken.getCurrentAccessToken() != null;
	}

	public String getAccessToken()
	{
		// Call only when isValidSession() is true; otherwise getCurrentAccessToken() returns null
		// and this throws NullPointerException.
		return AccessToken.getCurrentAccessToken().getToken();
	}
	
	public FacebookUser getUser()
	{
		return this.user;
	}

	public void login(Activity context, FBMLoginCallback loginCallback)
	{
		this.loginCallback = loginCallback;

		// Without a token the SDK login UI opens and the result arrives later through the
		// registered callback; with a token the callback fires at once on this thread with null
		// instead of a LoginResult.
		if (isValidSession() == false)
		{
			List<String> permissions = Arrays.asList("email", "public_profile", "user_friends");
			LoginManager.getInstance().logInWithReadPermissions(context, permissions);
		}
		else
		{
			this.loginCallback.onUserData(null);
		}
	}

	public void logout()
	{
		this.user = null;
		this.friendsWithApp = null;
		this.invitableFriends = null;
		
		// Cached data is cleared first, then the SDK logout drops the current token so
		// isValidSession turns false.
		LoginManager.getInstance().logOut();
	}

	public void requestMe(FBMRequestUserInfoCallback callback)
	{
		this.userInfoCallback = callback;

		// Only the first successful fetch goes to the network; later calls answer synchronously
		// from the cache until logout.
		if (this.user == null)
		{
			Bundle params = new Bundle();
			params.putString("fields", "id, name, email");

			GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", params, HttpMethod.GET, new GraphRequest.Callback()
			{
				@Override
				public void onCompleted(GraphResponse response)
				{
					if (response.getError() == null)
					{
						// The user is cached only inside this check, so a response arriving with
						// no callback set caches nothing.
						if (userInfoCallback != null)
						{
							user = new FacebookUser(response.getJSONObject());
							
							userInfoCallback.onUserInfoData(user);
						}
					}
					else
					{
						if (userInfoCallback != null)
						{
							userInfoCallback.onError("Could not get response from graph request: " + response.getError().toString());
						}
					}
				}
			});

			graphRequest.executeAsync();
		}
		else
		{
			this.userInfoCallback.onUserInfoData(this.user);
		}
	}
	
	public void openRequestDialog(Activity activity, String label)
	{
        // A new dialog and callback registration are made on each call, all on the shared
        // CallbackManager, so results need onActivityResult forwarding.
        GameRequestDialog dialog = new GameRequestDialog(activity);

        dialog.registerCallback(this.callbackManager, new FacebookCallback<GameRequestDialog.Result>() 
        {
        	@Override
            public void onSuccess(GameRequestDialog.Result result) 
        	{
        		if (gameRequestCallback != null)
    			{
        			gameRequestCallback.onRequestData(result);
    			}
            }
            
        	@Override
            public void onCancel() 
        	{
        		if (gameRequestCallback != null)
    			{
    				gameRequestCallback.onError("User cancelled...");
    			}
            }
            
        	@Override
            public void onError(FacebookException error) 
        	{
        		if (gameRequestCallback != null)
    			{
    				gameRequestCallback.onError("Facebook exception: " + error.toString());
    			}
            }
        });

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(label)
                .build();

        dialog.show(content);
	}
	
	public void postToWall(Activity activity, String name, String caption, String description, String link, String pictureLink, FBMPostToWallCallback callback)
    {
		// Stored before the dialog is shown, so the share result goes to this caller.
		this.postToWallCallback = callback;
		
        ShareDialog shareDialog = new ShareDialog(activity);
        
        shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>()
        {
            @Override
            public void onSuccess(Sharer.Result result)
            {
            	if (postToWallCallback != null)
    			{
        			postToWallCallback.onPostSuccess();
    			}
            }
 
            @Override
            public void onCancel()
            {
            	if (postToWallCallback != null)
    			{
            		postToWallCallback.onError("User cancelled...");
    			}
            }
 
            @Override
            public void onError(FacebookException error)
            {
            	if (postToWallCallback != null)
    			{
    				postToWallCallback.onError("Facebook exception: " + error.toString());
    			}
            }
        });
        
        ShareLinkContent content = new ShareLinkContent.Builder()
		        .setContentTitle(name)
		        .setContentDescription(description)
		        .setContentUrl(Uri.parse(link))
		        .setImageUrl(Uri.parse(pictureLink))
		        .build();
        
        shareDialog.show(content);
    }

	public void requestFriendsWithAppInstalled(int count, FBMRequestFriendsCallback callback)
	{
		this.requestFriendsWithAppCallback = callback;

		Bundle params = new Bundle();
		// limit caps how many friends this single page returns; only the data array is read and no
		// further pages are fetched, so count 25 yields at most 25 friends.
		params.putInt("limit", count);
		// installed is requested so FacebookFriend.isInstalled can read it; the invitable request
		// omits it, so isInstalled returns false for those friends.
		params.putString("fields", "installed, id, name, email");

		GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", params, HttpMethod.GET, new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				if (response.getError() == null)
				{
					if (requestFriendsWithAppCallback != null)
					{
						try
						{
							// A missing or non-array data key throws JSONException and is reported
							// through onError, while single bad entries are only skipped inside
							// fromJSONArray.
							friendsWithApp = FacebookFriend.fromJSONArray(response.getJSONObject().getJSONArray("data"));
							requestFriendsWithAppCallback.onFriendsData(friendsWithApp);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							requestFriendsWithAppCallback.onError("Error, failed to get error parameters...");
						}
					}
				}
				else
				{
					if (requestFriendsWithAppCallback != null)
					{
						requestFriendsWithAppCallback.onError("Could not get response from graph request: " + response.getError().toString());
					}
				}
			}
		});

		graphRequest.executeAsync();
	}

	public void requestInvitableFriends(int count, FBMRequestFriendsCallback callback)
	{
		this.requestInvitableFriendsCallback = callback;

		Bundle params = new Bundle();
		params.putInt("limit", count);
		params.putString("fields", "id, name, email");

		// Same flow as requestFriendsWithAppInstalled, against the invitable_friends edge and
		// caching into invitableFriends.
		GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends", params, HttpMethod.GET, new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				if (response.getError() == null)
				{
					if (requestInvitableFriendsCallback != null)
					{
						try
						{
							invitableFriends = FacebookFriend.fromJSONArray(response.getJSONObject().getJSONArray("data"));
							requestInvitableFriendsCallback.onFriendsData(invitableFriends);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							requestInvitableFriendsCallback.onError("Error, failed to get error parameters...");
						}
					}
				}
				else
				{
					if (requestInvitableFriendsCallback != null)
					{
						requestInvitableFriendsCallback.onError("Could not get response from graph request: " + response.getError().toString());
					}
				}
			}
		});

		graphRequest.executeAsync();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Must be called from the host Activity's onActivityResult, or login, game-request and
		// share callbacks never fire.
		this.callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
	{
		// Runs when the tracked token changes and stores the new token as current.
		AccessToken.setCurrentAccessToken(currentAccessToken);
	}
}
