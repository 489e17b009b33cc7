/*
 * Hosts the game: onCreate sets the shared statics, the screen scale ratios, both ad providers and
 * optional Google Play Games, and setupViews installs one of two game views with a banner and an
 * optional overlay on rootLayout. Touches, gestures and the text dialog become InputEvent objects
 * posted to RenderHandler, which hands them to com.cocos2dx.lib.l on the main looper. The static
 * mainHandler takes numbered messages for ads, the text dialog and leaderboard calls, and drives a
 * repeating ad tick every tickIntervalSec seconds. The Back key, the ad callbacks and the exit
 * dialog share the exitAfterAdClosed, exitAfterInterstitial and backPressPending flags, which each
 * load failure and each Cancel clears.
 */
package com.evriNor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.hishfish.cjily.R;
import com.tracker.session.lifecycle.SessionTracker;

import java.util.LinkedList;

public class GameActivity extends Activity implements GestureDetector.OnGestureListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Set in onCreate; mainHandler cases and dialog callbacks reach the activity through it, so a
     * message handled before onCreate would dereference null.
     */
    public static GameActivity instance;
    public static GameView glView;
    public static GameSurfaceView glSurfaceView;
    public static int sdkVersion;
    public static String filesPath;
    //game options =======================================
    public static boolean bannerEnabled = false;
    public static boolean interstitialEnabled = false;
    public static boolean googleGamesEnabled = false;
    public static int resetInterval = 11;
    public static int bannerWidthRef = 150;
    public static int bannerHeightRef = 150;

    private static int signInRequestCode = 9001;
    public static int adRetryDelaySec = 30;
    public static int adLoadDelaySec = 170;
    public static int adShowDelaySec = 280;
    public static boolean touchEnabled = true;
    /**
     * Sent as the keyCode of every tap down and up event built in onDown and onTouchEvent; moves
     * use 0 instead.
     */
    public static int touchMode = 0;
    public static RenderHandler renderHandler;
    private static int tickIntervalSec = 120;
    private static int bannerHideSec = 30;
    public static float designWidth = 760;	//screen width at design stage, 0 means default
    public static float designHeight = 620;	//screen height at design stage, 0 means default
    /**
     * Passed unchanged to com.cocos2dx.lib.l.i together with the two scale ratios computed in
     * onCreate.
     */
    public static float scaleOffset = 0;

    /**
     * Built at class load with no Looper argument, so it binds to the looper of the thread that
     * loads the class; every case except 202 and 205 goes through instance, so onCreate must have
     * run first.
     */
    public static Handler mainHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // 101 opens the Chartboost more-apps page, or caches it and falls back to loading
                // interstitialAd.
                case 101:	//more apps
                    GameActivity.instance.showAd(INTERSTITIAL_MORE_APPS, false);
                    break;
                // 100 and 102 show the overlay only when interstitialEnabled, since setupViews
                // creates overlay only then; 100 also requests an ad of tickAdType without the
                // random roll.
                case 100:
                    if (null != overlay && interstitialEnabled) {
                        overlay.show();
                    }
                    GameActivity.instance.showAd(GameActivity.instance.tickAdType, false);
                    break;
                case 102:
                    if (null != overlay && interstitialEnabled) {
                        overlay.showAlternate();
                    }
                    break;
                // Each tick tries a chance-gated ad and re-posts itself, so one message 1 keeps
                // firing every tickIntervalSec (120 s) until onDestroy removes it.
                case 1:	//regular ad
                    GameActivity.instance.showAd(GameActivity.instance.tickAdType, true);
                    mainHandler.sendMessageDelayed(mainHandler.obtainMessage(1), tickIntervalSec * 1000);
                    break;
                // Hides the banner once, bannerHideSec (30 s) after onCreate; setupViews must
                // already have created bannerAd by then.
                case 110:	//hide ads
                    instance.bannerAd.setVisibility(View.INVISIBLE);
                    break;
                case 201:
                    instance.showInputDialog();
                    break;
                case 202:
                    resetPlayback();
                    break;
                case 203:
                    // Score submission is skipped silently while Google Play Games is off or not
                    // connected; arg1 carries the score.
                    if (instance.googleApiClient == null || !instance.googleApiClient.isConnected()) break;
                    Games.Leaderboards.submitScore(instance.googleApiClient,
                            instance.getString(R.string.leaderboard_id), msg.arg1);
                    break;
                case 204:
                    if (instance.googleApiClient == null || !instance.googleApiClient.isConnected()) break;
                    // arg1 is used as the request code for the leaderboard screen; its result
                    // arrives in onActivityResult.
                    instance.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(instance.googleApiClient,
                            instance.getString(R.string.leaderboard_id)), msg.arg1);
                    break;
                case 205:
                    Log.e("------------", "remove ads");
                    break;
                // Any other what value is handled like a tick, but without re-posting itself.
                default:
                    GameActivity.instance.showAd(GameActivity.instance.tickAdType, true);
                    break;
            }
        }
    };
    private DisplayMetrics displayMetrics = null;
    /**
     * exitAfterInterstitial is answered by the Chartboost close callbacks and exitAfterAdClosed by
     * the close callback of interstitialAd; either one brings up the exit question.
     */
    boolean exitAfterInterstitial = false;
    boolean exitAfterAdClosed = false;
    AlertDialog exitDialog;
    private GestureDetector gestureDetector;
    public static GameOverlay overlay = null;
    /**
     * Advertisements.
     **/
    private final static int INTERSTITIAL_DEFAULT = 1;
    private final static int INTERSTITIAL_MORE_APPS = 2;
    /**
     * showAd switches on the raw values, so passed as an ad type V_MARKET acts like
     * INTERSTITIAL_DEFAULT (1) and MARKET like INTERSTITIAL_MORE_APPS (2).
     */
    private final static int MORE_APPS = 0;
    private final static int V_MARKET = 1;
    private final static int MARKET = 2;
    InterstitialAd interstitialAd;
    AdView bannerAd;
    public FrameLayout rootLayout = null;

    /**
     * Set by the first Back press and cleared by a second press, by Cancel or by any ad load
     * failure, so a Back press while an ad is pending does not request another.
     */
    boolean backPressPending = false;
    private int initialAdType = INTERSTITIAL_DEFAULT;
    private int tickAdType = INTERSTITIAL_DEFAULT;
    private int backAdType = MORE_APPS;
    private boolean fullscreenFlag = true;
    private int adProbability = 30;

    private GoogleApiClient googleApiClient;
    private boolean signInInProgress = false;
    private boolean signInAllowed = true;
    private boolean signInRequested = false;
    private LinkedList<String> pendingStrings = new LinkedList<String>();

    /**
     * Must run before any mainHandler or RenderHandler work, since it sets instance and
     * renderHandler; it hands renderHandler and this activity to com.cocos2dx.lib.l before calling
     * its i method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        SessionTracker.attach(this);
        SessionTracker.start(this);
        filesPath = getFilesDir().getAbsolutePath();
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        rootLayout = new FrameLayout(this);
        gestureDetector = new GestureDetector(getBaseContext(), this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        com.cocos2dx.lib.l.m = renderHandler = new RenderHandler();
        com.cocos2dx.lib.l.ca = this;
        // A design size of 0 falls back to the real screen size, which gives a ratio of 1 on that
        // axis.
        float refWidth = designWidth;
        float refHeight = designHeight;
        if (refWidth == 0) {
            refWidth = displayMetrics.widthPixels;
        }
        if (refHeight == 0) {
            refHeight = displayMetrics.heightPixels;
        }
        // The ratios are design size over real pixels: 760 on a 1520-pixel-wide screen gives
        // deltaX 0.5, and 620 on a 1240-pixel-high screen gives deltaY 0.5.
        float deltaX = refWidth / displayMetrics.widthPixels;
        float deltaY = refHeight / displayMetrics.heightPixels;
        pendingStrings.add("xxx");
        com.cocos2dx.lib.l.i(getApplicationContext(), displayMetrics.widthPixels, displayMetrics.heightPixels, deltaX, deltaY,
                scaleOffset);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));

		// interstitialAd is shown as soon as it loads, so each loadInterstitial call also acts as
		// the show request for this provider.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load clears all three exit flags, so the next Back press starts a new
                // attempt instead of waiting for a close that will not come.
                exitAfterInterstitial = false;
                exitAfterAdClosed = false;
                backPressPending = false;
            }
			@Override
			public void onAdClosed() {
			    // The exit dialog appears only when Back requested the ad; ads from ticks or
			    // messages close without it.
			    if(exitAfterAdClosed) {
			        exitDialog = new AlertDialog.Builder(GameActivity.this)
                        .setMessage("Are you sure to exit this game?")
                        .setPositiveButton("More",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // More requests the more-apps ad but leaves the exit flags
                                        // set; if that request falls back to interstitialAd, its
                                        // close shows this dialog again.
                                        instance.showAd(INTERSTITIAL_MORE_APPS, false);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        exitAfterInterstitial = false;
                                        exitAfterAdClosed = false;
                                        backPressPending = false;
                                    }
                                })
                        .setNeutralButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        finish();
                                        com.cocos2dx.lib.l.o();
                                    }
                                }).create();
                exitDialog.show();
	        }
		}});

		// Chartboost is started and given chartboostDelegate before the showAd call below first
		// queries it.
		Chartboost.startWithAppId(this, getString(R.string.cb_id), getString(R.string.cb_sign));
		Chartboost.setDelegate(chartboostDelegate);
		Chartboost.onCreate(this);

        // Requests an ad at launch without the random roll; with no cached Chartboost interstitial
        // yet, this caches one and loads interstitialAd meanwhile.
        showAd(initialAdType, false);
        //google play games
        if(googleGamesEnabled) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
        }
        // These two timers start the repeating ad tick and the one-time banner hide on the shared
        // static handler; onDestroy removes them, so each activity creation runs one pair.
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(1), tickIntervalSec * 1000);
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(110), bannerHideSec * 1000);
    }

    /**
     * Every request carries the fixed test device id; a loaded ad shows itself through the
     * listener set in onCreate.
     */
    private void loadInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("F0B0581BC1C3A09718411D98329D22B4")
                .build();
        if (interstitialAd != null) interstitialAd.loadAd(adRequest);
    }
    /**
     * With byChance the ad shows with about a 31 percent chance: random values 0..99 pass
     * only when they are at most adProbability (30).
     */
    final void showAd(int adType, boolean byChance) {
        if (byChance) {
            int roll = (int) (Math.random() * 100.0);
            if(roll > adProbability) return;
        }
    	// MORE_APPS goes straight to interstitialAd; the two Chartboost types show a cached ad, or
    	// else start caching one for a later call and load interstitialAd now, so the first call
    	// for a type shows interstitialAd and later calls can show Chartboost. Any other adType
    	// does nothing.
    	switch(adType) {
    	case MORE_APPS:
    		loadInterstitial();
    		break;
    	case INTERSTITIAL_DEFAULT:
            if(Chartboost.hasInterstitial("Default")) Chartboost.showInterstitial("Default");
            else {
                Chartboost.cacheInterstitial("Default");
                loadInterstitial();
            }
    		break;
    	case INTERSTITIAL_MORE_APPS:
            if(Chartboost.hasMoreApps("Default")) Chartboost.showMoreApps("Default");
            else {
                Chartboost.cacheMoreApps("Default");
                loadInterstitial();
            }
    		break;
    	}
    }
    /**
     * Opened through mainHandler message 201. OK turns each typed character into a down and an up
     * InputEvent with the character as keyCode and dispatchMode 1, so typing "ab" posts a-down,
     * a-up, b-down, b-up to renderHandler in that order. Clear posts 49 such pairs with keyCode 0,
     * and CANCEL only closes the dialog.
     */
    public final void showInputDialog() {
    	final EditText input = new EditText(this);
    	input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
    	new AlertDialog.Builder(this)
		.setTitle("INPUT")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(input)
		.setNeutralButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = input.getText().toString();
				char c;
				for (int i = 0; i < str.length(); i++) {
					c = str.charAt(i);
					new InputEvent(0, 0, c, 1, 0).dispatchDelayed(renderHandler);
					new InputEvent(0, 0, c, 1, 1).dispatchDelayed(renderHandler);
				}
			}

		})
		.setPositiveButton("Clear", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (int i = 1; i < 50; i++) {
					new InputEvent(0, 0, 0, 1, 0).dispatchDelayed(renderHandler);
					new InputEvent(0, 0, 0, 1, 1).dispatchDelayed(renderHandler);
				}
			}
		})
		.setNegativeButton("CANCEL", null)
		.show();
    }
    public static void resetPlayback(){
    }

    /**
     * viewType 0 installs a GameView and any other value a GameSurfaceView; it becomes the content
     * view first, and the banner and overlay are added after it, so they draw above the game. The
     * banner sits centred at the top and is loaded with the fixed test device id.
     */
    public final void setupViews(final int viewType) {
    	switch(viewType){
    	case 0:
    		glView = new GameView(this);
    		rootLayout.addView(glView);
    		break;
    	default:
    		glSurfaceView = new GameSurfaceView(this);
    		rootLayout.addView(glSurfaceView);
    	}
    	setContentView(rootLayout);
    	//init ad mob
    	bannerAd = new AdView(this);
    	bannerAd.setAdSize(AdSize.SMART_BANNER);
    	bannerAd.setAdUnitId(getString(R.string.banner_id));
    	FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    	
    	AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("F0B0581BC1C3A09718411D98329D22B4")
		.build();
            bannerAd.loadAd(adRequest);
    	rootLayout.addView(bannerAd, adParams);
    	bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode){
            }
            @Override
            public void onAdLoaded() {
            	// Each completed load hides the banner again.
            	bannerAd.setVisibility(View.INVISIBLE);
            }
    	});
        if(interstitialEnabled) {
            overlay = new GameOverlay(this, rootLayout, renderHandler, displayMetrics);
        }
        // The overlay exists only with interstitialEnabled, so bannerEnabled alone shows nothing.
        if(bannerEnabled && null != overlay) overlay.show();
    }

    public static void toggleMenu() {
    }

    /**
     * Built in onCreate on the main thread, so its messages run on the main looper: what 2 carries
     * an InputEvent to com.cocos2dx.lib.l.m, what 1 is a tick passed to com.cocos2dx.lib.l.a, and
     * what 3, sent by GameSurfaceView when its surface is created, calls com.cocos2dx.lib.l.w.
     */
    public final class RenderHandler extends Handler {
        /**
         * armed is true while a zero-delay tick is queued, so scheduleTick merges repeated
         * immediate requests into one message.
         */
        private boolean armed = false;
        /**
         * Records a tick that arrived while paused, in place of running it.
         */
        private boolean tickPending;
        private boolean paused;

		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what){
			case 2:
				InputEvent event = (InputEvent)msg.obj;
				com.cocos2dx.lib.l.m(event.posX, event.posY, event.keyCode, event.dispatchMode, event.eventType);
				break;
			case 1:
                if(paused){
                    tickPending = true;
                }else{
                    // Clearing armed before the call lets the next scheduleTick(0) queue a fresh
                    // tick.
                    armed = false;
    				com.cocos2dx.lib.l.a();
                }
				break;
			case 3:
				com.cocos2dx.lib.l.w();
				break;
			}
		}
		/**
		 * Only delays of zero or less are merged: three scheduleTick(0) calls before the handler
		 * runs queue one message, while three scheduleTick(16) calls queue three. A negative delay
		 * is sent like zero.
		 */
		public final void scheduleTick(long delay) {
            if(delay <= 0) {
                if(!armed) {
                    armed = true;
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }else{
                sendMessageDelayed(obtainMessage(1), delay);
            }
		}
        /**
         * Removes every queued tick, zero-delay or not, and resets both flags so the next
         * scheduleTick(0) is queued again.
         */
        public final void cancelTicks(){
            removeMessages(1);
            armed = false;
            tickPending = false;
        }
	}

	/**
	 * Reached from GestureDetector for a first touch and directly from onTouchEvent for
	 * ACTION_POINTER_DOWN; shifting the action by ACTION_POINTER_INDEX_SHIFT yields the index of
	 * the pointer that went down, 0 for a first touch. The down is sent throttled (dispatchMode 0)
	 * with touchMode as keyCode.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		int index = e.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int x = (int)e.getX(index);
		int y = (int)e.getY(index);
		new InputEvent(x, y, touchMode, 0, 0).dispatch(renderHandler);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * A move sends only the current position of the first pointer, with keyCode 0, and InputEvent
	 * never throttles moves.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		int x = (int)e2.getX();
		int y = (int)e2.getY();
		new InputEvent(x, y, 0, 0, 2).dispatch(renderHandler);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
    /**
     * Pre-caches both Chartboost ad kinds so later showAd calls can find them ready, and connects
     * Google Play Games each time the activity starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Chartboost.onStart(this);
        if(!Chartboost.hasInterstitial("Default")) Chartboost.cacheInterstitial("Default");
        if(!Chartboost.hasMoreApps("Default")) Chartboost.cacheMoreApps("Default");
        if(googleApiClient != null) googleApiClient.connect();
    }
    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
        if(googleApiClient != null) googleApiClient.disconnect();
    }
	/**
	 * Forwards the pause to com.cocos2dx.lib.l.h, to the banner once setupViews has created it, to
	 * SessionTracker and to Chartboost; onResume mirrors each call.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		com.cocos2dx.lib.l.h();
		if (bannerAd != null) bannerAd.pause();
        SessionTracker.pause(this);
        Chartboost.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.cocos2dx.lib.l.j();
		if (bannerAd != null) bannerAd.resume();
        SessionTracker.resume(this);
        Chartboost.onResume(this);
	}

    /**
     * Only the close and load-failure callbacks act: a close of either kind asks the exit question
     * when exitAfterInterstitial is set, and a failure clears all three exit flags.
     */
    private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {

        @Override
        public void didDisplayMoreApps(String location) {
        }

        @Override
        public void didDisplayInterstitial(String location) {
        }

        @Override
        public void didCloseMoreApps(String location) {
            if (exitAfterInterstitial) {
                exitDialog = new AlertDialog.Builder(GameActivity.this)
                    .setMessage("Are you sure to exit this game?")
                    .setPositiveButton("More",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    instance.showAd(INTERSTITIAL_MORE_APPS, false);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    exitAfterInterstitial = false;
                                    exitAfterAdClosed = false;
                                    backPressPending = false;
                                }
                            })
                    .setNeutralButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    finish();
                                    com.cocos2dx.lib.l.o();
                                }
                            }).create();
                exitDialog.show();
            }
        }
        @Override
        public void didCloseInterstitial(String location) {
            if (exitAfterInterstitial) {
                exitDialog = new AlertDialog.Builder(GameActivity.this)
                        .setMessage("Are you sure to exit this game?")
                        .setPositiveButton("More",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        instance.showAd(INTERSTITIAL_MORE_APPS, false);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        exitAfterInterstitial = false;
                                        exitAfterAdClosed = false;
                                        backPressPending = false;
                                    }
                                })
                        .setNeutralButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        finish();
                                        com.cocos2dx.lib.l.o();
                                    }
                                }).create();
                exitDialog.show();
            }
        }

        @Override
        public void didCacheMoreApps(String location) {
        }

        @Override
        public void didCacheInterstitial(String location) {
        }

        @Override
        public void didFailToLoadMoreApps(String location,
                                          CBError.CBImpressionError error) {
            exitAfterInterstitial = false;
            exitAfterAdClosed = false;
            backPressPending = false;
        }

        @Override
        public void didFailToLoadInterstitial(String location,
                                              CBError.CBImpressionError error) {
            exitAfterInterstitial = false;
            exitAfterAdClosed = false;
            backPressPending = false;
        }

        @Override
        public void didDismissMoreApps(String location) {
        }

        @Override
        public void didDismissInterstitial(String location) {
		}
	};
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        // bannerAd is still null here when setupViews never ran.
        if (bannerAd != null) bannerAd.destroy();
        Chartboost.onDestroy(this);
        mainHandler.removeMessages(1);
        mainHandler.removeMessages(110);
    }
	/**
	 * Chartboost gets the first claim on Back; the default activity handling runs only when it
	 * declines.
	 */
	@Override
	public void onBackPressed() {
		if (!Chartboost.onBackPressed())
			super.onBackPressed();
	}
	/**
	 * The first Back press requests backAdType and sets the exit flag that matches it; with
	 * backAdType MORE_APPS that is exitAfterAdClosed, answered by onAdClosed of interstitialAd. A
	 * second press while pending only clears backPressPending and leaves the exit flag set. Back
	 * is always consumed here; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			if(!backPressPending){
				backPressPending = true;
				showAd(backAdType, false);
	            switch(backAdType){
		        case MORE_APPS:
		    		exitAfterAdClosed = true;
		        	break;
		        case V_MARKET:
		        case MARKET:
	        		exitAfterInterstitial = true;
		        	break;
	        	}
			} else backPressPending = false;
			return true;
		}
		else return super.onKeyDown(keyCode, event);
	}

	/**
	 * A visible overlay sees the event first, and an event it consumes goes to the default
	 * activity handling instead of the game. Up events are sent throttled with touchMode as
	 * keyCode, pointer downs go straight to onDown because GestureDetector reports only the first
	 * down, and everything else feeds gestureDetector, which calls onDown and onScroll.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        if (overlay == null || !overlay.visible || !overlay.handleTouch(event)) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    int index = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int x = (int) event.getX(index);
                    int y = (int) event.getY(index);
                    new InputEvent(x, y, touchMode, 0, 1).dispatch(renderHandler);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    return onDown(event);
                default:
                    return gestureDetector.onTouchEvent(event);
            }
            return true;
        }else return super.onTouchEvent(event);
	}

    /**
     * Only the sign-in request code is handled: it ends the sign-in attempt, reconnects on
     * RESULT_OK and shows the sign_in_failed message otherwise. Results for other codes, such as
     * the leaderboard screen, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == signInRequestCode){
            signInRequested = false;
            signInInProgress = false;
            if (resultCode == RESULT_OK) {
                googleApiClient.connect();
            } else {
                BaseGameUtils.showActivityResultError(this,
                        requestCode, resultCode, R.string.sign_in_failed);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }
    /**
     * Reconnects at once, whatever the suspension cause.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        googleApiClient.connect();
    }
    /**
     * Resolution starts on its own only for the first failure, since signInAllowed is cleared
     * then; later failures start it only while signInRequested is true. signInInProgress blocks a
     * second attempt until onActivityResult ends the first or resolveConnectionFailure reports
     * that it could not start one.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!signInInProgress && (signInRequested || signInAllowed)) {
            signInAllowed = false;
            signInRequested = false;
            signInInProgress = true;
            if(!BaseGameUtils.resolveConnectionFailure(this, googleApiClient,
                    connectionResult, signInRequestCode, "There was an issue with sign-in, please try again later.")) {
                signInInProgress = false;
            }
        }
    }
}
