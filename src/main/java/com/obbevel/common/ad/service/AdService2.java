/*
 * Runs banner, interstitial and rewarded ads on the AppLovin MAX SDK, with a Google Mobile Ads
 * AdView as a second banner path. Constructors start SDK setup in one of three ways: fetching a
 * consent switch first, then initialising, or initialising at once with an optional delay. The
 * init callbacks then create ads through initAds, initBanner, initInter and initRewardedVideos.
 * Each ad object is given this service through setAdListener, and the event methods store the
 * ready ad, notify the listeners and schedule reloads on Handlers. The paused and stopRequests
 * flags gate loading, canShowInterstitial with a CountDownTimer spaces out ordinary interstitials,
 * and isInterRewarded marks an interstitial shown in place of a rewarded video.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.common.util.CallServiceWithoutAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Keeps one banner, one interstitial and one rewarded video at a time, next to the last
 * interstitial and rewarded video that finished loading.
 */
public class AdService2 {

    //TIME SETTINGS
    private static final int UPDATE_TIME_FOR_EXPENSIVE = 60000;
    /**
     * Wait in milliseconds before retrying an interstitial or rewarded load skipped while paused;
     * 10000 means a retry every 10 s for as long as the pause lasts.
     */
    int noAdTimePenalty=10000;

    /**
     * Used to build ads, to run view work through runOnUiThread and to configure the SDK.
     */
    Activity activity;

    //FLAGS
    boolean stopRequests=false;
    /**
     * Read only by isExpensiveAd and written only through the package-private setExpensiveAd.
     */
    boolean expensiveAdShown=false;
    boolean isRewardedNeed=false;
    /**
     * Set by pause and cleared by resume. While true, interstitial and rewarded loads are
     * re-posted after noAdTimePenalty, and banner loads without common stops are re-posted after
     * the banner's update time.
     */
    boolean paused=false;
    /**
     * Starts false, so loadRewarded returns without loading until setVideoRequestAllowed(true) is
     * called; a load dropped this way is not rescheduled.
     */
    boolean isVideoRequestAllowed=false;
    boolean cpcAdsUsed=false;
    /**
     * True from showRewardedInterstitial until the next close with a listener attached; meanwhile
     * interstitial load, fail and close events are also reported to rewardedAdListener.
     */
    boolean isInterRewarded=false;
    /**
     * Remembered for banners that load later: bannerLoaded adds the new view but sets it GONE
     * while this is false.
     */
    private boolean canShowBanner = true;

    //LISTENER
    RewardedAdListener rewardedAdListener;
    /**
     * Each use of these three listeners is null-checked, so setting them is optional.
     */
    InterstitialAdListener interstitialAdListener;
    AdPopupListener adListener;

    /**
     * Source of the ad-removed state and of the device id given to the SDK.
     */
    SavesHandler saves;

    /**
     * Parsed with the pattern dd/MM/yyyy; the fetched consent switch only counts once the current
     * time reaches this day.
     */
    String startGDPRDate="16/01/2024";
    /**
     * Container that receives the loaded banner view; cleared before a new banner is placed in it.
     */
    ViewGroup flipper;

    //CURRENT ADS STAFF
    View current;
    /**
     * interstitial is the instance being loaded, while interstitialCurrent is set only when a load
     * completes and is what the show methods display.
     */
    Interstitial interstitial, interstitialCurrent = null;
    Banner banner;
    /**
     * rewardedVideo is the instance being loaded; rewardedCurrent is set in initRewardedVideos
     * right away and again on each completed load.
     */
    RewardedVideo rewardedVideo, rewardedCurrent;
    int currentBannerIndex = 0, currentInterIndex = 0,currentRewardedIndex=0;


    // HANDLER FOR PAUSE CASE
    private Handler bannerHandler = new Handler();
    /**
     * These Handlers, and the ones made inside the event methods, use the no-argument constructor,
     * so they post to the Looper of the thread that creates them, which must have one.
     */
    private Handler interHandler = new Handler();
    private Handler rewardedHandler = new Handler();
    /**
     * Copy of the delay given to the delayed-init constructor, used as the postDelayed time before
     * banner and interstitial start.
     */
    int delayMillis=0;

    //INTERSTITIAL SHOW SETTINGS
    private boolean canShowInterstitial = true;
    /**
     * At most one gap timer runs, because startTimerBetweenInterstitialAds cancels the previous
     * one first.
     */
    private CountDownTimer interstitialTimer = null;
    /**
     * Gap in milliseconds after an ordinary interstitial before another may show: 120000 is 2
     * minutes. Changed by loadInterstitial(int) and setInterstitialDelay.
     */
    private int interstitialDelay = 120000;

    // INITIALIZATION
    long StartRequestTime= 40000;



    /**
     * Only stores the references; the SDK is not set up and no ad exists until the init methods
     * are called.
     */
    public AdService2(Activity activity, SavesHandler saves, ViewGroup flipper) {
        this.activity = activity;
        this.saves = saves;
        this.flipper = flipper;
    }

    /**
     * Fetches the consent switch, then initialises the SDK. Banner and interstitial are created
     * but not loaded, and firstCallback and secondCallback run in that order.
     */
    public AdService2(Activity activity, SavesHandler saves, ViewGroup flipper, String bannerID, long bannerTime, String interstitialID,
                      String rewardedID, Callable<Void> firstCallback, Callable<Void> secondCallback){
        this(activity, saves, flipper);
        // The task's onResponseReceived gets the fetched value as a Long, and a value of 1 turns
        // on the SDK consent flow.
        new SdkSetupTask(this, "http://studio.example/switchgdpr/16.01.2024.txt", activity, saves, flipper, bannerID, bannerTime, interstitialID, firstCallback, secondCallback, rewardedID).doSomeTaskAsync();
    }

    /**
     * Uses only activity, saves and flipper; no SDK setup happens and no ad is created.
     */
    public AdService2(Activity activity, SavesHandler saves, ViewGroup flipper, String interstitialID, boolean adsEnabled, String bannerID, long bannerTime) {
        this(activity, saves, flipper);
    }

    /**
     * Initialises the SDK directly, without the consent fetch; banner and interstitial start after
     * delay milliseconds through DelayedSdkInitListener.
     */
    public AdService2(Activity activity, SavesHandler saves, ViewGroup flipper, String interstitialID, boolean adsEnabled, String bannerID, long bannerTime, String videoID, String rewardedID, int delay) {
        this(activity, saves, flipper);
        try {
            // The mediation provider is set before initializeSdk, as in the other setup paths.
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.initializeSdk(activity,  new DelayedSdkInitListener(this, adsEnabled, delay, bannerID, videoID, bannerTime, rewardedID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the consent switch, then initialises the SDK; AdsStartCallback then creates and
     * loads the ads through initAds.
     */
    public AdService2(Activity activity, SavesHandler saves, ViewGroup flipper, String interstitialID, boolean adsEnabled, String bannerID, long bannerTime, String videoID, String rewardedID) {
        this(activity, saves, flipper);
        // videoID fills the task's interId slot, so it becomes the interstitial unit ID in
        // initAds; the interstitialID parameter is not passed on.
        new GdprSdkInitTask(this, "http://studio.example/switchgdpr/16.01.2024.txt", activity, saves, adsEnabled, bannerID, videoID, bannerTime, rewardedID).doSomeTaskAsync();
    }

    // Recreates the banner and the interstitial
    public void initAds(String bannerId, long updateTimer, long firstRequestDelay, String videoId, long updateTimerForInter, boolean isInter) {
        // The container is cleared only when ads are allowed, so an existing view stays if ads are
        // removed.
        if (flipper != null && !saves.isAdRemoved()&& !ObbevelCBAndTrackActivity.NO_AD_NO_LINKS) {
            flipper.removeAllViews();
        }
        // The old banner and interstitial are destroyed before new ones are made, so only one of
        // each is live.
        if (banner != null) {
            banner.destroy();
        }
        if (interstitial != null) {
            interstitial.destroy();
        }
        // A banner is built only for a non-empty ID while ads are allowed.
        if (bannerId != null && !bannerId.equals("") && !saves.isAdRemoved()&&!ObbevelCBAndTrackActivity.NO_AD_NO_LINKS) {
            banner = new ApplovinBanner(bannerId, activity, updateTimer, firstRequestDelay, this);
            // Passing true loads it even while paused.
            loadBanner(banner, true);
            // The cast needs getAdView to return a MaxAdView.
            current = (MaxAdView) banner.getAdView();
        }
        // DelayedAdsStartRunnable passes isInter true whenever its delay is non-zero, so in that
        // path no interstitial is created here.
        if (!isInter) {
            initInterByID(videoId);
        }
    }

    // Creates the banner without loading it
    public void initBanner(String bannerId, long updateTimer, long firstRequestDelay) {
        // The listener is not attached here; loadBanner attaches it on the first load through the
        // private initBanner(Banner).
        if (banner != null) {
            banner.destroy();
        }
        banner = new ApplovinBanner(bannerId, activity, updateTimer, firstRequestDelay, this);
        current = (MaxAdView) banner.getAdView();
    }

    public void initAd(AdView adView) {
        this.current = adView;
    }

    // Creates the interstitial without loading it
    public void initInter(String interstitialId){
        // Unlike initInterByID, this neither checks the ID nor destroys a previous interstitial,
        // and it does not load.
        interstitial = new ApplovinInterstitial(interstitialId,activity,2000, this);
        currentInterIndex = 0;
    }

    // Creates the interstitial and starts loading it
    public void initInterByID(String interstitialId){
        System.err.println("TEST!!! Init intersitialId="+interstitialId);
        // A null or empty ID leaves the current interstitial untouched.
        if (interstitialId != null && !interstitialId.equals("")){
            interstitial = new ApplovinInterstitial(interstitialId, activity, 2000, this);
            currentInterIndex=0;
            loadInterstitial(interstitial);
        }
    }

    // Creates the rewarded video and starts loading it
    public void initRewardedVideos(String rewardedID, long timer) {
        if (rewardedID != null && !rewardedID.equals("")){
            rewardedVideo=new ApplovinRewarded(rewardedID,activity,5000,this);
            isRewardedNeed=true;
            if(isRewardedNeed) {
                currentRewardedIndex = 0;
                loadRewarded(rewardedVideo);
                // rewardedCurrent points at the video before it has loaded. loadRewarded only
                // posts loadAd, so the load runs after this assignment.
                rewardedCurrent = rewardedVideo;
            }
        }
    }

    /**
     * Refresh entry point: it resets the index and loads without common stops, so a paused service
     * defers the load by the banner's update time.
     */
    public void checkBannerUpdate(final Banner banner) {
        if (!stopRequests) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    currentBannerIndex = 0;
                    loadBanner(banner, false);
                }
            });
        }
    }

    /**
     * Unlike initAds, this clears the container whatever the ad state. It does not set
     * stopRequests, so retries already posted may still run; the load methods return early for
     * destroyed ads.
     */
    public void destroyAll() {
        if (flipper != null) {
            flipper.removeAllViews();
        }
        if (banner != null) {
            banner.destroy();
        }
        if (interstitial != null) {
            interstitial.destroy();
        }
        if (rewardedVideo != null) {
            rewardedVideo.destroy();
        }
    }

    public Interstitial getCurrentInterstitial() {
        return interstitialCurrent;
    }

    public RewardedVideo getCurrentRewardedVideo() {
        return rewardedCurrent;
    }

    public View getCurrentView() {
        return current;
    }

    /**
     * The flag is set first, so a banner that finishes loading later also stays hidden.
     */
    public void hideBanner() {
        canShowBanner=false;
        if(banner != null && !banner.isDestroyed() && banner.isInitialized()) {
            banner.hide();
        }
    }

    /**
     * Returns false until an interstitial has finished loading at least once.
     */
    public boolean inerIsLoaded(){
        if (interstitialCurrent != null) {
            return interstitialCurrent.isLoaded();
        }else{
            return false;
        }
    }



    /**
     * Acts only on a Google AdView set through initAd; MaxAdView banners load through loadBanner.
     */
    public void loadCurrentAd() {

        if (current instanceof AdView) {
            AdView adV = (AdView) current;
            adV.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Loads with common stops, so this load happens even while paused.
     */
    public void loadBanner() {
        Log.v("Test!", "Load Banner");
        loadBanner(banner, true);
    }

    /**
     * With withCommonStops true the load is always posted; with false and paused it retries after
     * getUpdateTime, and keeps retrying until resume.
     */
    private void loadBanner(final Banner banner, boolean withCommonStops) {
        if (banner != null && !banner.isDestroyed()) {
            // The first load of a banner attaches this service as its listener.
            if (!banner.isInitialized())
                initBanner(banner);
            System.out.println("TEST!!! AdService TryToLoadBanner: " + paused);
            if (withCommonStops||!paused) {
                try {
                    bannerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            banner.loadAd();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("TEST!!! EXCEPTION=");
                    loadBanner(banner, false);
                }
            } else {
                // Paused case: it is checked again after the banner's update time, and the loop
                // repeats while the pause lasts.
                bannerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner(banner, false);
                    }
                }, banner.getUpdateTime());
            }
        }
    }

    private void initBanner(Banner banner) {
        // The listener is attached before the banner is marked initialised, so later loads report
        // to this service.
        banner.setAdListener(this);
        banner.setInitialized();
    }

    public void loadInterstitial() {
        loadInterstitial(interstitial);
    }

    /**
     * Example: loadInterstitial(60000) loads now and makes the gap after the next ordinary show 60
     * s; the delay does not postpone this load.
     */
    public void loadInterstitial(int aftertime) {
        Log.v("TEST!", "Load Interstitial: delay " + aftertime);
        this.interstitialDelay = aftertime;
        loadInterstitial(interstitial);
    }

    /**
     * Same shape as loadBanner without the pause bypass: loads only while not paused, otherwise
     * retries after noAdTimePenalty.
     */
    private void loadInterstitial(final Interstitial interstitialAd) {
        if(interstitialAd!=null&&!interstitialAd.isDestroyed()) {
            if (!interstitialAd.isInitialized())
                initInter(interstitialAd);
            System.err.println("WATER TEST!!! load inter=" + interstitialAd.getID() + " paused=" + paused);
            if (!paused) {
                try {
                    interHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.loadAd();
                        }
                    });
                } catch (Exception e) {
                    // Retries after a posting error happen only without stopRequests and target
                    // the field interstitial, so they reach the newest instance.
                    if (!stopRequests) {
                        interHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentInterIndex = 0;
                                loadInterstitial(interstitial);
                            }
                        }, interstitial.getUpdateTime());
                    }
                }
            } else {
                // Paused retries do not read stopRequests and reload the field interstitial every
                // 10 s until resume.
                interHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial(interstitial);
                    }
                }, noAdTimePenalty);
            }
        }
    }

    private void initInter(Interstitial interstitialAd) {
        interstitialAd.setAdListener(this);
        interstitialAd.setInitialized();
    }
//ApplovinInterstitial
    public void intertitialAdLoaded(Interstitial interstitial) {

        // In the rewarded-interstitial flow, a loaded interstitial is also reported to
        // rewardedAdListener as a ready video.
        if(rewardedAdListener!=null&&isInterRewarded){
            rewardedAdListener.videoLoaded();
            rewardedAdListener.updateButton();
        }

        // Stored after the listener calls, so a listener reading getCurrentInterstitial inside
        // updateButton still sees the previous ad.
        this.interstitialCurrent = interstitial;
    }

    /**
     * Tells both listeners, then retries the failed instance after its update time unless
     * stopRequests is set.
     */
    public void intertitialAdFailed(final Interstitial interstitial) {
        if (interstitialAdListener != null) {
            interstitialAdListener.interFailed();
        }
        if(rewardedAdListener!=null&&isInterRewarded) {
            rewardedAdListener.videoFailed();
        }
        if (!stopRequests) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial(interstitial);
                }
            }, interstitial.getUpdateTime());
        }

    }

    public void interstitialAdOpened() {
        if (interstitialAdListener != null) {
            interstitialAdListener.interOpened();
        }
    }

    /**
     * The next interstitial load is started before the listeners run, so a fresh ad is on its way
     * during interClosed.
     */
    public void interstitialAdClosed() {
        currentInterIndex=0;
        loadInterstitial(interstitial);

        if (interstitialAdListener != null) {
            interstitialAdListener.interClosed();
        }
        // For a rewarded interstitial the reward is granted on close, followed by videoClosed, and
        // the flag is cleared so later closes grant nothing.
        if(isInterRewarded){
            if(rewardedAdListener!=null) {
                rewardedAdListener.videoRewarded();
                rewardedAdListener.videoClosed();
                isInterRewarded=false;
            }
        }
    }

    public void bannerLoaded(final Banner banner) {
        // The view is placed only for a live, initialised banner while ads are allowed.
        if (!ObbevelCBAndTrackActivity.NO_AD_NO_LINKS && !saves.isAdRemoved() && banner != null && !banner.isDestroyed() && banner.isInitialized()) {
            // View changes run on the UI thread, because the load callback may arrive on another
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        current = (MaxAdView) banner.getAdView();
                        if (current != null && flipper != null) {
                            // Removing all children first detaches the old view. If the same
                            // MaxAdView comes back on refresh, addView would otherwise throw
                            // because the view already has a parent.
                            flipper.removeAllViews();
                            flipper.setVisibility(View.VISIBLE);
                            flipper.addView(current);
                            if (canShowBanner) {
                                current.setVisibility(View.VISIBLE);
                            } else {
                                current.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Tells the popup listener false, then reschedules only when the banner reports auto requests
     * stopped, after getFailUpdateTime; other failures are not rescheduled here.
     */
    public void bannerFailedToLoad(final Banner banner) {

        if (adListener != null) {
            adListener.closePopup(false);
        }
        if (banner.isAutoRequestStopped()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBanner(banner, false);
                }
            }, banner.getFailUpdateTime());
        }
    }

    private void loadRewarded(final RewardedVideo rewardedAd) {
        // Returns without any retry when requests are not allowed, the video is null or it is
        // destroyed.
        if(isVideoRequestAllowed&&rewardedAd!=null&&!rewardedAd.isDestroyed()) {
            if(!rewardedAd.isInitialized())
                initRewarded(rewardedAd);
            // A paused service retries after noAdTimePenalty; after a posting error the retry
            // waits the video's update time.
            if(!paused) {
                try{
                    rewardedHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            rewardedAd.loadAd();
                        }
                    }); }catch (Exception e){
                    rewardedHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentInterIndex=0;
                            loadRewarded(rewardedAd);
                        }
                    }, rewardedAd.getUpdateTime());
                }
            }else{
                rewardedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRewarded(rewardedAd);
                    }
                }, noAdTimePenalty);

            }
        }
    }

//ApplovinRewarded
    public void rewardedAdLoaded(RewardedVideo videoAd) {
        // The listener hears about the load before rewardedCurrent is replaced.
        if(rewardedAdListener!=null) {
            rewardedAdListener.videoLoaded();
            rewardedAdListener.updateButton();
        }
        this.rewardedCurrent = videoAd;
    }

    /**
     * Forwards the reward to rewardedAdListener, if one is set.
     */
    public void videoIsRewarded() {
        if(rewardedAdListener!=null) {
            rewardedAdListener.videoRewarded();
        }
    }

    /**
     * Same forwarding as videoIsRewarded; isInterRewarded is neither checked nor cleared here.
     */
    public void interIsRewarded() {
        if(rewardedAdListener!=null) {
            rewardedAdListener.videoRewarded();
        }
    }

    /**
     * Retries the field rewardedVideo after its update time, while the overload below retries the
     * instance passed in; neither reads stopRequests.
     */
    public void rewardedAdFailed() {
        if (rewardedAdListener != null)
            rewardedAdListener.videoFailed();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                loadRewarded(rewardedVideo);
            }
        }, rewardedVideo.getUpdateTime());
    }

    public void rewardedAdFailed(final RewardedVideo rewardedVideo) {
        if (rewardedAdListener != null)
            rewardedAdListener.videoFailed();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewarded(rewardedVideo);
            }
        }, rewardedVideo.getUpdateTime());
    }

    public void rewardedAdOpened() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoOpened();
        }
    }

    /**
     * Starts the next load after close, still subject to loadRewarded's gates.
     */
    public void rewardedAdClosed() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoClosed();
        }
        loadRewarded(rewardedVideo);
    }

    /**
     * Setting this does not itself start a load; it only lets later loadRewarded calls through.
     */
    public void setVideoRequestAllowed(boolean videoRequestAllowed) {
        isVideoRequestAllowed = videoRequestAllowed;
    }

    private void initRewarded(RewardedVideo video) {
        // The listener is attached before the video is marked initialised, as for banners and
        // interstitials.
        video.setAdListener(this);
        video.setInitialized();
    }

    public void setAdPopupListener(AdPopupListener listener) {
        this.adListener = listener;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.interstitialAdListener = listener;
    }

    /**
     * Mirrors hideBanner: the flag is set first so later banners show, then the live banner is
     * shown.
     */
    public void showBanner() {
        canShowBanner=true;
        if(banner != null && !banner.isDestroyed() && banner.isInitialized()) {
            banner.show();
        }
    }

    /**
     * Skips the canShowInterstitial check but still starts the gap timer, so showInterstitial is
     * blocked for interstitialDelay afterwards.
     */
    public void showInactiveInterstitial() {
        try {
            if (interstitialCurrent != null && inerIsLoaded() && (!ObbevelCBAndTrackActivity.NO_AD_NO_LINKS) && !saves.isAdRemoved()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        canShowInterstitial = false;
                        startTimerBetweenInterstitialAds();
                        interstitialCurrent.show();
                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();
            loadInterstitial(interstitial);
        }
    }

    public void showInterstitial() {
        try {
            // When any condition fails nothing is shown and no listener is called.
            if (interstitialCurrent != null && inerIsLoaded() && canShowInterstitial && (!ObbevelCBAndTrackActivity.NO_AD_NO_LINKS) && !saves.isAdRemoved()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared just before the show, and the timer started here
                        // sets it back after interstitialDelay.
                        canShowInterstitial = false;
                        startTimerBetweenInterstitialAds();
                        interstitialCurrent.show();
                    }
                });
            }
        }catch (Exception e){
            // After an error the field interstitial is reloaded so a later show has an ad.
            e.printStackTrace();
            loadInterstitial(interstitial);
        }
    }

    /**
     * Shows the loaded interstitial in place of a rewarded video. Unlike showInterstitial, it
     * checks neither the ad-removed state, NO_AD_NO_LINKS nor canShowInterstitial.
     */
    public void showRewardedInterstitial() {
        try{
            // The flag is set only when one is shown, so a later ordinary interstitial grants
            // nothing. No gap timer is started for a rewarded interstitial.
            if(interstitialCurrent!=null&&inerIsLoaded()) {
                isInterRewarded=true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interstitialCurrent.show();
                    }
                });
            }

        }catch (Exception e){
            e.printStackTrace();
            // Reset on error so the next ordinary close grants no reward.
            isInterRewarded=false;
            loadInterstitial(interstitial);
        }
    }

    /**
     * Example: with interstitialDelay 120000 and a 1000 ms tick, canShowInterstitial becomes true
     * 2 minutes after the show; onTick does nothing.
     */
    public void startTimerBetweenInterstitialAds() {
        if (interstitialTimer != null) {
            interstitialTimer.cancel();
        }
        interstitialTimer = new CountDownTimer(interstitialDelay, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                canShowInterstitial = true;
            }
        }.start();
    }

    /**
     * Read only by checkBannerUpdate, interstitial failure retries and interstitial posting-error
     * retries; paused retries, banner failure retries and rewarded retries go on regardless.
     */
    public void stopRequests() {
        stopRequests = true;
    }

    /**
     * Pauses only a Google AdView; a MaxAdView banner is only held back through the paused flag.
     */
    public void pause() {
        paused = true;
        if(getCurrentView()!=null&&getCurrentView() instanceof AdView)((AdView)getCurrentView()).pause();
    }

    /**
     * Does not load anything itself; retries already posted pick up the cleared flag.
     */
    public void resume() {
        paused = false;
        if(getCurrentView()!=null&&getCurrentView() instanceof AdView)((AdView)getCurrentView()).resume();
    }

    public boolean isExpensiveAd() {
        return expensiveAdShown;
    }

    void setExpensiveAd(boolean bool) {
        expensiveAdShown = bool;
    }

    public void setRewardedAdListener(RewardedAdListener listener) {
        this.rewardedAdListener = listener;
    }

    /**
     * Takes effect at the next timer start; a running timer keeps its duration.
     */
    public void setInterstitialDelay(int interstitialDelay) {
        this.interstitialDelay = interstitialDelay;
    }

    /**
     * Keeps the constructor arguments so the SDK callback can create the ads after the fetch.
     */
    private class GdprSdkInitTask extends CallServiceWithoutAsyncTask {

        final AdService2 service;
        final Activity activity;
        final SavesHandler saves;
        final boolean adsEnabled;
        final String bannerId;
        final String interId;
        final long bannerTime;
        final String rewardedId;


        GdprSdkInitTask(AdService2 service, String url, Activity activity, SavesHandler saves, boolean adsEnabled, String bannerId, String interId, long bannerTime, String rewardedId) {
            super(url);
            this.service = service;
            this.activity = activity;
            this.saves = saves;
            this.adsEnabled = adsEnabled;
            this.bannerId = bannerId;
            this.interId = interId;
            this.bannerTime = bannerTime;
            this.rewardedId = rewardedId;
        }

        @Override
        public void onResponseReceived(Long gdprNeeded) {
            boolean flag = false;
            try {
                SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
                Date startDate = parser.parse(service.startGDPRDate);
                // The switch counts only strictly after the start instant; SdkSetupTask also
                // accepts the exact instant.
                if (System.currentTimeMillis() > startDate.getTime()) {
                    flag = (gdprNeeded == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The terms and privacy flow is enabled only when flag is true; otherwise default
            // settings are used.
            AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);
            if (flag) {
                settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
                settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://studio.example/?page_id=583"));
                settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse("https://studio.example/?page_id=991"));
            }
            // Every user is marked as not age-restricted.
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinSdk sdk = AppLovinSdk.getInstance(settings, activity);
            sdk.setMediationProvider("max");
            // The device id from saves becomes the SDK user identifier.
            sdk.setUserIdentifier(saves.getDeviceId());
            AppLovinSdk.initializeSdk(activity, new AdsStartCallback(this));
        }
    }

    private class AdsStartCallback implements AppLovinSdk.SdkInitializationListener {

        final GdprSdkInitTask task;

        AdsStartCallback(GdprSdkInitTask task) {
            this.task = task;
        }


        @Override
        public void onSdkInitialized(final AppLovinSdkConfiguration config){

            // Banner and interstitial start only if both IDs are non-empty and bannerTime is above
            // 0. For example, bannerTime 0 creates neither, while the rewarded video still starts.
            if (task.adsEnabled) {
                //TryToInitAds
                if (task.bannerId != null && !task.bannerId.equals("") && task.interId != null && !task.interId.equals("")) {
                    long time = task.bannerTime;
                    if (time > 0)
                        task.service.initAds(task.bannerId, time, task.service.StartRequestTime, task.interId, task.service.StartRequestTime, false);
                }
                if (task.rewardedId != null && !task.rewardedId.equals("")) {
                    task.service.initRewardedVideos(task.rewardedId, task.service.StartRequestTime);
                }
            }

        }
    }

    /**
     * Keeps the constructor arguments for SdkSetupCallback, which creates the ads without loading
     * them.
     */
    private class  SdkSetupTask extends CallServiceWithoutAsyncTask{

        final AdService2 service;
        final Activity activity;
        final SavesHandler saves;
        final ViewGroup container;
        final String bannerId;
        final long bannerTime;
        final String interId;
        final Callable firstCallback;
        final Callable secondCallback;
        final String rewardedId;

        SdkSetupTask(AdService2 service, String url, final Activity activity, SavesHandler saves, ViewGroup container, String bannerId,
                     long bannerTime, String interId, Callable firstCallback, Callable secondCallback, String rewardedId) {
            super(url);
            this.service = service;
            this.activity = activity;
            this.saves = saves;
            this.container = container;
            this.bannerId = bannerId;
            this.bannerTime = bannerTime;
            this.interId = interId;
            this.firstCallback = firstCallback;
            this.secondCallback = secondCallback;
            this.rewardedId = rewardedId;
        }

        @Override
        public void onResponseReceived(Long result) {
            boolean consentFlowEnabled = false;

            try {
                SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
               Date startDate = parser.parse(service.startGDPRDate);
                if (System.currentTimeMillis() >= startDate.getTime()) {
                    // A null result throws on unboxing and keeps the consent flow off.
                    consentFlowEnabled = (result == 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
           AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);
            // Consent alert
           if (consentFlowEnabled) {
                settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
                settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://studio.example/?page_id=583"));
                settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse("https://studio.example/?page_id=991"));

            }
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);

            AppLovinSdk sdk = AppLovinSdk.getInstance(settings, activity);
            sdk.setMediationProvider("max");
            sdk.setUserIdentifier(saves.getDeviceId());
            settings.setCreativeDebuggerEnabled(false);

            // SdkSetupCallback reads the ad IDs and callbacks back from this task.
            AppLovinSdk.initializeSdk(activity, new SdkSetupCallback(this));

        }
    }

    private class SdkSetupCallback implements AppLovinSdk.SdkInitializationListener {

        final SdkSetupTask task;

        SdkSetupCallback(final SdkSetupTask task){
            this.task = task;
        }

        @Override
        public void onSdkInitialized(final AppLovinSdkConfiguration config){
            // The container is cleared only while ads are allowed.
            if (task.container != null&&!task.saves.isAdRemoved()&&!ObbevelCBAndTrackActivity.NO_AD_NO_LINKS) {
                task.container.removeAllViews();
            }
            // With ads removed, no banner or interstitial is created and neither callback runs.
            if(!task.saves.isAdRemoved()&&!ObbevelCBAndTrackActivity.NO_AD_NO_LINKS) {
                if (task.bannerId != null && !task.bannerId.equals("")) {
                    long time = task.bannerTime;
                    // A banner needs a non-empty ID and a bannerTime above 0.
                    if (time > 0)
                        task.service.initBanner(task.bannerId, time, task.service.StartRequestTime);
                }

                if (task.interId != null && !task.interId.equals("")) {
                    task.service.initInter(task.interId);
                }

                // A single catch covers both calls, so secondCallback is skipped if firstCallback
                // throws.
                try {
                    task.firstCallback.call();
                    task.secondCallback.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The rewarded video is set up even when ads are removed.
            if(task.rewardedId!=null&&!task.rewardedId.equals("")) {
                task.service.initRewardedVideos(task.rewardedId, task.service.StartRequestTime);
            }
        }
    }


    /**
     * Keeps the arguments of the delayed-init constructor for use once the SDK reports ready.
     */
    private class DelayedSdkInitListener implements AppLovinSdk.SdkInitializationListener {

        final AdService2 service;
        final boolean adsEnabled;
        final int delay;
        final String bannerId;
        final String interId;
        final long bannerTime;
        final  String rewardedId;

        DelayedSdkInitListener(AdService2 service, boolean adsEnabled, int delay, String bannerId, String interId, long bannerTime, String rewardedId) {

            this.service = service;
            this.adsEnabled = adsEnabled;
            this.delay = delay;
            this.bannerId = bannerId;
            this.interId = interId;
            this.bannerTime = bannerTime;
            this.rewardedId=rewardedId;
        }

        @Override
        public void onSdkInitialized(final AppLovinSdkConfiguration config) {
            if (adsEnabled) {
                // Example: delay 0 posts at once and loads both banner and interstitial. Delay
                // 5000 starts only the banner after 5 s, because skipInterstitial makes initAds
                // skip the interstitial.
                boolean skipInterstitial = delay != 0;
                service.delayMillis = delay;
                new Handler().postDelayed(new DelayedAdsStartRunnable(this, skipInterstitial), service.delayMillis);
                // The rewarded video is not delayed: it starts as soon as the SDK is ready.
                if(rewardedId!=null&&!rewardedId.equals("")){
                    service.initRewardedVideos(rewardedId,service.StartRequestTime);
                }
            }
        }
    }

    /**
     * Runs after the delay and hands the saved IDs to initAds.
     */
    private class DelayedAdsStartRunnable implements Runnable {

        final DelayedSdkInitListener listener;
        final boolean skipInter;

        DelayedAdsStartRunnable(DelayedSdkInitListener listener, boolean skipInter) {
            this.listener = listener;
            this.skipInter = skipInter;
        }

        @Override
        public void run() {
            // interId must be non-empty even when the interstitial is skipped, and bannerTime must
            // be above 0.
            if (listener.bannerId != null && !listener.bannerId.equals("") && listener.interId != null && !listener.interId.equals("")) {
                long time = listener.bannerTime;
                if (time > 0)
                    listener.service.initAds(listener.bannerId, time, listener.service.StartRequestTime, listener.interId, listener.service.StartRequestTime, skipInter);
            }
        }
    }

}
