package com.obbevel.common.share;

/**
 * Handed in by the game: gets a loaded level (null when loading failed) and the code of a level it
 * shared.
 */
public interface ShareResultListener {

	void notifyLevelLoaded(Object level, String levelCode);

	void currentLevelShared(String code);
}
