/*
 * Process-wide holder for the common handler, the game activity and the game name. It is set up
 * through initInstance and read through getInstance. getInstance throws IllegalStateException
 * until initInstance has run, and each later initInstance call replaces the held instance.
 */
package com.obbevel.common.activity;

import android.app.Activity;

import com.obbevel.common.ICommonHandler;

public class DataProvider {

	static DataProvider INSTANCE;

	private Activity activity;
	
	private String gameName;

	private ICommonHandler commonHandler;

	public static DataProvider getInstance() {
		if(INSTANCE == null)
			throw new IllegalStateException("Data provider not instanciated. Call initInstance from your main activity.");
		return INSTANCE;
	}
	
	public static void initInstance(ICommonHandler commonHandler, Activity activity, String gameName){
		INSTANCE = new DataProvider(commonHandler, activity, gameName);
	}

	/**
	 * Leaves activity null, so getGameActivity returns null for an instance built this way.
	 */
	private DataProvider(ICommonHandler commonHandler, String gameName){
		this.commonHandler = commonHandler;
		this.gameName = gameName;
	}

	private DataProvider(ICommonHandler commonHandler, Activity activity, String gameName){
		this.commonHandler = commonHandler;
		this.activity = activity;
		this.gameName = gameName;
	}

	public ICommonHandler getCommonHandler() {
		return commonHandler;
	}

	public Activity getGameActivity() {
		return activity;
	}

	public String getGameName() {
		return gameName;
	}
	
	
}
