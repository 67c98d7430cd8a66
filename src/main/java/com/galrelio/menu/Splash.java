/*
 * Shows a splash screen, then opens MainMenu. onCreate sets up install tracking, the push
 * receivers and portrait immersive mode, and reads the advertising ID on a background thread.
 * AndEngine then calls onLoadEngine, onLoadResources, onLoadScene and onLoadComplete in that
 * order: the camera is sized to the display, the background is stretched to fill it, and the logo
 * grows by a scale animation. When the animation finishes it opens the menu, unless onLoadComplete
 * has started a Facebook login because the launch intent carried a data URI. In that case the
 * login's error callback opens the menu instead.
 */
package com.galrelio.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.lormeren.logger.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.singleplayer.friendsrequest.FriendsRequestManager;
import com.galrelio.util.ImmersiveUtil;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class Splash extends BaseGameActivity{
	/**
	 * These defaults are overwritten with the display size in onLoadEngine, before onLoadScene
	 * reads them to size the sprites.
	 */
	private static int CAMERA_WIDTH = 800; 
	private static int CAMERA_HEIGHT = 480; 

	/**
	 * The logo animates from 0.9 to 1.0 times imgRatio over SPLASH_DURATION seconds.
	 */
	private static final float SPLASH_SCALE_FROM = .9f;
	private static final float SPLASH_SCALE_TO = 1f;
	private static final int SPLASH_DURATION = 2;	
	public MobileAppTracker mobileAppTracker = null;

	private Camera mCamera;
	private TextureRegion mLoadingScreenTextureRegion;
	private TextureRegion mLoadingScreenBkgTextureRegion;
	private Sprite sptLogo;
	private Sprite sptBkg;
	
	/**
	 * Set by onLoadComplete and read when the logo animation ends; while true, that path does not
	 * open the menu.
	 */
	private boolean isTryingToLoginToFacebook;

	
//************* PUSH WOOSH **********************    
    @Override
    protected void onCreate(final Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Logger.toggleLogs(true);

//		MobileAppTracking ======================================

		MobileAppTracker.init(getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
		// Retrieve instance
		mobileAppTracker = MobileAppTracker.getInstance();
		
		/* inicia aqui o google advertising id */
		 new Thread(new Runnable() {
	            public void run() {
	                try {
	                	// getAdvertisingIdInfo blocks and must not run on the main thread, so it
	                	// runs here. If Play services fail, the exception is caught and no ID is
	                	// passed to the tracker.
	                	AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
	                	Log.d("MAT", "Adv ID: " + adInfo.getId());
	                	mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
	                }  catch (IOException e) {
	                    // Error connecting to Google Play services.
	                } catch (GooglePlayServicesNotAvailableException e) {
	                    // Google Play services is not available entirely.
	                } catch (GooglePlayServicesRepairableException e) {
						
					}
	            }
	        }).start(); /* termina o google advertisind id */
  
		// Receivers are registered here and again in every onResume, and unregistered in onPause.
		registerReceivers();
		checkMessage(getIntent());
		// The orientation is portrait, which matches the ScreenOrientation.PORTRAIT engine option
		// in onLoadEngine.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		ImmersiveUtil.hideSystemUI(getWindow());
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Hides the system UI again each time the window regains focus, for example after a dialog
    	// or the notification shade.
    	if (hasFocus) {
    		ImmersiveUtil.hideSystemUI(getWindow());
    	}
    }
           
	//*************** AndEngine Methods ******************
	@Override
	public Engine onLoadEngine() {
		// The hardware volume keys control the music stream while this activity is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Display display = getWindowManager().getDefaultDisplay();
		// The display size is taken at this moment, so CAMERA_WIDTH and CAMERA_HEIGHT match the
		// screen in use.
		CAMERA_WIDTH = display.getWidth();
		CAMERA_HEIGHT = display.getHeight();
		
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		
	    // FillResolutionPolicy fills the whole surface, and the camera has the same size as the
	    // display.
	    final EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), this.mCamera);		

	    return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {
		BitmapTextureAtlas loadingScreenBitmapTextureAtlas = new BitmapTextureAtlas(512,256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The logo asset is drawn at (1,1) in a 512×256 atlas, and the region at (2,2) sized
		// 383×210 is cut out of it.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(loadingScreenBitmapTextureAtlas, this, "gfx/splash_logo.png", 1,1);
		mLoadingScreenTextureRegion = TextureRegionFactory.extractFromTexture(loadingScreenBitmapTextureAtlas, 2,2,383,210, false);		
	
		BitmapTextureAtlas splashBkgTextureAtlas = new BitmapTextureAtlas(512,1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(splashBkgTextureAtlas, this, "gfx/splash_BG.png", 1,1);
		// The background asset sits at (1,1) in a 512×1024 atlas, and the region at (2,2) is
		// 482×802.
		mLoadingScreenBkgTextureRegion = TextureRegionFactory.extractFromTexture(splashBkgTextureAtlas, 2,2,482,802, false);		

		// Both atlases must be loaded into the texture manager before the sprites in onLoadScene
		// can draw them.
		this.getEngine().getTextureManager().loadTexture(loadingScreenBitmapTextureAtlas);
		this.getEngine().getTextureManager().loadTexture(splashBkgTextureAtlas);
	}

	@Override
	public Scene onLoadScene() {		
		Scene mScene = new Scene();
		
		sptBkg = new Sprite(0, 0, mLoadingScreenBkgTextureRegion){
            @Override
            protected void onInitDraw(GL10 gl) {
                super.onInitDraw(gl);
                GLHelper.enableDither(gl);
            }
		};
		// Scaling is done from the top-left corner so the stretched background stays at (0,0). On
		// a 720×1280 display, the scale is 720/482 ≈ 1.49 across and 1280/802 ≈ 1.60 down.
		sptBkg.setScaleCenter(0, 0);
		sptBkg.setScaleX(CAMERA_WIDTH/sptBkg.getWidth());
		sptBkg.setScaleY(CAMERA_HEIGHT/sptBkg.getHeight());
			
		mScene.attachChild(sptBkg);
			
		
		sptLogo = new Sprite(0, 0, mLoadingScreenTextureRegion);
		sptLogo.setScaleCenter(sptLogo.getWidth() * .5f, sptLogo.getHeight() * .5f);
		sptLogo.setRotationCenter(sptLogo.getWidth() * .5f, sptLogo.getHeight() * .5f);
		// The logo is shrunk only when its width reaches 80% of the screen. On a 400-wide screen,
		// 383 ≥ 320, so imgRatio is 320/383 ≈ 0.84; on a 720-wide screen it stays 1.
		float imgRatio = 1;
		if (sptLogo.getWidth() >= (float)CAMERA_WIDTH * 0.8f){
			imgRatio =  ((float)CAMERA_WIDTH * 0.8f)/sptLogo.getWidth();
		}
		
		// The position uses the size at scale 1. Scaling happens around the sprite's centre, so
		// the logo stays centred. On 720×1280 it sits at x=(720−383)×0.5=168.5 and
		// y=(1280−210)×0.45=481.5, a little above the middle.
		sptLogo.setPosition((CAMERA_WIDTH - sptLogo.getWidthScaled())*.5f, (CAMERA_HEIGHT - sptLogo.getHeightScaled())*.45f);
		sptLogo.setScale(SPLASH_SCALE_FROM*imgRatio);
		sptLogo.registerEntityModifier(new ScaleModifier(SPLASH_DURATION, SPLASH_SCALE_FROM*imgRatio, SPLASH_SCALE_TO*imgRatio, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// If a Facebook login is in progress, the login callbacks decide when the menu
				// opens.
				if (!isTryingToLoginToFacebook) {
                    startMainMenuActivity();
				}
			}
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		},IEaseFunction.DEFAULT));
		mScene.attachChild(sptLogo);
		
		return mScene;
	}

	@Override
	public void onLoadComplete() {
		// The flag is set only when the launch intent has a data URI and there is no valid
		// Facebook session.
		isTryingToLoginToFacebook = false;
		Intent intent = getIntent();
		Uri targetUri = intent.getData();
		if (targetUri != null && !FacebookManager.instance().isValidSession()) {
			isTryingToLoginToFacebook = true;
			FacebookManager.instance().login(this, new FacebookManager.FBMLoginCallback() {
				
				@Override
				public void onUserData(Object user) {
					// On success, Facebook friends are preloaded; this callback does not call
					// startMainMenuActivity.
					FriendsRequestManager.INSTANCE.preloadFacebookFriends();
				}
				
				@Override
				public void onError(String errorDescription) {
					// A failed login opens the menu, because the finished animation skipped that
					// step.
					startMainMenuActivity();
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result so the Facebook login started in onLoadComplete can finish.
        FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
	}	
	
	private void startMainMenuActivity () {
		Intent intent = new Intent(Splash.this, MainMenu.class);
        startActivity(intent);
        // Finishing removes the splash, so Back from MainMenu does not return to it.
        finish();
	}
	
//********** PUSH WOSH METHODS ************
    @Override
    protected void onNewIntent(final Intent intent) {
	    super.onNewIntent(intent);
	
		//* sets the new intent that started the activity
		setIntent(intent);
		// setIntent runs first because checkMessage calls resetIntentValues, which works on
		// getIntent().
		checkMessage(intent);
		// The current intent is replaced with an empty one, so later getIntent() calls see none of
		// the extras from the new intent.
		setIntent(new Intent());
	}
    
    @Override
	public void onResume() {
	    super.onResume();
		
		// Get source of open for app re-engagement
		mobileAppTracker.setReferralSources(this);
		
		// Each resume is reported as a session, after the referral source is recorded for
		// re-engagement.
		mobileAppTracker.measureSession();

	    registerReceivers();
	}
    
    @Override
	public void onPause() {
	    super.onPause();
	    unregisterReceivers();
	}
    
    
	//registering receivers
	public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		
		registerReceiver(mReceiver, intentFilter);
		
		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	//Unregister receivers on activity pause
	public void unregisterReceivers() {
		// unregisterReceiver throws if the receiver is not registered. Those exceptions are caught
		// and ignored, so a repeated call is harmless.
		try
		{
			unregisterReceiver(mReceiver);
		}
		catch (Exception e)
		{
		}
		
		try
		{
			unregisterReceiver(mBroadcastReceiver);
		}
		catch (Exception e)
		{
		}
	}
	    
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver()
	{
		@Override
		public void onRegisterActionReceive(Context context, Intent intent)
		{
			checkMessage(intent);
		}
	};
	
	//Receives push messages
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver()
	{
		@Override
		protected void onMessageReceive(Intent intent)
		{
			// Reads the JSON payload of the push from the "pw_data_json_string" extra.
			showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
		}
	};
	
	private void checkMessage(Intent intent) {
		if (null != intent) {
			// Only the first matching extra in this order is handled.
			if (intent.hasExtra("PUSH_RECEIVE_EVENT"))
				showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
			else if (intent.hasExtra("REGISTER_EVENT"))
				showMessage("register");
			else if (intent.hasExtra("UNREGISTER_EVENT"))
				showMessage("unregister");
			else if (intent.hasExtra("REGISTER_ERROR_EVENT"))
				showMessage("register error");
			else if (intent.hasExtra("UNREGISTER_ERROR_EVENT"))
				showMessage("unregister error");
			
			resetIntentValues();
		}
	}
	
	/**
	 * Will check main Activity intent and if it contains any PushWoosh data, will clear it
	 */
	private void resetIntentValues() {
    	Intent mainAppIntent = getIntent();
    	
    	// Removes only the first matching extra, in the same order checkMessage uses.
    	if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
    		mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
    	} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
    		mainAppIntent.removeExtra("REGISTER_EVENT");
    	} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
    		mainAppIntent.removeExtra("UNREGISTER_EVENT");
    	} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
    		mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
    	} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
    		mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
    	}

		setIntent(mainAppIntent);
	}
	
	// Messages are not displayed
	private void showMessage(String message)
	{
	}
		
}
