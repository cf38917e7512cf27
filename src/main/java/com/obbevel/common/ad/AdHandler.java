/*
 * Builds and runs the ad strip of a game screen: a ViewFlipper container that AdService2 fills
 * with network banners, or that shows a local home banner image when ads are removed. The
 * constructors differ in which AdService2 they create and in when the rest of setup runs; the
 * instant-mode variants postpone banner, ad-view and offer setup by instantAdsAavailableMillis,
 * which a CountDownTimer keeps counting down. Cross-promotion banners and offer rows are fetched
 * with blocking HTTP calls on background threads and stored in fields and in the banners and
 * gameOfferItems lists, which callers read through getters. Main-thread work, including delayed
 * interstitial loads, is posted through mHandler, while the ...Loaded flags and the saves keys
 * record what was loaded, clicked or shown.
 */
package com.obbevel.common.ad;

import static com.obbevel.common.tracking.ObbevelCBAndTrackActivity.NO_AD_NO_LINKS;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.service.AdPopupListener;
import com.obbevel.common.ad.service.AdService2;
import com.obbevel.common.ad.service.InterstitialAdListener;
import com.obbevel.common.ad.service.RewardedAdListener;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.util.CallServiceWithoutAsyncTask;
import com.obbevel.common.util.SizeUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHandler {
	
	public static final int TEXT_SIZE = 18;
	
	/**
	 * Every constructor creates this container, and it is the one passed to AdService2; showHomeAd
	 * and initAdView replace its children.
	 */
	private ViewGroup flipper;
	ImageView obbevelImage;
	ImageView obbevelHomeAd;
	
	private final static String KEYWORDS_PARAMS = "tetris,puzzle,blocks,block,hexa,quadris";
	
	/**
	 * Only MARKET_GOOGLE_PLAY is ever returned by getCurrentMarket, so click handlers always take
	 * their Play Store branch.
	 */
	public final static String MARKET_GOOGLE_PLAY = "market";
	public final static String MARKET_AMAZON = "amazon";
	public final static String MARKET_SAMSUNG = "samsung";
	public final static String MARKET_BLACKBERRY = "blackberry";
	public final static String MARKET_SLIDEME = "slideme";
	
	/**
	 * Used as the ad unit id of the AdView that initAdView builds when useSmartAd is false.
	 */
	String AD_ID = null;
	String INTERSTITIAL_AD_ID = null;
	/**
	 * refreshAd returns at once when this is null or empty.
	 */
	String NATIVE_BANNER_ID = null;
	
	/**
	 * Bound to the main looper, so every delayed task posted here runs on the UI thread;
	 * DelayedInterstitialCallable posts through it too.
	 */
	final Handler mHandler = new Handler(Looper.getMainLooper());
	
	public int posColor = Color.GREEN;
	
	boolean started = false;
	
	AdService2 adService;
	/**
	 * Milliseconds used when no delay URL is given or the service answers with zero or less.
	 */
	private int defaultInterstitialDelay = 100000;
 	
	boolean posted = false;
	private boolean showInterstitialInInstantMode = false;
	SavesHandler saves;
	boolean obbevelAdLoaded = false;
	/**
	 * Set true once loadObbevelAd has attached a click target, and back to false when that banner
	 * is clicked.
	 */
	boolean obbevelAdLinkLoaded = false;
	Activity activity;
	/**
	 * removeRunnable cancels this task on mHandler and then clears it.
	 */
	Runnable pendingRunnable;
	 	
	/**
	 * Static, so it is shared by every AdHandler and holds whatever the most recently run
	 * constructor wrote; when false, initAdView builds its own AdView and clicks reload the
	 * current ad.
	 */
	static boolean useSmartAd;
	
	CountDownTimer timer = null;
	
	private static final int AD_TIME_LENGTH = 60000;
	private static final int AD_TIME_DELAY = 5000;
	private static final int REMOVE_OBBEVEL_AD_TIME_LENGTH = 10000;
	
	/**
	 * Delegates with no custom promo id, no custom resource (-1) and useSmartAd false, so
	 * initAdView takes the self-built AdView path.
	 */
	public AdHandler(Activity activity, SavesHandler saves, String adId) {
		this(activity, saves, adId, null, "", -1, false);
	}
	
	public AdHandler(Activity activity, SavesHandler saves, String adId, String nativeId) {
		this(activity, saves, adId, nativeId, "", -1, false);
	}
	 	
	/**
	 * initObbevelAd has to run before initAdView, because initAdView may call showHomeAd, which
	 * adds obbevelHomeAd to the flipper. A failure in initAdView is printed and does not stop
	 * construction.
	 */
	public AdHandler(Activity activity, SavesHandler saves, String adId, String nativeId, String nativeObbevelId, int obbevelId, boolean useSmartAd) {
		AdHandler.useSmartAd = useSmartAd;
		
		this.activity = activity;
		
		this.customResource = obbevelId;
		// Example: nativeObbevelId "x7" gives "&custom=x7", which is appended to every ad server
		// query; null or "" gives "" and adds nothing.
		customAds = (nativeObbevelId != null && !"".equals(nativeObbevelId) ? "&custom=" + nativeObbevelId : "");
		
		AD_ID = adId;
		NATIVE_BANNER_ID = nativeId;
		
		DataProvider.getInstance();
		this.saves = saves;
		
		// The flipper must exist before AdService2 is created, because the service receives it.
		flipper = new ViewFlipper( activity );
		adService = new AdService2(activity, saves, flipper);
		
		initObbevelAd();
		try {
			initAdView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delegates to the nine-argument constructor with no interstitial id, a zero timeout, and no
	 * rewarded or heyzap id.
	 */
	public AdHandler(Activity activity, SavesHandler saves, String adId, String nativeId, String bannerId) {
		this(activity, saves, adId, nativeId, bannerId, null, 0L, null, null);
	}
	
	/**
	 * Replaces adService with a new service. The first callback reads the adService field when it
	 * is invoked, so it asks the new service for a banner again. The second callback is a
	 * DelayedInterstitialCallable: for example, interstitialTimer 30000 and interstitialDelayTry
	 * 5000 mean that 5000 ms after it is invoked, loadInterstitial(30000) runs on the main thread.
	 */
	public void initAdService(String bannerAdId, long bannerDelay, String interstitialAdId, String rewardedAdId, int interstitialDelayTry, int interstitialTimer) {
		Callable onFailed = new Callable() {
			public Void call() {
				adService.loadBanner();
				return null;
			}
		};
		
		DelayedInterstitialCallable timeoutFailedCallable = new DelayedInterstitialCallable(this, interstitialTimer, interstitialDelayTry);
		adService =
			new AdService2(
					activity,
					saves,
					flipper, 
					bannerAdId, 
					bannerDelay, 
					interstitialAdId, 
					rewardedAdId,
					onFailed,
					timeoutFailedCallable);
	}
	
	/**
	 * Wires the new service exactly as the six-argument overload does.
	 */
	public void initAdService(String bannerAdId, long bannerDelay, String interstitialAdId, String rewardedAdId, int bannerTryAmount, int interstitialDelayTry, int interstitialTimer) {
		Callable onFailed = new Callable() {
			public Void call() {
				adService.loadBanner();
				return null;
			}
		};
		
		DelayedInterstitialCallable timeoutFailedCallable = new DelayedInterstitialCallable(this, interstitialTimer, interstitialDelayTry);
		adService =
			new AdService2(
					activity,
					saves,
					flipper, 
					bannerAdId, 
					bannerDelay, 
					interstitialAdId, 
					rewardedAdId,
					onFailed,
					timeoutFailedCallable);
	}
	 	
	/**
	 * Returns 0 while ads are disabled or no view is current, and also before the current view has
	 * been laid out, since getHeight is 0 until then.
	 */
	public int getAdHeight() {
		if (NO_AD_NO_LINKS || saves.isAdRemoved())
			return 0;
		if (adService.getCurrentView() != null)
			return adService.getCurrentView().getHeight();
		return 0;
	}
		
	/**
	 * Sets up no obbevel banner and no AdView here; only the two AdService2 callbacks are
	 * prepared, and they decide when banners and interstitials are requested.
	 */
	public AdHandler(Activity activity, SavesHandler saves, String bannerAdId, long bannerDelay, String interstitialAdId, final String interstitialDelayUrl, String rewardedAdId) {
		AdHandler.useSmartAd = true;
		
		this.activity = activity;
		
		customResource = -1;
		customAds = "";
		
		banners = new ArrayList<LinearLayout>();
		gameOfferItems = new ArrayList<LinearLayout>();
		
		DataProvider.getInstance();
		this.saves = saves;
		
		flipper = new ViewFlipper( activity );
		
		// When invoked, it asks whichever service is in the adService field at that moment for a
		// new banner.
		Callable onAdLoaded = new Callable() {
			public Void call() {
				adService.loadBanner();
				return null;
			}
		};
		
		// Schedules an interstitial load. With a delay URL the delay comes from the service (see
		// the comment below); without one it waits defaultInterstitialDelay and passes that same
		// value to loadInterstitial.
		Callable onInterstitialLoaded = new Callable() {
			
			public Void call() {
				String delayUrl = interstitialDelayUrl;
				if (delayUrl != null && !"".equals(delayUrl)) {
					new CallServiceWithoutAsyncTask(delayUrl) {
						// the service answers with the delay in seconds
						@Override
						public void onResponseReceived(Long response) {
							// Example: an answer of 45 gives 45000 ms, so loadInterstitial(45000)
							// runs 45000 ms later; an answer of 0 or less falls back to the
							// default of 100000.
							int delay = response > 0L ? (int) (response * 1000L) : 0;
							if (delay <= 0) {
								delay = AdHandler.this.defaultInterstitialDelay;
							}
							if (delay > 0) {
								final int interstitialDelay = delay;
								AdHandler.this.mHandler.postDelayed(new Runnable() {
									
									public void run() {
										AdHandler.this.adService.loadInterstitial(interstitialDelay);
									}
								}, delay);
							}
						}
					}.doSomeTaskAsync();
				} else {
					mHandler.postDelayed(new Runnable() {
						
						public void run() {
							int delay = defaultInterstitialDelay;
							adService.loadInterstitial(delay);
						}
					}, defaultInterstitialDelay);
				}
				return null;
			}
		};
		
		adService =
			new AdService2(
					activity,
					saves, 
					flipper, 
					bannerAdId, 
					bannerDelay, 
					interstitialAdId, 
					rewardedAdId,
					onAdLoaded,
					onInterstitialLoaded);
	}
	 	
	/**
	 * useSmartAd is set to true before the field is handed to AdService2, so the service is always
	 * built in smart mode here, and initAdView only handles the removed-ads and visibility cases.
	 */
	public AdHandler(Activity activity, SavesHandler saves, String admobId, String nativeId, String bannerId, String interstitialId, long interstitialTimeout,
			String rewardedVideoId, String heyzapId) {
		AdHandler.useSmartAd = true;
		
		this.activity = activity;
		
		customResource = -1;
		customAds = "";
		
		AD_ID = admobId;
		NATIVE_BANNER_ID = nativeId;
		
		DataProvider.getInstance();
		this.saves = saves;
		
		flipper = new ViewFlipper( activity );
		adService =
			new AdService2(
					activity,
					saves, 
					flipper, 
					bannerId, 
					useSmartAd,
					interstitialId, 
					interstitialTimeout, 
					rewardedVideoId,
					heyzapId);
		
		initObbevelAd();
		try {
			initAdView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * setInstantTimer runs before AdService2 is built, because the service receives
	 * instantAdsAavailableMillis; this is 190000 when isInstant is true and 0 otherwise.
	 */
	public AdHandler(Activity activity, SavesHandler saves, String admobId, String nativeId, String bannerId, String interstitialId, long interstitialTimeout,
			String rewardedVideoId, String heyzapId, boolean isInstant) {
		AdHandler.useSmartAd = true;
		
		this.activity = activity;
		
		customResource = -1;
		customAds = "";
		
		banners = new ArrayList<LinearLayout>();
		gameOfferItems = new ArrayList<LinearLayout>();
		
		setInstantTimer(isInstant, 190000);
		
		DataProvider.getInstance();
		this.saves = saves;
		
		flipper = new ViewFlipper( activity );
		adService =
			new AdService2(
					activity,
					saves, 
					flipper, 
					bannerId, 
					useSmartAd,
					interstitialId, 
					interstitialTimeout, 
					rewardedVideoId,
					heyzapId,
					instantAdsAavailableMillis);
		
		// The delay is the remaining instant time read at this moment, so with 0 the setup still
		// runs, just on a later pass of the main loop rather than inside the constructor.
		mHandler.postDelayed(new Runnable() {
			
			public void run() {
				initObbevelAd();
				try {
					initAdView();
					loadObbevelOfferAds();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, instantAdsAavailableMillis);
	}
	
	/**
	 * adService stays unset until initAds runs. With a time URL that happens only when the
	 * asynchronous answer arrives, so onInitialized is called after the answer rather than before
	 * this constructor returns.
	 */
	public AdHandler(Activity activity, SavesHandler saves, String admobId, String nativeId, final String bannerId, final String interstitialId, final long interstitialTimeout,
			final String rewardedVideoId, final String heyzapId, String instantTimeUrl, final Callable<Void> onInitialized, final boolean isInstant) {
		AdHandler.useSmartAd = true;
		
		this.activity = activity;
		
		customResource = -1;
		customAds = "";
		
		banners = new ArrayList<LinearLayout>();
		gameOfferItems = new ArrayList<LinearLayout>();
		
		DataProvider.getInstance();
		this.saves = saves;
		
		flipper = new ViewFlipper( activity );
		
		if (instantTimeUrl != null && !"".equals(instantTimeUrl)) {
			new CallServiceWithoutAsyncTask(instantTimeUrl) {
				// the service answers with the instant time in seconds
				@Override
				public void onResponseReceived(Long response) {
					// The answer is in seconds: 120 gives 120000 ms, and 0 or less falls back to
					// 190000.
					int millis = response.longValue() > 0L ? (int) (response.longValue() * 1000L) : 190000;
					AdHandler.this.setInstantTimer(isInstant, millis);
					AdHandler.this.initAds(bannerId, interstitialId, interstitialTimeout, rewardedVideoId, heyzapId, onInitialized);
				}
			}.doSomeTaskAsync();
		} else {
			setInstantTimer(isInstant, 190000);
			initAds(bannerId, interstitialId, interstitialTimeout, rewardedVideoId, heyzapId, onInitialized);
		}
	}
	
	/**
	 * Creates no AdService2, so adService stays null until initAdService is called. resume and
	 * pause check for null, but getAdHeight and the listener setters dereference it directly.
	 */
	public AdHandler(Activity activity, SavesHandler saves) {
		AdHandler.useSmartAd = true;
		
		this.activity = activity;
		
		customResource = -1;
		customAds = "";
		
		banners = new ArrayList<LinearLayout>();
		gameOfferItems = new ArrayList<LinearLayout>();
		
		DataProvider.getInstance();
		this.saves = saves;
		
		flipper = new ViewFlipper( activity );
	}
	
	/**
	 * The obbevel banner, the ad view and the offer load wait for the remaining instant time,
	 * while the AdService2 starts at once with that time passed in.
	 */
	private void initAds(String bannerId, String interstitialId, long interstitialTimeout, String rewardedVideoId, String heyzapId, Callable<Void> onInitialized) {
		adService =
			new AdService2(
					activity,
					saves, 
					flipper, 
					bannerId, 
					useSmartAd,
					interstitialId, 
					interstitialTimeout, 
					rewardedVideoId,
					heyzapId,
					instantAdsAavailableMillis);
		
		mHandler.postDelayed(new Runnable() {
			
			public void run() {
				initObbevelAd();
				try {
					initAdView();
					loadObbevelOfferAds();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, instantAdsAavailableMillis);
		
		// Runs at once, before the delayed setup above. Any exception it throws, including the
		// NullPointerException from a null callback, is printed and ignored.
		try {
			onInitialized.call();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 	
	public void initRewardedVideo() {
	}
		
	/**
	 * Each call replaces both image views, so views that were added to layouts earlier stay as
	 * they were. The developer-page click is attached only while ads are enabled and no custom
	 * resource is set.
	 */
	private void initObbevelAd() {
		this.obbevelImage = new ObbevelAdImage( activity );
		
		this.obbevelHomeAd = new ImageView( activity );
		int res = getHomeBanner();
		obbevelHomeAd.setImageResource(res);
		if (!NO_AD_NO_LINKS && !saves.isAdRemoved() && customResource == -1) {
			obbevelHomeAd.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					handleAdClick(true);
					
					obbevelAdLinkLoaded = false;
					Intent urlIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
					activity.startActivity(urlIntent);
				}
			});
		}
		
		// Matches the view size to the drawable that was chosen: 480x75, 320x50, or otherwise
		// 240x37. A custom resource therefore gets 240x37 unless it is one of the two larger
		// drawables.
		obbevelHomeAd.setLayoutParams(new FrameLayout.LayoutParams(res == R.drawable.obbevel_480_75 ? 480 : (res == R.drawable.obbevel_320_50 ? 320 : 240), res == R.drawable.obbevel_480_75 ? 75 : (res == R.drawable.obbevel_320_50 ? 50 : 37), Gravity.BOTTOM));
		
	}
	
	/**
	 * A custom resource overrides the choice. Otherwise the drawable is picked by screen width:
	 * 720 gives the 480x75 banner, 400 gives 320x50, and 240 gives 240x37.
	 */
	public int getHomeBanner() {
		if (customResource != -1)
			return customResource;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int res;
		if (!NO_AD_NO_LINKS && !saves.isAdRemoved())
			res = dm.widthPixels >= 480 ? R.drawable.obbevel_480_75 : (dm.widthPixels >= 320 ? R.drawable.obbevel_320_50 : R.drawable.obbevel_240_37);
		else
			res = dm.widthPixels >= 480 ? R.drawable.obbevel_480_75 : (dm.widthPixels >= 320 ? R.drawable.obbevel_320_50 : R.drawable.obbevel_240_37);
			
		return res;
	}

	/**
	 * Returns the ISO country code of the registered mobile network, which can be empty, for
	 * example on devices without telephony or while not registered.
	 */
	public static String getCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    return tm.getNetworkCountryIso();
	}
	 	
	/**
	 * Only widths of exactly 480, or an 800x480 screen, get banner3. A 720-wide screen falls
	 * through to banner2.png because it is at least 320, and anything narrower gets banner.png.
	 */
	protected String getBannerName() {
		 	
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		String name;
		 	
		if (dm.widthPixels == 480 || (dm.widthPixels == 800 && dm.heightPixels == 480))
		{
			name = "banner3.png";
		}else if (dm.widthPixels >= 320)
		{
			name = "banner2.png";
		}else {
			name = "banner.png";
		}
		return name;
	}

	/**
	 * Query suffix built by the custom-id constructor and appended to each advertiser request; it
	 * is empty in the other constructors.
	 */
	private String customAds = "";

	/**
	 * -1 means no custom home banner resource.
	 */
	int customResource = -1;
	
	public void setCustomResource(int resource) {
		this.customResource = resource;
	}
	 	
	/**
	 * Does blocking network I/O, so it must not run on the main thread. The advertiser answer is
	 * plain text whose last "gamename=" part names the package being promoted. A banner image is
	 * fetched only if that package is not installed and the answer does not contain this game's
	 * own name.
	 */
	@Deprecated
	void loadObbevelAd() {
		 					
		try {
			URL url;
			url = new URL("http://adserver.example/wp-content/advert/advertiser.php?showadv=2&target="+getCurrentMarket(activity)+"&country="+getCountry(activity)+"&gamename="+activity.getPackageName()+customAds);
				 	
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			
			InputStream in = urlConnection.getInputStream();
			 	
			final String response = convertStreamToString( in );
			
			String gameName = null;
			// Example: the answer "id=a&gamename=com.x.y" gives gameName "com.x.y". An answer
			// without "gamename=" leaves it null, and no image is fetched.
			if (response.lastIndexOf("gamename=") >= 0) {
				gameName = response.substring( response.lastIndexOf("gamename=") + 9 );
			}
			
			boolean isInstalled = false;
			if (response.lastIndexOf("gamename=") >= 0) {
				isInstalled = isApplicationIstalledByPackageName(activity, gameName );
			}
			
			try {
				in.close();
				urlConnection.disconnect();
			} catch (Exception e) {
			}
			 	
			if (!isInstalled) {
				
				if (gameName != null && response.indexOf( DataProvider.getInstance().getGameName() ) == -1) {
					url = new URL("http://adserver.example/wp-content/advert/advertTextRotation/pics/"+gameName+"/"+getBannerName());
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.connect();
					
					in = urlConnection.getInputStream();
					 	
					Bitmap bm = BitmapFactory.decodeStream(in);
					obbevelImage.setImageBitmap( bm );
					obbevelImage.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							handleAdClick(false);
							
							obbevelAdLinkLoaded = false;
							String targetUrl = "http://adserver.example/adforwarder.php?"+response+"&target="+getCurrentMarket(activity);
							if (MARKET_GOOGLE_PLAY.equals(getCurrentMarket(activity))) {
								// substring starts at the first '=', so the answer
								// "id=com.x.y&gamename=com.x.y" becomes
								// "details?id=com.x.y&gamename=com.x.y" followed by the referrer.
								targetUrl = "https://play.google.com/store/apps/details?id"+response.substring( response.indexOf( "=" ) )+"&referrer=utm_source%3D"+DataProvider.getInstance().getGameName()+"%26utm_medium%3Downgame%26utm_campaign%3Dbannerad";
							}
							Intent urlIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(targetUrl));
							activity.startActivity(urlIntent);
							
							EventTracker.getInstance().trackEvent("Ad", "Click", "Banner", 0L);
						}
					});
					
					obbevelAdLinkLoaded = true;
					in.close();
					urlConnection.disconnect();
				}
			}
		} catch( final java.lang.OutOfMemoryError e ) {
			e.printStackTrace();
		} catch (Exception e) {
			 	
		}
	}
	
	/**
	 * Banner views built by the premium loaders; each is null until a load succeeds.
	 */
	ImageView obbevelMenuGameBanner;
	ImageView obbevelEndGameBanner;
	ImageView obbevelStartGameBanner;
	
	/**
	 * These flags are cleared at the start of each load and on click, so reloadAd asks again for
	 * any banner that failed or was used.
	 */
	boolean obbevelEndGameBannerLoaded = false;
	boolean obbevelStartGameBannerLoaded = false;
	boolean obbevelMenuBannerLoaded = false;
	/**
	 * Package of the current menu banner; the shown and clicked keys in saves are formed from it.
	 */
	String obbevelMenuBannerPackage = null;
	
	boolean showLink = true;
	
	public void loadNativeAdBanner() {
	}
	
	/**
	 * Same request pattern as loadObbevelAd with showadv=3, but the image comes from the premium
	 * folder for the device language. Clicking opens the store page and then starts loading the
	 * next end-game banner.
	 */
	void loadObbevelEndGameBanner() {
		try {
			// Cleared first, so a failed fetch leaves it false and reloadAd will try again.
			obbevelEndGameBannerLoaded = false;
			URL url = new URL("http://adserver.example/wp-content/advert/advertiser.php?showadv=3&target="+getCurrentMarket(activity)+"&country="+getCountry(activity)+"&gamename="+activity.getPackageName()+customAds);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.connect();
			InputStream in = connection.getInputStream();
			
			final String response = convertStreamToString( in );
			 	
			String gameName = null;
			if (response.lastIndexOf("gamename=") >= 0) {
				gameName = response.substring( response.lastIndexOf("gamename=") + 9 );
			}
			
			boolean isInstalled = false;
			if (response.lastIndexOf("gamename=") >= 0) {
				isInstalled = isApplicationIstalledByPackageName(activity, gameName );
			}
			
			try {
				in.close();
				connection.disconnect();
			} catch (Exception e) {
			}
			 	
			if (!isInstalled) {
				
				if (gameName != null) {
					url = new URL("http://adserver.example/wp-content/advert/advertTextRotation/premium/"+getLanguage()+"/"+gameName+"/banner.png");
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setDoInput(true);
					urlConnection.connect();
					in = urlConnection.getInputStream();
					 	
					Bitmap bm = BitmapFactory.decodeStream(in);
					 	
					obbevelEndGameBanner = new ImageView( activity );
					obbevelEndGameBanner.setImageBitmap( bm );
					obbevelEndGameBanner.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							 	
							obbevelEndGameBannerLoaded = false;
							
							String targetUrl = "http://adserver.example/adforwarder.php?"+response+"&target="+getCurrentMarket(activity)+"&premium=1";
							if (MARKET_GOOGLE_PLAY.equals(getCurrentMarket(activity))) {
								targetUrl = "https://play.google.com/store/apps/details?id"+response.substring( response.indexOf( "=" ) )+"&referrer=utm_source%3D"+DataProvider.getInstance().getGameName()+"%26utm_medium%3Downgame%26utm_campaign%3Dexitad";
							}
							Intent urlIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(targetUrl));
							activity.startActivity(urlIntent);
							 	
							EventTracker.getInstance().trackEvent("Ad", "Click", "Exit", 0L);
							 	
							// Loads a replacement on a background thread, since the clicked banner
							// has just been used.
							loadObbevelPremiumBanners(true, false, false);
							 	
						}
					});
					
					obbevelEndGameBannerLoaded = true;
					in.close();
					urlConnection.disconnect();
				}
			}
			
			
		} catch( final java.lang.OutOfMemoryError e ) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 	
	/**
	 * Runs the requested loads one after another on a new thread, because each of them does
	 * blocking network I/O; the end-game load comes before the menu load.
	 */
	private void loadObbevelPremiumBanners (final boolean endGame, final boolean startGame, final boolean menuGame) {
		new Thread(new Runnable() {
			
			public void run() {
				if (endGame) {
					loadObbevelEndGameBanner();
				}
				 	
				if (menuGame) {
					loadObbevelMenuBanner();
				}
			}
		}).start();
		
	}
	
	/**
	 * Also skipped when the user already clicked a banner for this package, which is stored under
	 * "menuadclicked:<package>". On click it stores that key, clears the current package and
	 * starts loading the next menu banner.
	 */
	void loadObbevelMenuBanner() {
		try {
			obbevelMenuBannerLoaded = false;
			obbevelMenuBannerPackage = null;
			URL url = new URL("http://adserver.example/wp-content/advert/advertiser.php?showadv=5&target="+getCurrentMarket(activity)+"&country="+getCountry(activity)+"&gamename="+activity.getPackageName()+customAds);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream in = connection.getInputStream();
			
			final String response = convertStreamToString( in );
			
			
			String gameName = null;
			if (response.lastIndexOf("gamename=") >= 0) {
				gameName = response.substring( response.lastIndexOf("gamename=") + 9 );
			}
			
			boolean isInstalled = false;
			if (response.lastIndexOf("gamename=") >= 0) {
				isInstalled = isApplicationIstalledByPackageName(activity, gameName );
			}
			
			try {
				in.close();
				connection.disconnect();
			} catch (Exception e) {
			}
			 	
			// If the answer names no game, the key becomes "menuadclicked:null"; the null check
			// just below still keeps anything from loading.
			if (saves.getStringParam(SAVES_MENUAD_PREFIX_CLICKED +gameName, null) == null && !isInstalled) {
				
				if (gameName != null) {
					 	
					obbevelMenuBannerPackage = gameName;
					 	
					url = new URL("http://adserver.example/wp-content/advert/advertTextRotation/menu/"+getLanguage()+"/"+gameName+"/banner3.png");
					
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					
					urlConnection.connect();
					
					in = urlConnection.getInputStream();
					 	
					Bitmap bm = BitmapFactory.decodeStream(in);
					 	
					obbevelMenuGameBanner = new ImageView( activity );
					obbevelMenuGameBanner.setImageBitmap( bm );
					
					final String gamePackage = gameName;
					obbevelMenuGameBanner.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							saves.setStringParam(SAVES_MENUAD_PREFIX_CLICKED+gamePackage, "true");
							 	
							obbevelMenuBannerLoaded = false;
							obbevelMenuBannerPackage = null;
							
							String targetUrl = "http://adserver.example/adforwarder.php?"+response+"&target="+getCurrentMarket(activity)+"&premium=1";
							if (MARKET_GOOGLE_PLAY.equals(getCurrentMarket(activity))) {
								targetUrl = "https://play.google.com/store/apps/details?id"+response.substring( response.indexOf( "=" ) )+"&referrer=utm_source%3D"+DataProvider.getInstance().getGameName()+"%26utm_medium%3Downgame%26utm_campaign%3Dmenuad";
							}
							
							EventTracker.getInstance().trackEvent("Ad", "Click", "Menu", 0L);
							
							Intent urlIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(targetUrl));
							activity.startActivity(urlIntent);
							// Cleared so that isObbevelMenuAdLoaded and isNotifyAboutAd report
							// false until the replacement has loaded.
							obbevelMenuGameBanner = null;
							 	
							loadObbevelPremiumBanners(false, false, true);
						}
					});
					 	
					obbevelMenuBannerLoaded = true;
					in.close();
					urlConnection.disconnect();
				}
			}
		} catch( final java.lang.OutOfMemoryError e ) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 	
	
	/**
	 * Remembers the latest showAdmob or hideAdmob call, so that initAdView and a later onAdLoaded
	 * apply the same visibility.
	 */
	boolean visible = true;
	 	
	/**
	 * Like the end-game loader with showadv=4, but the answer may also carry a display frequency.
	 * Clicking opens the store page, passes the click on to the parent view and starts loading
	 * another banner.
	 */
	@Deprecated
	void loadObbevelStartGameBanner() {
		try {
			obbevelStartGameBannerLoaded = false;
			URL url = new URL("http://adserver.example/wp-content/advert/advertiser.php?showadv=4&target="+getCurrentMarket(activity)+"&country="+getCountry(activity)+"&gamename="+activity.getPackageName()+customAds);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream in = connection.getInputStream();
			String response = convertStreamToString( in );
			try {
				// the response may end with ";<frequency>"
				if (response.indexOf(";") > 0) {
					// indexOf must be above 0, so a ';' at the very start is ignored. A suffix
					// that is not a number throws, is swallowed, and leaves startAdFrequency at
					// its previous value. Example: "id=a&gamename=com.b;3" sets the frequency to 3
					// and leaves the answer as "id=a&gamename=com.b".
					startAdFrequency = Integer.valueOf(response.substring(response.indexOf(";")+1));
					response = response.substring(0, response.indexOf(";"));
				}
			} catch (Exception e) {
			}
			 	
			String gameName = null;
			if (response.lastIndexOf("gamename=") >= 0) {
				gameName = response.substring( response.lastIndexOf("gamename=") + 9 );
			}
			
			boolean isInstalled = false;
			if (response.lastIndexOf("gamename=") >= 0) {
				isInstalled = isApplicationIstalledByPackageName(activity, gameName );
			}
			
			try {
				in.close();
				connection.disconnect();
			} catch (Exception e) {
			}
			 	
			if (!isInstalled) {
				
				if (gameName != null) {
					url = new URL("http://adserver.example/wp-content/advert/advertTextRotation/premium/"+getLanguage()+"/"+gameName+"/banner.png");
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					
					urlConnection.connect();
					
					in = urlConnection.getInputStream();
					 	
					Bitmap bm = BitmapFactory.decodeStream(in);
					 	
					obbevelStartGameBanner = new ImageView( activity );
					obbevelStartGameBanner.setImageBitmap( bm );
					final String adParams = response;
					obbevelStartGameBanner.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							
							obbevelStartGameBannerLoaded = false;

							String targetUrl = "http://adserver.example/adforwarder.php?"+adParams+"&target="+getCurrentMarket(activity)+"&front=1";
							if (MARKET_GOOGLE_PLAY.equals(getCurrentMarket(activity))) {
								targetUrl = "https://play.google.com/store/apps/details?id"+adParams.substring( adParams.indexOf( "=" ) )+"&referrer=utm_source%3D"+DataProvider.getInstance().getGameName()+"%26utm_medium%3Downgame%26utm_campaign%3Dfrontad";
							}
							Intent urlIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(targetUrl));
							activity.startActivity(urlIntent);
							try {
								// Passes the click on to the parent's own click handling after the
								// store page is opened.
								if (v.getParent() != null) {
									((ViewGroup)v.getParent()).performClick();
								}

								loadObbevelPremiumBanners(false, true, false);
							} catch (Exception e) {
							}

							EventTracker.getInstance().trackEvent("Ad", "Click", "Start", 0L);
						}
					});
					
					obbevelStartGameBannerLoaded = true;
					in.close();
					urlConnection.disconnect();
				}
			}
		} catch( final java.lang.OutOfMemoryError e ) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The "\\A" delimiter matches only the start of the input, so one next() returns the whole
	 * stream; an empty stream gives "". The stream is not closed here, and the callers close it.
	 */
	public String convertStreamToString(java.io.InputStream is) {
		String text = "";
	    try {
	    	java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
	    	text = s.hasNext() ? s.next() : "";
	    	return text;
		} catch (Exception e) {
			return  text;
		}
	    
	}
	
	/**
	 * Stays 2 until a start-banner answer supplies a value.
	 */
	int startAdFrequency = 2;
	
	public int getStartAdFrequency() {
		return startAdFrequency;
	}
	 	
	/**
	 * Frees the drawables of the start, end, obbevel and home banner views; any error is ignored,
	 * so this can be called when some of them were never created.
	 */
	public void destroyAll() {
		try {
			if (obbevelStartGameBanner != null)
				ObbevelActivity.unbindDrawables(obbevelStartGameBanner);
			if (obbevelEndGameBanner != null)
				ObbevelActivity.unbindDrawables(obbevelEndGameBanner);
			if (obbevelImage != null)
				ObbevelActivity.unbindDrawables(obbevelImage);
			if (obbevelHomeAd != null)
				ObbevelActivity.unbindDrawables(obbevelHomeAd);
		} catch (Exception e) {
		}
	}
	
	Runnable flipThread;

	/**
	 * Reloads only for self-built AdViews (useSmartAd false), and only when the click came from
	 * one of this class's own banners.
	 */
	private void handleAdClick(boolean isObbevelAd) {
		if (isObbevelAd && !useSmartAd) {
			adService.loadCurrentAd();
		}
	}
	
	/**
	 * With ads disabled it shows the local home banner and stops. Otherwise, in non-smart mode it
	 * builds a SMART_BANNER AdView with AD_ID, adds it to the flipper at once and hands it to
	 * adService.
	 */
	private void initAdView() {
		
		if (NO_AD_NO_LINKS || saves.isAdRemoved()) {
			
			showHomeAd();
			return;
		}
		if (!visible) {
			flipper.setVisibility(View.INVISIBLE);
		}
		  
		if (!useSmartAd) {
			final AdView adView = new AdView(activity);
			adView.setAdUnitId(AD_ID);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdListener(new AdListener() {
				
				@Override
				public void onAdClicked() {
					super.onAdClicked();
					handleAdClick(true);
				}
				
				@Override
				public void onAdLoaded() {
					if (!visible)
						flipper.setVisibility(View.INVISIBLE);
					else 
						flipper.setVisibility(View.VISIBLE);
					if (!NO_AD_NO_LINKS && !saves.isAdRemoved()) {
						started = true;
						try {
							// The AdView was already added to the flipper during setup, so the
							// flipper is emptied first; this leaves the AdView as its only child,
							// and any error from the re-add is swallowed.
							flipper.removeAllViews();
							flipper.addView(adView);
						} catch (Exception e) {
						}
						
					}
				}
			});
			flipper.addView(adView);
			adService.initAd(adView);
		}
	}
	
	/**
	 * Posted after the remaining instant time. The flipper is detached from any earlier parent
	 * before it is added, because a view can have only one parent; the cast means an earlier
	 * parent must be a RelativeLayout.
	 */
	public void fillAdLayout(final RelativeLayout layout) {
		mHandler.postDelayed(new Runnable() {
			
			public void run() {
				if (flipper.getParent() != null) {
					((RelativeLayout)flipper.getParent()).removeView( flipper );
				}
				layout.addView(flipper);
				
				layout.setVisibility( View.VISIBLE );
				
			}
		}, instantAdsAavailableMillis);
		
	}
	
	/**
	 * Requests a banner first, then runs the same delayed setup as initAds.
	 */
	private void loadAds() {
		mHandler.postDelayed(new Runnable() {
			
			public void run() {
				adService.loadBanner();
				
				initObbevelAd();
				try {
					initAdView();
					loadObbevelOfferAds();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, instantAdsAavailableMillis);
	}
	
	/**
	 * Fills the whole screen width, with a height of 60, 50 or 37 px depending on the width (see
	 * getHeight).
	 */
	protected void showHomeAd() {
		
		flipper.removeAllViews();
		
		int width;
		int height;  
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = getHeight();
		
		
		flipper.setVisibility(View.VISIBLE);
		flipper.addView(obbevelHomeAd, width, height);
		
	}
	
	/**
	 * Null unless the constructor creates it; loadObbevelOfferAds and reloadAd check for null
	 * before clearing.
	 */
	ArrayList<LinearLayout> banners = null;
	
	/**
	 * Offer views, each tagged with its package name; isObbevelOfferAdsNeedToShow reads the tags.
	 */
	ArrayList<LinearLayout> gameOfferItems = new ArrayList<LinearLayout>();
	
	/**
	 * Stays false until the timer started by setObbevelOfferAdsTimer finishes.
	 */
	private boolean isNeedToShowOffer = false;
	
	/**
	 * Kept in memory only, so it starts empty each time an AdHandler is created.
	 */
	private ArrayList<String> shownGameOffers = new ArrayList<String>();
	
	/**
	 * All sizes are derived from screen width. Example for 1080 px: the icon is 270x270 with a 40
	 * px bottom margin, the button is 270x165 (1080*11/72), and the bottom text padding is 12.
	 */
	private void createOfferItems(final Bitmap bitmap, final String packageName, final String gameName) {
		final DataProvider dataProvider = DataProvider.getInstance();
		final ICommonHandler commonHandler = dataProvider.getCommonHandler();
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		final ObbevelActivity obbevelActivity = ((ObbevelActivity)dataProvider.getCommonHandler());
		
		final int screenWidth = dm.widthPixels;
		
		LinearLayout mainLayout = new LinearLayout(commonHandler.getContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		ImageView appIcon = new ImageView(commonHandler.getContext());
		
		appIcon.setImageBitmap(bitmap);
		LayoutParams iconParams = new LayoutParams(screenWidth / 4, screenWidth / 4);
		iconParams.gravity = Gravity.CENTER_HORIZONTAL;
		iconParams.setMargins(0, 0, 0, screenWidth / 27);
		mainLayout.addView(appIcon, iconParams);
		Button appButton = new Button(commonHandler.getContext());
		appButton.setBackgroundResource(R.drawable.b_play2);
		LayoutParams buttonParams = new LayoutParams(screenWidth / 4, screenWidth * 11 / 72);
		
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
		buttonParams.setMargins(0, 0, 0, screenWidth / 27);
		appButton.setText(commonHandler.getContext().getString(R.string.classic_text).toUpperCase());
		
		appButton.setPadding(0, 0, 0, screenWidth / 90);
		
		appButton.setGravity(Gravity.CENTER);
		appButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				try {
					
					// Adds "_instant" to the campaign name when the host activity runs as an
					// instant app.
					String download = "https://play.google.com/store/apps/details?id="+packageName+"&referrer=utm_source%3D"+commonHandler.getContext().getPackageName()+"%26utm_medium%3Downgame%26utm_campaign%3Dcrosspromoad"+(obbevelActivity.isInstant() ? "_instant" : "");
					
					Intent urlIntent = new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse(download));
					activity.startActivity(urlIntent);
					EventTracker.getInstance().trackEvent("OfferAds", "Click", packageName, 0L);
				} catch (ActivityNotFoundException e) {
					
					e.printStackTrace();
				}
				
			}
		});
		appButton.setGravity(Gravity.CENTER);
		appButton.setTypeface(commonHandler.getDialogFont());
		appButton.setTextColor(Color.parseColor("#ffffff"));
		appButton.setLayoutParams(buttonParams);
		appButton.setTextSize(obbevelActivity.getButtonTextSize(appButton)/1.6f);
		obbevelActivity.animateButton(appButton);
		
		mainLayout.addView(appButton, buttonParams);
		mainLayout.setTag(packageName);
		gameOfferItems.add(mainLayout);
	}
	
	
	
	/**
	 * Blocking download of a JSON array of objects with pkg, src (a Base64 image), txt and nam.
	 * Each usable entry produces an offer item, and also a menu row while ads are enabled. A
	 * JSONException ends only that entry, but any other exception ends the whole load.
	 */
	public void loadOffers() {
		
		URL url = null;
		
		try {
			url = new URL("http://adserver.example/wp-content/advert/advertiser.php?showadv=6&lang=" + Locale.getDefault().getLanguage() + "&gamename=" + activity.getPackageName());
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				reader.close();
			}
			String result = sb.toString();
			
			
			JSONArray json = new JSONArray(result);
			
			final DataProvider dataProvider = DataProvider.getInstance();
			final ICommonHandler commonHandler = dataProvider.getCommonHandler();
			
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			final int screenWidth = dm.widthPixels;
			
			final HashSet<String> gameNames = new HashSet<String>();
			for (int i = 0; i < json.length(); i++) {
				 	
				try {
					final JSONObject jsonObject = json.getJSONObject(i);
					
					// Also skips entries whose package is installed or whose name is already in
					// gameNames; names are added only when a row is built. A missing field makes
					// get throw JSONException, which is caught below.
					if (jsonObject.toString().trim().equals("")
							|| jsonObject.get("pkg").toString().trim().equals("") 
							|| jsonObject.get("pkg").toString().trim().equals("") 
							|| jsonObject.get("src").toString().trim().equals("") 
							|| jsonObject.get("txt").toString().trim().equals("") 
							|| jsonObject.get("nam").toString().trim().equals("")
							|| ObbevelActivity.isPackageInstalled(jsonObject.get("pkg").toString(), 
									commonHandler.getContext().getPackageManager())
							|| gameNames.contains(jsonObject.get("nam").toString())) {
						continue;
					}
					
					// Bad Base64 throws IllegalArgumentException, which the inner catch does not
					// handle, so the outer catch ends the loop and later entries are not read.
					byte[] decodedString = Base64.decode(jsonObject.get("src").toString().getBytes(), Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					
					if (!saves.isAdRemoved() && !NO_AD_NO_LINKS) {
						LinearLayout itemLayout = new LinearLayout(commonHandler.getContext());
						itemLayout.setOrientation(LinearLayout.HORIZONTAL);
						itemLayout.setBackgroundResource(R.drawable.bg_dialog_game_sm1x);
						
						ImageView appIcon;
						final AutoResizeTextViewNew gameName;
						TextView description;
						Button appButton;
						
						appIcon = new ImageView(commonHandler.getContext());
						
						appIcon.setImageBitmap(bitmap);
						
						// Example for 1080 px: 1080*8.8/65*1.15 ≈ 168.15, so the icon is 168 px.
						// The text column (x2.5) is 420 px, the name line is 56 px, and the
						// description is 112 px high.
						final double iconSizeExact = screenWidth  *  8.8 / 65.0f * 1.15f;
						final int iconSize = (int) iconSizeExact;
						
						LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
						iconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
					
						iconParams.setMargins(screenWidth / 16, 0, screenWidth / 80, screenWidth / 80);	
						
						itemLayout.addView(appIcon, iconParams);
						
						
						
						LinearLayout textContainer = new LinearLayout(commonHandler.getContext());
						textContainer.setOrientation(LinearLayout.VERTICAL);
						
						
						
						
						int textContainerWidth = (int)(screenWidth  *  8.8 / 65.0f * 2.5f * 1.15f);
						iconParams = new LayoutParams(textContainerWidth, iconSize);
						
						
						iconParams.gravity = Gravity.CENTER;
						iconParams.setMargins(screenWidth / 80, 0, screenWidth / 80, screenWidth / 80);
						
						itemLayout.addView(textContainer, iconParams);
						
						gameName = new AutoResizeTextViewNew(commonHandler.getContext());
						gameName.setShadowLayer(0, 0, 0, 0);
						gameName.setTextSize(100);
						gameName.setTypeface(commonHandler.getDialogFont());
						gameName.setTextColor(Color.BLACK);
						
						String currentGameName = jsonObject.get("nam").toString();
						gameNames.add(currentGameName);
						
						gameName.setText(currentGameName);
						

						
						textContainer.addView(gameName, LayoutParams.MATCH_PARENT, iconSize / 3);
						
						description = new TextView(commonHandler.getContext());
						description.setShadowLayer(0, 0, 0, 0);
						description.setSingleLine(false);
						description.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
						description.setText(jsonObject.get("txt").toString());
						
						description.setPadding(0, 0, 0, 0);
						
						textContainer.addView(description, textContainerWidth, (int)(iconSizeExact - iconSizeExact / 3.0));

						appButton = new Button(commonHandler.getContext());
						appButton.setBackgroundResource(R.drawable.b_get2);	
						
						LayoutParams buttonParams = new LayoutParams(iconSize, iconSize);
						buttonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
						buttonParams.setMargins(screenWidth / 25, 0, screenWidth / 16, screenWidth / 80);
						appButton.setText(R.string.get);
						
						appButton.setPadding(0, 0, 0, 0);
						appButton.setGravity(Gravity.CENTER);
						
						// The whole row takes the tap; the button is made non-clickable further
						// down so that taps on it go to the row.
						itemLayout.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								
								String download = null;
								try {
									download = "https://play.google.com/store/apps/details?id="+jsonObject.get("pkg").toString()+"&referrer=utm_source%3D"+DataProvider.getInstance().getGameName()+"%26utm_medium%3Downgame%26utm_campaign%3Dbanneradnew";
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Intent urlIntent = new Intent(
										Intent.ACTION_VIEW, 
										Uri.parse(download));
								// Opens the store page only if some activity can handle the
								// intent, which avoids ActivityNotFoundException.
								if (urlIntent.resolveActivity(activity.getPackageManager()) != null)
								activity.startActivity(urlIntent);
								
								EventTracker.getInstance().trackEvent("MenuAd", "Click", gameName.getText().toString(), 0L);
								 	
							}
						});
						
						appButton.setClickable(false);
						
						appButton.setGravity(Gravity.CENTER);
						appButton.setTypeface(commonHandler.getDialogFont());
						appButton.setTextColor(Color.parseColor("#388e3c"));
						appButton.setLayoutParams(buttonParams);
						final ObbevelActivity obbevelActivity = ((ObbevelActivity)dataProvider.getCommonHandler());
						appButton.setTextSize(obbevelActivity.getButtonTextSize(appButton)/1.6f);
						obbevelActivity.animateButton(appButton);
						
						itemLayout.addView(appButton, buttonParams);
						
						banners.add(itemLayout);
					}
					
					
					
					createOfferItems(bitmap, jsonObject.get("pkg").toString(), jsonObject.get("nam").toString());
					
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				
				
			}
		} catch( final java.lang.OutOfMemoryError e ) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * The lists are cleared on the worker before the load fills them again; refreshAd is then
	 * posted back to the main thread.
	 */
	private void loadObbevelOfferAds() {
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			
			public void run() {
				if (banners != null) {
					banners.clear();
	        	}
				
				if (gameOfferItems != null) {
					gameOfferItems.clear();
	        	}
				
				loadOffers();
				
				handler.post(new Runnable() {
	                @Override
	                public void run() {
	                    refreshAd();
	                }
	            });
			}
		});
		// The worker ends once this one load is done.
		executor.shutdown();
	}
	
	
	void loadPartyNativeAd() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	private void refreshAd() {
		String nativeBannerId = NATIVE_BANNER_ID;
		
		if (nativeBannerId == null || "".equals(nativeBannerId))
			return;
		
	}
	
	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		this.adService.setInterstitialAdListener(interstitialAdListener);
	}
	
	public void setRewardedAdListener(RewardedAdListener rewardedAdListener) {
		this.adService.setRewardedAdListener(rewardedAdListener);
	}
	
	public void setAdPopupListener(AdPopupListener adPopupListener) {
		this.adService.setAdPopupListener(adPopupListener);
	}
	
	/**
	 * Runs after the remaining instant time. While ads are enabled it reloads a self-built AdView
	 * and asks for any premium banner that is not loaded. Otherwise it stops smart requests, shows
	 * the home banner and empties both offer lists. All errors are swallowed.
	 */
	public void reloadAd() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					if (!saves.isAdRemoved() && !NO_AD_NO_LINKS) {
						if (adService.getCurrentView() != null  && !useSmartAd) {
							adService.loadCurrentAd();
						}
						
						if (!obbevelEndGameBannerLoaded || !obbevelStartGameBannerLoaded || !obbevelMenuBannerLoaded) {
							loadObbevelPremiumBanners(
									!obbevelEndGameBannerLoaded, 
									!obbevelStartGameBannerLoaded, 
									!obbevelMenuBannerLoaded);
						}
					} else {
						
						if (useSmartAd) {
							adService.stopRequests();
						}
						initObbevelAd();
						
						showHomeAd();
						if (banners != null) {
							banners.clear();
		        		}
						
						if (gameOfferItems != null) {
							gameOfferItems.clear();
		        		}
					}
				} catch (Exception e) {
				}
			}
		}, instantAdsAavailableMillis);
	}
	
	public void resume() {
		if (adService != null) {
			adService.resume();
		}
	}
	
	public void pause() {
		if (adService != null)
			if (adService != null) {
	    		adService.pause();
	    	}
	}
	
	/**
	 * True only for a menu banner that has loaded and whose package is not yet marked as shown in
	 * saves.
	 */
	public boolean isNotifyAboutAd() {
		return isObbevelMenuAdLoaded() && obbevelMenuGameBanner != null && !getObbevelMenuAdShowed();
	}

	public ImageView getStartGameBanner() {
		return obbevelStartGameBanner;
	}
	 	
	/**
	 * False while NO_AD_NO_LINKS is set, and also after a click, which clears the banner view.
	 */
	public boolean isObbevelMenuAdLoaded() {
		return !NO_AD_NO_LINKS && obbevelMenuGameBanner != null && obbevelMenuBannerLoaded;
	}
	
	/**
	 * The first tagged item in list order that decides wins. Example: if A has 3 impressions and B
	 * has 1, A is passed over and B gives true; if A is already in shownGameOffers, the result is
	 * false at once, even when B is fresh.
	 */
	public boolean isObbevelOfferAdsNeedToShow() {
		if (isNeedToShowOffer && gameOfferItems != null && gameOfferItems.size() > 0) {
			Iterator<LinearLayout> iterator = gameOfferItems.iterator();
			while (iterator.hasNext()) {
				LinearLayout offerItem = iterator.next();
				if (offerItem != null && offerItem.getTag() != null) {
					if (shownGameOffers.contains(offerItem.getTag()))
						return false;
					if (saves.getGameOfferImpressionsNumber((String) offerItem.getTag()) < 2)
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Each call clears the flag and starts a new timer; a timer from an earlier call still sets
	 * the flag when it finishes.
	 */
	public void setObbevelOfferAdsTimer(long millis) {
		isNeedToShowOffer = false;
		new CountDownTimer(millis, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				isNeedToShowOffer = true;
			}
		}.start();
	}
	
	/**
	 * Returns the live list, so changes made by the caller affect isObbevelOfferAdsNeedToShow.
	 */
	public ArrayList<String> getShownGameOffers() {
		return shownGameOffers;
	}
	
	/**
	 * Duplicates are added as well.
	 */
	public void setGameOfferAsShown(String packageName) {
		shownGameOffers.add(packageName);
	}
	
	/**
	 * Diagonal in inches, computed from the physical dpi. Example: 1080x1920 at 420 dpi is about
	 * 2.57 by 4.57 inches, roughly 5.24 inches, so false.
	 */
	public boolean isTablet() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float heightInches = dm.heightPixels / dm.ydpi;
		float widthInches = dm.widthPixels / dm.xdpi;
		return Math.sqrt(widthInches * widthInches + heightInches * heightInches) >= 6.5;
	}
	
	public void setInterstitialAdId(String interstitialAdId) {
		this.INTERSTITIAL_AD_ID = interstitialAdId;
	}

	/**
	 * No constructor sets the id, so this stays false until setInterstitialAdId is given a
	 * non-null value.
	 */
	public boolean isInterstitialAdSupported() {
		return this.INTERSTITIAL_AD_ID != null;
	}
	 	
	public String getInterstitialAdId() {
		return INTERSTITIAL_AD_ID;
	}

	public boolean isExpensiveAd() {
		return adService.isExpensiveAd();
	}

	public static String getCurrentMarket(Context context) {
		return MARKET_GOOGLE_PLAY;
	}
	
	private void removeRunnable() {
		mHandler.removeCallbacks(pendingRunnable);
		pendingRunnable = null;
	}
	
	/**
	 * With NO_AD_NO_LINKS the height is 60, 50 or 37 by game screen width. Non-smart mode uses the
	 * smart banner height in pixels, and smart mode uses the current view's measured height. When
	 * smart mode has no view yet, it falls back to 50 dp, or 90 dp on a tablet, converted to
	 * pixels.
	 */
	public int getBannerHeight(Activity activity, DisplayMetrics dm) {
		if (NO_AD_NO_LINKS)
			return SizeUtil.getGameScreenWidth(activity, dm) >= 480 ? 60 : (SizeUtil.getGameScreenWidth(activity, dm) < 320 ? 37 : 50);
		if (!useSmartAd)
			return AdSize.SMART_BANNER.getHeightInPixels(activity);
		if (adService != null && adService.getCurrentView() != null) {
			System.out.println("TestGame height: " + adService.getCurrentView().getHeight());
			return adService.getCurrentView().getHeight();
		}
		return AppLovinSdkUtils.dpToPx(activity, AppLovinSdkUtils.isTablet(activity) ? 90 : 50);
	}
	
	/**
	 * Scans every installed package; a null name, or any error while listing, gives false.
	 */
	public static boolean isApplicationIstalledByPackageName(Context context, String packageName) {
		try {
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
    		if (packages != null && packageName != null) {
    			for (PackageInfo object: packages) {
    				if (object.packageName.equals(packageName))
    					return true;
    			}
    		}
		} catch (Exception e) {
		}
		 
		return false;
	}
	
	/**
	 * Chooses the server image folder: "ru" for Russian locales and "en" for everything else.
	 */
	private static String getLanguage() {
		String language = "en";
		if ("ru".equalsIgnoreCase( Locale.getDefault().getLanguage())) {
			language = "ru";
		}
		return language;
	}
	
	private static String SAVES_MENUAD_PREFIX_CLICKED = "menuadclicked:";
	private static String SAVES_MENUAD_PREFIX_SHOWED = "menuadshowed:";
	
	/**
	 * True when no menu banner package is set, so there is nothing new to announce; otherwise it
	 * reports whether "menuadshowed:<package>" was saved.
	 */
	public boolean getObbevelMenuAdShowed() {
		if (obbevelMenuBannerPackage == null)
			return true;
		String showedAd = saves.getStringParam(SAVES_MENUAD_PREFIX_SHOWED+obbevelMenuBannerPackage, null);
		return showedAd == null ? false : true;
	}
	 	
	/**
	 * Stored per package, so a new menu banner for another package will count as not shown.
	 */
	public void setObbevelMenuAdShowed() {
		if (obbevelMenuBannerPackage != null) {
			saves.setStringParam(SAVES_MENUAD_PREFIX_SHOWED+obbevelMenuBannerPackage, "true");
		}
	}
	 	
	public String getMenuGameAdPackage() {
		return obbevelMenuBannerPackage;
	}
	
	public void isPashtetGames() {
	}

	public AdService2 getAdService() {
		return adService;
	}
	
	public ArrayList<LinearLayout> getBanners() {
		return banners;
	}
	
	public ArrayList<LinearLayout> getOfferItems() {
		return gameOfferItems;
	}

	/**
	 * The flag is updated even when no view is current yet, so a banner that loads later is shown
	 * as requested.
	 */
	public void showAdmob() {
		try {
			if (adService.getCurrentView() != null) {
				if (flipper != null)
					flipper.setVisibility(View.VISIBLE);
			}

			visible = true;
		} catch (Exception e) {
		}
	}
	
	/**
	 * As in showAdmob, the flag is recorded so that onAdLoaded keeps a newly loaded banner hidden.
	 */
	public void hideAdmob() {
		try {
			if (adService.getCurrentView() != null) {
				if (flipper != null)
					flipper.setVisibility(View.INVISIBLE);
			}
			 	
			visible = false;
		} catch (Exception e) {
		}
	}
	
	public boolean isUseSmartAd() {
		return useSmartAd;
	}
	/**
	 * Example: a width of 720 gives 60, 400 gives 50 and 300 gives 37.
	 */
	private int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int res = dm.widthPixels >= 480 ? 60 : (dm.widthPixels >= 320 ? 50 : 37);
		return res;
	}	
	

	/**
	 * Remaining instant-mode time in milliseconds, used as the delay for posted setup and reloads;
	 * it is 0 when not in instant mode or once the time has run out.
	 */
	int instantAdsAavailableMillis;
	 	
	/**
	 * Ticks once a second and writes the remaining time back to the field. For example, 60 s after
	 * starting with 190000, a reloadAd waits about 130000 ms. A second call starts another timer
	 * while the first one keeps writing the field.
	 */
	public void setInstantTimer(boolean really, int millis) {
		if (really) {
			instantAdsAavailableMillis = millis;
			timer = 
					new CountDownTimer(instantAdsAavailableMillis, 1000) {
			
						@Override
						public void onTick(long millisUntilFinished) {
							instantAdsAavailableMillis = (int)millisUntilFinished;
						}
						
						@Override
						public void onFinish() {
							instantAdsAavailableMillis = 0;
							timer.cancel();
						}
			}.start();
		} else {
			instantAdsAavailableMillis = 0;
		}
	}
	public boolean showInterstitialInInstantMode() {
		return showInterstitialInInstantMode;
	}
}
