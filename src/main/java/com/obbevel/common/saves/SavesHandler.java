/*
 * Reads and writes game state as key-value preferences through a PreferenceUtil made from the
 * given Context. Each key is built from a fixed prefix and, for per-game values, the gameName
 * given at construction. Most methods are a single get or update on one key. Counters are read,
 * incremented and written back, and a few getters clamp a value or fall back to an older key.
 * Construction can first fold scores held by SavesHandlerEnc into the plain score keys, and then
 * sets the static ObbevelCBAndTrackActivity.NO_AD_NO_LINKS flag if ads count as removed. Nothing
 * is cached, so every call goes to the preferences.
 */
package com.obbevel.common.saves;

import android.content.Context;

import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.common.util.LongConverter;
import com.obbevel.common.util.PreferenceUtil;

import java.util.Set;
import java.util.UUID;

/**
 * Stores scores, counters and settings through PreferenceUtil. Keys under obbevel.game. and a few
 * other fixed keys are shared by every gameName. Keys under obbevel.<gameName>. belong to one game.
 * Plain scores live here, and SavesHandlerEnc keeps hash-checked copies under other keys.
 */
public class SavesHandler {
	/**
	 * Used directly by SavesHandlerEnc for raw key access; every read and write of this class
	 * passes through it.
	 */
	protected PreferenceUtil util;	
	Context context;
	/**
	 * Ad click total at which isAdRemoved turns true; getRemainingAdClicks counts down from it.
	 */
	public static final int AD_REMOVE_CLICKS_COUNT = 100000;

	/**
	 * Set once in the constructor and used in every per-game key.
	 */
	protected String gameName;	

	public SavesHandler (Context c, String gameName) {
		// Defaults to folding SavesHandlerEnc scores into the plain keys on each construction.
		this(c, gameName, true);
	}
	
	public SavesHandler(Context c, String gameName, boolean fixOldScores) {
		context = c;
		util = new PreferenceUtil(c);
		// gameName must be assigned before fixScores runs, because its key strings read this
		// field.
		this.gameName = gameName;
		if (fixOldScores) {
			fixScores(c, gameName);
		}
		// This only ever sets the static flag to true; an instance for which ads do not count as
		// removed leaves any earlier true value in place.
		if (isAdRemoved()) {
			ObbevelCBAndTrackActivity.NO_AD_NO_LINKS = true;
		}
	}

	private void fixScores(Context c, String gameName2) {
        // Passing false stops the SavesHandlerEnc constructor from running patchScores and,
        // through its super call, from running fixScores again, so there is no loop.
        SavesHandlerEnc eSH = new SavesHandlerEnc(c, gameName2, false);
        // SavesHandlerEnc returns 0 for a missing, non-positive or hash-mismatched value and never
        // a negative one, so both branches below run on every call.
        int savedScore = eSH.getSavedScore();
        int savedScoreTotal = eSH.getSavedTOTALScore();        
        if (savedScore >= 0) {
        	// A missing plain score reads as -1 and is treated as 0 before adding. Example: a
        	// plain score of 40 and a hash-checked score of 25 give 65; removing the .saveds key
        	// then makes the next construction add 0, so the sum is not counted twice.
        	int savescore = util.getIntPreference("obbevel." + gameName + ".savedScore", -1);
        	if (savescore < 0) {
        		savescore = 0;
        	}
        	setSavedScore(savescore + savedScore);
        	util.removePreference("obbevel." + gameName + ".saveds");
        }
        if (savedScoreTotal >= 0) {
        	// Same fold for the total score, whose hash-checked value lives under .total.savedts.
        	int savedscoretotal = util.getIntPreference("obbevel." + gameName + ".total.savedScore", -1);
        	if (savedscoretotal < 0) {
        		savedscoretotal = 0;
        	}
        	setSavedTOTALScore(savedscoretotal + savedScoreTotal);
        	util.removePreference("obbevel." + gameName + ".total.savedts");
        }
	}

	/**
	 * Read, add one, write back; nothing here stops the count past AD_REMOVE_CLICKS_COUNT.
	 */
	public void addAdClick() {
		int clicks = getAdClicks();
		int newclicks = clicks + 1;
		util.updatePreference("obbevel." + gameName + ".adclicks", newclicks);
	}

	/**
	 * Settings under obbevel.game. are shared by every gameName; of these can-getters, only
	 * canShowHint defaults to false.
	 */
	public boolean canPushNotif() {		
		return util.getBooleanPreference("obbevel.game.pushNotif", true);
	}

	public boolean canShowHint() {		
		return util.getBooleanPreference("obbevel.game.showHint", false);
	}

	public boolean canShowPopup() {		
		return util.getBooleanPreference("obbevel.game.canShowPopup", true);
	}
	
	public boolean canVibrate() {		
		return util.getBooleanPreference("obbevel.game.canVibrate", true);
	}

	public boolean canVideoOffer() {		
		return util.getBooleanPreference("obbevel.game.videoOffer", true);
	}
	
	public int getAdClicks() {
		return util.getIntPreference("obbevel." + gameName + ".adclicks", 0);
	}
	
	public int getAdmobFullScreenAdRequests() {		
		return util.getIntPreference("obbevel." + gameName + ".interstitial", 0);
	}	

	/**
	 * Unlike the string and long params, this key is used exactly as given, with no
	 * obbevel.<gameName>. prefix; getIntParam, setIntParam and setBooleanParam do the same.
	 */
	public boolean getBooleanParam(String paramName, boolean deflt) {
		return util.getBooleanPreference(paramName, deflt);
	}	

	/**
	 * Creates a random UUID on the first call and stores it, so later calls for any gameName
	 * return the same id until the key is removed.
	 */
	public String getDeviceId() {
		String id = util.getStringPreference("obbevel.device.id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			util.updatePreference("obbevel.device.id", id);
		}		
		return id;
	}	

	public String getGameName() {
		return gameName;
	}

	public int getGameOfferImpressionsNumber(String offer) {		
		return util.getIntPreference("obbevel." + gameName + ".gameOfferImpressionsNumber."+offer, 0);
	}

	public int getGameStarts() {
		return util.getIntPreference("obbevel." + gameName + ".gamestarts", 0);
	}	

	public int getGamesNum() {
		return util.getIntPreference("obbevel." + gameName + ".gamesnum", 0);
	}

	public int getGlobalSavedScore() {
		return util.getIntPreference("obbevel." + gameName + ".globalSavedScore", 0);
	}

	/**
	 * Reads the plain score that another game's handler writes with setSavedScore, keyed by
	 * cellGameName instead of this instance's gameName.
	 */
	public int getGlobalSavedScore(String cellGameName) {		
		return util.getIntPreference("obbevel." + cellGameName + ".savedScore", 0);
	}
	
	/**
	 * The long key wins unless it holds 0; in that case the older int key is passed through
	 * LongConverter.convertToLong. A long score stored as exactly 0 therefore also falls back to
	 * the int value.
	 */
	public long getGlobalSavedScoreLong() {
		long globalSavedScoreLong = util.getLongPreference("obbevel." + gameName + ".globalSavedScoreLong", 0L);
		if (globalSavedScoreLong == 0) {
			globalSavedScoreLong = LongConverter.convertToLong(util.getIntPreference("obbevel." + gameName + ".globalSavedScore", 0));
		}		
		return globalSavedScoreLong;
	}

	public int getGlobalSavedTOTALScore() {
		return util.getIntPreference("obbevel." + gameName + ".total.globalSavedScore", 0);
	}

	/**
	 * Same fallback as getGlobalSavedScoreLong, applied to the total keys.
	 */
	public long getGlobalSavedTOTALScoreLong() {
		long globalSavedTotalScoreLong = util.getLongPreference("obbevel." + gameName + ".total.globalSavedScoreLong", 0L);
		if (globalSavedTotalScoreLong == 0) {
			globalSavedTotalScoreLong = LongConverter.convertToLong(util.getIntPreference("obbevel." + gameName + ".total.globalSavedScore", 0));
		}
		
		return globalSavedTotalScoreLong;
	}

	public int getIntParam(String paramName, int deflt) {
		return util.getIntPreference(paramName, deflt);
	}

	/**
	 * The key is obbevel.<gameName>.<howmuch>.<what>.score, so each pair of numbers has its own
	 * slot.
	 */
	public int getLevelScore(int howmuch, int what) {
		return util.getIntPreference("obbevel."+gameName+"."+howmuch+"."+what+".score", 0);
	}	

	/**
	 * The key gets a _LONG suffix, so a long param and a string param of the same name use
	 * different keys. Example: paramName best in game g uses obbevel.g.best_LONG.
	 */
	public Long getLongParam(String paramName, Long deflt) {		
		return util.getLongPreference("obbevel." + gameName + "." + paramName + "_LONG", deflt);
	}

	public boolean getMusic() {
		return util.getBooleanPreference("obbevel.game.canPlayMusic", true);
	}

	/**
	 * A negative stored count is reported as 0; the stored value itself is left as it is.
	 */
	public int getNumberOfHints() {
		if (util.getIntPreference("obbevel." + gameName + ".hints", 0) < 0) {		
			return 0;
		}
		return util.getIntPreference("obbevel." + gameName + ".hints", 0);
	}

	/**
	 * Any stored value above 7 reads as 1, so a stored 8 comes back as 1. Values of 7 or below,
	 * including 0 or negative ones, are returned unchanged, and a missing key reads as 1.
	 */
	public int getNumberOfRewardedDays() {
		if (util.getIntPreference("obbevel." + gameName + ".rewarded.days", 1) > 7) {		
			return 1;
		}
		return util.getIntPreference("obbevel." + gameName + ".rewarded.days", 1);
	}	

	public int getNumberOfSkips() {
		if (util.getIntPreference("obbevel." + gameName + ".skips", 0) < 0) {		
			return 0;
		}
		return util.getIntPreference("obbevel." + gameName + ".skips", 0);
	}	

	public boolean getOwnedCheckDone() {
		return util.getBooleanPreference("obbevel.owned.check", false);
	}

	public int getRateGamesNum() {
		return util.getIntPreference("obbevel." + gameName + ".rategamesnum", 0);
	}
	
	/**
	 * Goes negative once clicks pass the limit: 100003 clicks give -3.
	 */
	public int getRemainingAdClicks() {
		return AD_REMOVE_CLICKS_COUNT - getAdClicks();
	}

	public String getSavedAddon() {
		return util.getStringPreference("obbevel." + gameName + ".savedAddon", null);
	}

	/**
	 * The key is obbevel.<gameName>.<what>.saveds; SavesHandlerEnc overrides this and keeps a hash
	 * beside the same key.
	 */
	public int getSavedCustomScore(String what) {
		return util.getIntPreference("obbevel."+gameName+"."+what + ".saveds", 0);
	}	

	public String getSavedNameForScore() {
		return util.getStringPreference("obbevel.score.name", "");
	}

	public int getSavedPosition() {
		return util.getIntPreference("obbevel." + gameName + ".savedPosition", 0);
	}

	public int getSavedScore() {		
		return util.getIntPreference("obbevel." + gameName + ".savedScore", 0);
	}

	public int getSavedScoreTimed() {
		return util.getIntPreference("obbevel." + gameName + ".savedScoreTimed", 0);
	}

	public int getSavedScoreTimed7x7() {
		return util.getIntPreference("obbevel." + gameName + ".savedScoreTimed7x7", 0);
	}

	public int getSavedScoreTimed8x8() {
		return util.getIntPreference("obbevel." + gameName + ".savedScoreTimed8x8", 0);
	}
	
	public int getSavedTOTALGames() {
		return util.getIntPreference("obbevel." + gameName + ".total.savedGames", 0);
	}

	public int getSavedTOTALScore() {
		return util.getIntPreference("obbevel." + gameName + ".total.savedScore", 0);
	}

	public long getSavedTOTALScoreLong() {
		long savedTotalScoreLong = util.getLongPreference("obbevel." + gameName + ".total.savedScoreLong", 0L);
		if (savedTotalScoreLong == 0) {
			savedTotalScoreLong = LongConverter.convertToLong(util.getIntPreference("obbevel." + gameName + ".total.savedScore", 0));
		}	
		
		return savedTotalScoreLong;
	}

	/**
	 * Shared across games; defaults to the classic tab.
	 */
	public String getScoreTab() {
		return util.getStringPreference("obbevel.score.tab", "classic");
	}

	public int getSessionsCount() {
		return util.getIntPreference("obbevel." + gameName + ".sessionscount", 0);
	}

	public boolean getSound() {
		return util.getBooleanPreference("obbevel.game.canSound", true);
	}

	public int getStartAdShows() {		
		return util.getIntPreference("obbevel." + gameName + ".startadshow", 0);
	}	

	/**
	 * Stored under obbevel.<gameName>.<paramName>. SavesHandlerEnc keeps its score hashes through
	 * this method.
	 */
	public String getStringParam(String paramName, String deflt) {
		return util.getStringPreference("obbevel." + gameName + "." + paramName, deflt);
	}	

	public Set<String> getStringSetParams(String paramName, Set<String> deflt) {
		return util.getSetPreference("obbevel." + gameName + "." + paramName, deflt);
	}

	public boolean getTimed7x7Opened() {
		return util.getBooleanPreference("obbevel." + gameName + ".timed7x7Opened", false);
	}

	public boolean getTimed8x8Opened() {
		return util.getBooleanPreference("obbevel." + gameName + ".timed8x8Opened", false);
	}

	/**
	 * Like the other increase methods, this reads the count, adds one and writes it back as two
	 * separate preference calls.
	 */
	public void increaseAdmobFullScreenAdRequests() {		
		int req = util.getIntPreference("obbevel." + gameName + ".interstitial", 0) + 1;
		util.updatePreference("obbevel." + gameName + ".interstitial", req);
	}

	public void increaseGameStarts() {
		int sess = util.getIntPreference("obbevel." + gameName + ".gamestarts", 0) + 1;
		util.updatePreference("obbevel." + gameName + ".gamestarts", sess);
	}

	public void increaseGamesNum() {
		int gamesnum = util.getIntPreference("obbevel." + gameName + ".gamesnum", 0) + 1;		
		util.updatePreference("obbevel." + gameName + ".gamesnum", gamesnum);
	}	

	public void increaseRateGamesNum() {
		int rategamesnum = util.getIntPreference("obbevel." + gameName + ".rategamesnum", 0) + 1;
		util.updatePreference("obbevel." + gameName + ".rategamesnum", rategamesnum);
	}	

	public void increaseSavedTOTALGames() {		
		util.updatePreference("obbevel." + gameName + ".total.savedGames", getSavedTOTALGames() + 1);
	}	

	public void increaseSessionsCount() {
		int sess = util.getIntPreference("obbevel." + gameName + ".sessionscount", 0) + 1;
		util.updatePreference("obbevel." + gameName + ".sessionscount", sess);
	}

	public void increaseStartAdShows() {
		int shows = util.getIntPreference("obbevel." + gameName + ".startadshow", 0) + 1;		
		util.updatePreference("obbevel." + gameName + ".startadshow", shows);
	}

	/**
	 * True when the static NO_BANNER flag is set, the shared obbevel.bonus.removead flag is true,
	 * or this game has logged at least AD_REMOVE_CLICKS_COUNT ad clicks; only the last condition
	 * depends on gameName.
	 */
	public boolean isAdRemoved() {		
		return ObbevelCBAndTrackActivity.NO_BANNER || isBonusAdRemoved() || getAdClicks() >= AD_REMOVE_CLICKS_COUNT;
	}

	public boolean isBonusOpen0() {
		return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen0", false);
	}

	public boolean isBonusOpen1() {
		return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen1", false);
	}

	public boolean isBonusOpen2() {
		return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen2", false);
	}

	public boolean isBonusOpen3() {
		return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen3", false);
	}

	public boolean isBonusOpen4() {
		return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen4", false);
	}

	/**
	 * Unlike bonuses 0 to 4, this key has tap2match fixed in place of gameName, so every instance
	 * reads and writes the same flag, as setBonusOpen5 does.
	 */
	public boolean isBonusOpen5() {
		return util.getBooleanPreference("obbevel.tap2match.bonusOpen5", false);
	}

	private boolean isBonusAdRemoved() {
		return util.getBooleanPreference("obbevel.bonus.removead", false);
	}

	/**
	 * Each num gets its own flag, such as showInfo3 for num 3, and setInfoShown can only set it to
	 * true.
	 */
	public boolean isInfoShown(int num) {
		return util.getBooleanPreference("obbevel."+gameName+".showInfo" + num, false);
	}

	/**
	 * Removes the key exactly as given, so callers must pass the full key, prefix included.
	 */
	public void removeParams(String paramName) {
		util.removePreference(paramName);		
	}

	/**
	 * Writes the key that isBonusAdRemoved reads; it does not touch NO_AD_NO_LINKS, which is only
	 * set when a handler is constructed.
	 */
	public void setAdRemoved(boolean isRemoved) {		
		util.updatePreference("obbevel.bonus.removead", isRemoved);
	}

	public void setBonusOpen0(boolean isOpen) {
		util.updatePreference("obbevel." + gameName + ".bonusOpen0", isOpen);
	}

	public void setBonusOpen1(boolean isOpen) {
		util.updatePreference("obbevel." + gameName + ".bonusOpen1", isOpen);
	}

	public void setBonusOpen2(boolean isOpen) {
		util.updatePreference("obbevel." + gameName + ".bonusOpen2", isOpen);
	}

	public void setBonusOpen3(boolean isOpen) {
		util.updatePreference("obbevel." + gameName + ".bonusOpen3", isOpen);
	}
	
	public void setBonusOpen4(boolean isOpen) {
		util.updatePreference("obbevel." + gameName + ".bonusOpen4", isOpen);
	}
	
	public void setBonusOpen5(boolean isOpen) {
		util.updatePreference("obbevel.tap2match.bonusOpen5", isOpen);
	}		

	public void setBooleanParam(String paramName, boolean paramValue) {
		util.updatePreference(paramName, paramValue);		
	}

	public void setGameOfferImpressionsNumber(String offer, int i) {		
		util.updatePreference("obbevel." + gameName + ".gameOfferImpressionsNumber."+offer, i);
	}

	public void setGamesNum(int games) {
		util.updatePreference("obbevel." + gameName + ".gamesnum", games);
	}

	public void setGlobalSavedScore(int globalSavedScore) {
		util.updatePreference("obbevel." + gameName + ".globalSavedScore", globalSavedScore);
	}

	/**
	 * Writes another game's plain savedScore key, the counterpart of getGlobalSavedScore(String).
	 */
	public void setGlobalSavedScore(int globalSavedScore, String cellGameName) {
		util.updatePreference("obbevel." + cellGameName + ".savedScore", globalSavedScore);
	}
	
	public void setGlobalSavedScoreLong(long globalSavedScore) {
		util.updatePreference("obbevel." + gameName + ".globalSavedScoreLong", globalSavedScore);
	}

	public void setGlobalSavedTOTALScore(int globalSavedTOTALScore) {		
		util.updatePreference("obbevel." + gameName + ".total.globalSavedScore", globalSavedTOTALScore);
	}

	public void setGlobalSavedTOTALScoreLong(long globalSavedTOTALScore) {		
		util.updatePreference("obbevel." + gameName + ".total.globalSavedScoreLong", globalSavedTOTALScore);
	}

	public void setInfoShown(int num) {
		util.updatePreference("obbevel."+gameName+".showInfo"+num, true);
	}

	public void setIntParam(String paramName, int paramValue) {
		util.updatePreference(paramName, paramValue);		
	}	

	/**
	 * Writes the same per-pair slot that getLevelScore reads.
	 */
	public void setLevelScore(int howmuch, int what, int score) {		
		util.updatePreference("obbevel."+gameName+"."+howmuch+"."+what+".score", score);
	}

	public void setLongParam(String paramName, Long paramValue) {
		util.updatePreference("obbevel." + gameName + "." + paramName + "_LONG", paramValue);		
	}

	public void setMusic(boolean music) {
		util.updatePreference("obbevel.game.canPlayMusic", music);
	}

	public void setNumberOfHints(int numberOfHints) {
		util.updatePreference("obbevel." + gameName + ".hints", numberOfHints);
	}

	public void setNumberOfRewardedDays(int numberOfRewardedDays) {
		util.updatePreference("obbevel." + gameName + ".rewarded.days", numberOfRewardedDays);
	}

	public void setNumberOfSkips(int numberOfSkips) {
		util.updatePreference("obbevel." + gameName + ".skips", numberOfSkips);
	}

	public void setOwnedCheckDone(boolean isOwnedCheckDone) {
		util.updatePreference("obbevel.owned.check", isOwnedCheckDone);
	}

	public void setOwnedCheckDone() {
		util.updatePreference("obbevel.owned.check", true);		
	}

	public void setPushNotif(boolean push) {
		util.updatePreference("obbevel.game.pushNotif", push);
	}

	public void setRateGamesNum(int rategamesnum) {
		util.updatePreference("obbevel." + gameName + ".rategamesnum", rategamesnum);
	}

	public void setSavedAddon(String addon) {
		util.updatePreference("obbevel." + gameName + ".savedAddon", addon);
	}

	public void setSavedCustomScore(int score, String what) {
		util.updatePreference("obbevel."+gameName+"." + what + ".saveds", score);
	}	

	public void setSavedNameForScore(String name) {
		util.updatePreference("obbevel.score.name", name);
	}

	public void setSavedPosition(int savedPosition) {
		util.updatePreference("obbevel." + gameName + ".savedPosition", savedPosition);
	}

	/**
	 * Plain score key; fixScores adds the hash-checked score into it, and
	 * SavesHandlerEnc.patchScores moves it out.
	 */
	public void setSavedScore(int score) {
		util.updatePreference("obbevel." + gameName + ".savedScore", score);
	}

	public void setSavedScoreTimed(int score) {
		util.updatePreference("obbevel." + gameName + ".savedScoreTimed", score);
	}

	public void setSavedScoreTimed7x7(int score) {
		util.updatePreference("obbevel." + gameName + ".savedScoreTimed7x7", score);
	}

	public void setSavedScoreTimed8x8(int score) {
		util.updatePreference("obbevel." + gameName + ".savedScoreTimed8x8", score);
	}
	
	public void setSavedTOTALGames(int savedGames) {
		util.updatePreference("obbevel." + gameName + ".total.savedGames", savedGames);
	}

	public void setSavedTOTALScore(int score) {				
		util.updatePreference("obbevel." + gameName + ".total.savedScore", score);
	}

	public void setSavedTOTALScoreLong(long score) {
		util.updatePreference("obbevel." + gameName + ".total.savedScoreLong", score);
	}

	public void setScoreTab(String tab) {
		util.updatePreference("obbevel.score.tab", tab);
	}

	public void setSessionsCount(int sessionsCount) {
		util.updatePreference("obbevel." + gameName + ".sessionscount", sessionsCount);
	}

	public void setShowHint(boolean canShowHint) {		
		util.updatePreference("obbevel.game.showHint", canShowHint);
	}

	public void setShowPopup(boolean canShowPopup) {
		util.updatePreference("obbevel.game.canShowPopup", canShowPopup);
	}

	public void setSound(boolean sound) {
		util.updatePreference("obbevel.game.canSound", sound);
	}

	/**
	 * Prefixed with obbevel.<gameName>., unlike setIntParam and setBooleanParam.
	 */
	public void setStringParam(String paramName, String paramValue) {
		util.updatePreference("obbevel." + gameName + "." + paramName, paramValue);		
	}

	public void setStringSetParams(String paramName, Set<String> paramValue) {
		util.updatePreference("obbevel." + gameName + "." + paramName, paramValue);		
	}

	public void setTimed7x7Opened(boolean b) {
		util.updatePreference("obbevel." + gameName + ".timed7x7Opened", b);
	}

	public void setTimed8x8Opened(boolean b) {
		util.updatePreference("obbevel." + gameName + ".timed8x8Opened", b);
	}

	public void setVibrate(boolean vibration) {
		util.updatePreference("obbevel.game.canVibrate", vibration);
	}
	/**
	 * Shared setting, read back by canVideoOffer with a default of true.
	 */
	public void setVideoOffer(boolean videoOffer) {
		util.updatePreference("obbevel.game.videoOffer", videoOffer);
	}	

}
