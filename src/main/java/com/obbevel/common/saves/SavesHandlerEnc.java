/*
 * Keeps scores under separate keys together with a hash from HashUtil.getScoreHash, so a getter
 * returns a stored positive value only when its stored hash still matches. Each setter writes the
 * value and then its hash through setStringParam, and each getter recomputes the hash and compares
 * it. The constructor always skips the parent's fixScores. With patch true, it moves the plain
 * savedScore and total.savedScore into these keys and deletes the plain ones, the reverse of
 * SavesHandler.fixScores.
 */
package com.obbevel.common.saves;

import android.content.Context;

import com.obbevel.common.util.HashUtil;

import java.security.NoSuchAlgorithmException;

public class SavesHandlerEnc extends SavesHandler {

	public SavesHandlerEnc(Context c, String gameName, boolean patch) {
		super(c, gameName, false);
		if (patch) {
			patchScores();
		}
	}

	private String getHashedCustomScore(String what) {		
		return getStringParam("sh." + what, null);
	}

	private String getHashedScore() {		
		return getStringParam("sh", null);
	}

	private String getHashedTotalScore() {
		return getStringParam("sth", null);
	}

	private void patchScores() {
		// -1 marks a missing key, so only an existing plain score is moved.
		int s = util.getIntPreference("obbevel." + gameName + ".savedScore", -1);
		if (s >= 0) {			
			setSavedScore(s);
			util.removePreference("obbevel." + gameName + ".savedScore");
		}
		int st = util.getIntPreference("obbevel." + gameName + ".total.savedScore", -1);
		if (st >= 0) {
			setSavedTOTALScore(st);
			util.removePreference("obbevel." + gameName + ".total.savedScore");
		}
	}

	@Override
	public int getSavedCustomScore(String what) {
		int n = util.getIntPreference("obbevel."+gameName+"." + what + ".saveds", 0);		

		// Zero or negative stored values return 0 without a hash check. A mismatched or missing
		// hash also gives 0, while an exception during hashing returns n unchecked.
		if (n > 0) {
			try {
				if (!HashUtil.getScoreHash("", "", n, "").equals(getHashedCustomScore(what))) {
					return 0;
				}
				return n;
			} catch (Exception e) {
				return n;
			}	
		} else {
			return 0;
		}		
	}

	@Override
	public int getSavedScore() {
		int n = util.getIntPreference("obbevel." + gameName + ".saveds", 0);		

		if (n > 0) {
			try {				
				if (!HashUtil.getScoreHash("", "", n, "").equals(getHashedScore())) {
					return 0;
				}
				return n;
			} catch (Exception e) {
				return n;
			}	
		} else {
			return 0;
		}
	}

	@Override
	public int getSavedTOTALScore() {
		int n = util.getIntPreference("obbevel." + gameName + ".total.savedts", 0);		

		if (n > 0) {
			try {

				if (!HashUtil.getScoreHash("", "", n, "").equals(getHashedTotalScore())) {
					return 0;
				}
				return n;
			} catch (Exception e) {
				return n;
			}	
		} else {
			return 0;
		}
	}

	@Override
	public void setSavedCustomScore(int score, String what) {
		util.updatePreference("obbevel."+gameName+"." + what + ".saveds", score);
		try {
			setStringParam("sh." + what, HashUtil.getScoreHash("", "", score, ""));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setSavedScore(int score) {		
		util.updatePreference("obbevel." + gameName + ".saveds", score);
		try {
			// If hashing throws, the new value is stored without a new hash, so getSavedScore
			// returns 0 for it unless the old hash matches.
			setStringParam("sh", HashUtil.getScoreHash("", "", score, ""));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setSavedTOTALScore(int score) {
		util.updatePreference("obbevel." + gameName + ".total.savedts", score);
		try {
			setStringParam("sth", HashUtil.getScoreHash("", "", score, ""));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

}
