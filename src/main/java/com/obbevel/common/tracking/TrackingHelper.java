/*
 * Static shortcuts that send preset events through the EventTracker singleton, so initInstance
 * must already have run. The tutorial and first-game milestone methods fire once per saved state.
 * They check, and then set, a persisted boolean flag in the given SavesHandler. The rewarded-video
 * and push methods send every time they are called.
 */
package com.obbevel.common.tracking;

import com.obbevel.common.saves.SavesHandler;

public class TrackingHelper {
    /**
     * These keys name persisted flags. Renaming one makes existing saves look unmarked, so its
     * milestone event would fire again.
     */
    private static String TUTORIAL_START_ID = "tutorialInit";
    private static String TUTORIAL_FINISH_ID = "tutorialComplete";
    private static String GAME_FIRST_START_ID = "gameFirstStart";
    private static String GAME_FIRST_START_VIEW = "StartView";
    private static String GAME_FIRST_FINISH_ID = "gameFirstFinish";



    public static void denyRewardedVideo() {
        EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.MONETIZATION, EventTracker.TrackerAction.REWARDED_VIDEO, EventTracker.TrackerLabel.DENY,0);
    }

    public static void finishGame(SavesHandler savesHandler) {
        // A null savesHandler skips the event entirely. The flag is written only after the event
        // is sent, so if sending throws, the flag stays false and the next call tries again.
        if(savesHandler!=null && !savesHandler.getBooleanParam(GAME_FIRST_FINISH_ID, false)) {
            EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.GAMEPLAY, EventTracker.TrackerAction.FIRST_FINISH, EventTracker.TrackerLabel.DONE,0);
            savesHandler.setBooleanParam(GAME_FIRST_FINISH_ID, true);
        }
    }

    public static void finishTutorial(SavesHandler savesHandler) {
        if (savesHandler != null && !savesHandler.getBooleanParam(TUTORIAL_FINISH_ID, false)) {
            EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.TUTORIAL, EventTracker.TrackerAction.FINISH, EventTracker.TrackerLabel.DONE,0);
            savesHandler.setBooleanParam(TUTORIAL_FINISH_ID, true);
        }
    }

    /**
     * Besides the event, the first start also reports a one-time StartView screen view, guarded by
     * the same flag.
     */
    public static void firstStartGame(SavesHandler savesHandler) {
        if(savesHandler!=null && !savesHandler.getBooleanParam(GAME_FIRST_START_ID, false)) {
            EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.GAMEPLAY, EventTracker.TrackerAction.FIRST_START, EventTracker.TrackerLabel.DONE,0);
            EventTracker.getInstance().trackView(GAME_FIRST_START_VIEW);
            savesHandler.setBooleanParam(GAME_FIRST_START_ID, true);
        }
    }

    /**
     * The argument is sent as the event label, so the caller chooses which TrackerLabel identifies
     * the game.
     */
    public static void pushGameOpen(EventTracker.TrackerLabel gameId) {
        EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.PUSH, EventTracker.TrackerAction.OPEN, gameId, 0);
    }

    public static void pushGameSent(EventTracker.TrackerLabel gameId) {
        EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.PUSH, EventTracker.TrackerAction.SENT, gameId, 0);
    }

    public static void showRewardedVideo() {
        EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.MONETIZATION, EventTracker.TrackerAction.REWARDED_VIDEO, EventTracker.TrackerLabel.SHOW, 0);
    }

    public static void startTutorial(SavesHandler savesHandler) {
        if (savesHandler != null && !savesHandler.getBooleanParam(TUTORIAL_START_ID, false)) {
            EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.TUTORIAL, EventTracker.TrackerAction.START, EventTracker.TrackerLabel.DONE, 0);
            savesHandler.setBooleanParam(TUTORIAL_START_ID, true);
        }
    }


}
