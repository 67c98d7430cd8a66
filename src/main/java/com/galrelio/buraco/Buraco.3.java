package com.galrelio.buraco;

import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import com.galrelio.multiplayer.server.IServerCommandCallBack;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * This activity builds the engine, the textures and fonts, and the scene for the game, and
 * receives server commands through IServerCommandCallBack.
 */
public class Buraco extends BaseGameActivity implements IServerCommandCallBack {

	// ===========================================================
	// Constants
	// ===========================================================
	
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;
	
	// ===========================================================
	// Fields
	// ===========================================================

	//Content
	private Scene mScene;

	private Camera mCamera;

	//Expand cards button
	private TextureRegion btnExpandCardsTextureRegion;
	private BitmapTextureAtlas btnExpandCardsTextureAtlas;
	
	//Splash Background
	private TextureRegion mMenuBackgroundTextureRegion;
	
	private int landscapeOrientation1;
	private int landscapeOrientation2;
	private OrientationEventListener orientationListener;

	private BitmapTextureAtlas[] cardTexture;
	
	private BitmapTextureAtlas thinkingTexture;
	private TiledTextureRegion thinkingTextureRegion;

	//Buttons
	private BitmapTextureAtlas buttonsTextureAtlas;
	private BitmapTextureAtlas keyTexture;

	private RepeatingSpriteBackground bkgTexture1;
	private RepeatingSpriteBackground bkgTexture2;
	private RepeatingSpriteBackground bkgTexture3;
	private RepeatingSpriteBackground bkgTexture4;
	
	private int screenOrientation;
	private int prefOrientationType;
	private boolean prefOrientationInvert;
	private BitmapTextureAtlas arrowTextureAtlas;
	private TextureRegion arrowTextureRegion;

	//Card dimensions
	private float cardScale;
	private float cardWidth;
	private float cardHalfWidth;
	private float cardHeight;
	private float cardHalfHeight;

	//Fonts
	private BitmapTextureAtlas mFontTexture;
	private Font mFont;
	public Typeface font;
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@Override
	public Engine onLoadEngine() {		
		
		//Sets volume control to music
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//sets listener for orientation updates
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
		{
			@Override
			public void onOrientationChanged(int orientation) {
				// The angle is 0-359 degrees, or -1 (ORIENTATION_UNKNOWN) when the device lies
				// flat.
				onChangeOrientation(orientation);
	        }
		};
		
		// The listener is only enabled when a sensor can report orientation. Without one,
		// onChangeOrientation is never called.
		if(orientationListener.canDetectOrientation())
			orientationListener.enable();
		
		//Defines the orientation right now
		Display display = getWindowManager().getDefaultDisplay();
		// The camera takes the display size in pixels in whatever rotation the device is in right
		// now.
		CAMERA_WIDTH = display.getWidth();
		CAMERA_HEIGHT = display.getHeight();
		
		display.getRotation();
		
		//This makes sure that CAMERA_WIDTH is never greater than CAMERA_HEIGHT (portrait view)
		if(CAMERA_WIDTH > CAMERA_HEIGHT) {
			int tmp = CAMERA_HEIGHT;
			CAMERA_HEIGHT = CAMERA_WIDTH;
			CAMERA_WIDTH = tmp;
		}
		
		//Defines camera with viewport width and height
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		
		
		//Deck scale for different resolutions
		float wishCardWidth = CAMERA_WIDTH * 0.17f;
		// 0.5905511811023622 in is the largest card width allowed on screen. At an xdpi of 240
		// that is about 141.7 px.
		double relativeWishCardWidth = 0.5905511811023622; // maximum card width in inches
		
		float XDpi = getResources().getDisplayMetrics().xdpi;
		
		
		//Devices reporting a too low XDPI use the density DPI instead
		if(XDpi < 120)
			XDpi = getResources().getDisplayMetrics().densityDpi;
		/* this max width is used to limit card size on tablet */
		if(!PreferenceInterface.getRemoveScaleTablet(getApplicationContext()))
			if(wishCardWidth > (float) (relativeWishCardWidth * XDpi)) //If the wish width is greater the the defined value
				wishCardWidth = (float) (relativeWishCardWidth * XDpi); //sets the wish width to the defined value
		

		// The card art is 85x122 px. At a width of 480 px, 480 * 0.17 = 81.6, so the scale is 0.96
		// and a card is 81.6 x 117.12 px.
		cardScale = wishCardWidth / 85; //85 is default card width
		cardWidth = 85 * cardScale; //85 is default card width
		cardHalfWidth = cardWidth / 2;
		cardHeight = 122 * cardScale; //122 is default card height
		cardHalfHeight = cardHeight / 2;
		
		//Defines initial orientation on app;
		int portraitOrientation;
		// Which orientation codes count as landscape and portrait depends on whether the device
		// starts at rotation 0/180 or 90/270. The invert flag swaps the two sets.
		if((display.getOrientation() == Surface.ROTATION_0) || (display.getOrientation() == Surface.ROTATION_180))
		{
			if(!prefOrientationInvert)
			{
				landscapeOrientation1 = 2;
				landscapeOrientation2 = 3;
				portraitOrientation = 1;
			}
			else
			{
				landscapeOrientation1 = 1;
				landscapeOrientation2 = 4;
				portraitOrientation = 2;
			}
		}
		else //unknown, left or right (landscape)
		{
			if(!prefOrientationInvert)
			{
				landscapeOrientation1 = 1;
				landscapeOrientation2 = 4;
				portraitOrientation = 2;
			}
			else
			{
				landscapeOrientation1 = 2;
				landscapeOrientation2 = 3;
				portraitOrientation = 1;
			}
		}
			
		// "auto" leaves screenOrientation unset. Any value other than "auto" or "portrait" is
		// treated as landscape. The preference must not be null, or equals throws.
		if(PreferenceInterface.getOrientation(getApplicationContext()).equals("auto"))
			prefOrientationType = 1;
		else if(PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait"))
		{
			prefOrientationType = 2;
			screenOrientation = portraitOrientation;
		}
		else
		{
			prefOrientationType = 3;
			screenOrientation = landscapeOrientation1;
		}

		
		updateOrientationConstants();
		updateBannerState();
		
		EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), mCamera);
		// Touch events are handled on the update thread, so touch handlers and scene updates never
		// run at the same time.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);
		return new Engine(engineOptions);

	}

	
	
	@Override
	public void onLoadResources() {
		
		//Loads textures into texturemanager
		cardTexture[0] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		cardTexture[1] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		cardTexture[2] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);

		// The atlases are loaded only after every region has been placed on them.
		mEngine.getTextureManager().loadTextures(cardTexture[0], cardTexture[1], cardTexture[2]);

		
		
		//Splash Background
		BitmapTextureAtlas splashBkgTextureAtlas = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(splashBkgTextureAtlas, this, "gfx/Gradiante_Mesa.png", 0, 0);
        // A 480x800 region at offset (2,2) ends at (482,802), which fits inside the 512x1024
        // atlas.
        this.mMenuBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(splashBkgTextureAtlas, 2, 2, 480, 800, false);
        getEngine().getTextureManager().loadTexture(splashBkgTextureAtlas);

	    
		//"Thinking" animated icon
		this.thinkingTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The strip is cut into 8 frames in one row. If it fills the atlas width, each frame is 64
		// px wide.
		this.thinkingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.thinkingTexture, this, "gfx/thinking.png", 0, 0, 8, 1);
		
		mEngine.getTextureManager().loadTexture(this.thinkingTexture);
		
		//Buttons
		String appName = this.getString(R.string.gfx_asset_name);
		
		this.keyTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, appName + "/key_actions.png", 0, 0);
		// The pot icon starts at x=290, so key_actions.png must be at most 290 px wide, or the two
		// images overlap.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, "gfx/pot_card_icon.png", 290, 0);
		
		mEngine.getTextureManager().loadTexture(this.keyTexture);
		
		//Loads all backgrounds
		bkgTexture1 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_green_felt.jpg"));
		bkgTexture2 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_blue_felt.jpg"));
		bkgTexture3 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_gray_felt.jpg"));
		bkgTexture4 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_red_felt.jpg"));


		/* Game Font */
		mFontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The font size follows the card scale and is truncated. A scale of 0.96 gives 26.88,
        // which becomes 26 pt.
        mFont = FontFactory.create(mFontTexture, Typeface.DEFAULT_BOLD, (int) (28 * cardScale), true, Color.WHITE);
        
        mEngine.getTextureManager().loadTexture(this.mFontTexture);
        mEngine.getFontManager().loadFont(this.mFont);
        
        //Default Font
    	font = Typeface.createFromAsset(getAssets(), "fonts/KOMIKAX_0.ttf");
    	
    	/* Load arrow texture */
    	arrowTextureAtlas = new BitmapTextureAtlas(64, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.arrowTextureAtlas, this, "gfx/seta_amarela.png", 0, 0);
        mEngine.getTextureManager().loadTexture(this.arrowTextureAtlas);
	    // A 42x25 region at (1,1) stays inside the 64x32 atlas.
	    this.arrowTextureRegion = TextureRegionFactory.extractFromTexture(this.arrowTextureAtlas, 1, 1, 42, 25, false);

    	/* Load expand cards button */
        this.btnExpandCardsTextureAtlas = new BitmapTextureAtlas(128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.btnExpandCardsTextureAtlas, this, "gfx/btn_expand_cards.png", 0, 0);
		mEngine.getTextureManager().loadTexture(this.btnExpandCardsTextureAtlas);
	    // An 84x47 region at (1,1) stays inside the 128x64 atlas.
	    this.btnExpandCardsTextureRegion = TextureRegionFactory.extractFromTexture(this.btnExpandCardsTextureAtlas, 1, 1, 84, 47, false);
        
		this.buttonsTextureAtlas = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.buttonsTextureAtlas, this, "gfx/actionbuttonssmall.png", 0, 0);

		mEngine.getTextureManager().loadTexture(this.buttonsTextureAtlas);
	}
	
	@Override
	public Scene onLoadScene() {
		mScene = new Scene();
		mScene.setTouchAreaBindingEnabled(true);
		// Touch areas are checked from front to back, so the topmost sprite gets the touch first.
		mScene.setOnAreaTouchTraversalFrontToBack();

		return mScene;
	}
	
}
