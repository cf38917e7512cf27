/*
 * Holds an offer to remove ads in return for downloading another game: a market, a game id, a game
 * name and an offer frequency. parseParam builds one from a comma-separated key=value string.
 * saveParam writes it to saves under fixed keys, and restoreParam reads those keys back with
 * defaults. isLoaded reports whether saveParam has ever run.
 */
package com.obbevel.common.ad;

import com.obbevel.common.saves.SavesHandler;

public class AdRemoveForDownloadParam {

	String market;
	String gameID;
	String gameName;
	int offerFreq;
	
	/**
	 * Each field falls back to a fixed default when its key was never saved, and the frequency
	 * defaults to 1.
	 */
	public static AdRemoveForDownloadParam restoreParam(SavesHandler savesHandler){
		AdRemoveForDownloadParam param = new AdRemoveForDownloadParam(savesHandler.getStringParam("removeaddownload_market", "google"), 
				savesHandler.getStringParam("removeaddownload_gameid", "com.obbevel.quadris"), 
				savesHandler.getStringParam("removeaddownload_gamename", "Quadris"), 
				savesHandler.getIntParam("removeaddownload_freq", 1));
		return param;
	}
	
	private AdRemoveForDownloadParam(String market, String gameID, String gameName, int offerFreq){
		this.market = market;
		this.gameID = gameID;
		this.gameName = gameName;
		this.offerFreq = offerFreq;
	}
	
	public String getMarket() {
		return market;
	}

	public String getGameID() {
		return gameID;
	}

	public String getGameName() {
		return gameName;
	}
	
	public int getOfferFreq() {
		return offerFreq;
	}
	
	/**
	 * For example, market=m,id=a.b,game=G,freq=3 gives four parts and frequency 3. Without freq
	 * there are three parts and the frequency stays 0. Any other part count returns null, and a
	 * non-numeric freq makes parseInt throw, which also returns null.
	 */
	public static AdRemoveForDownloadParam parseParam(String param){
		if(param == null){
			return null;
		}
		String arr[] = param.split(",");
		if(arr.length != 3 && arr.length != 4){
			return null;
		}
		String market = null;
		String gameID = null;
		String gameName = null;
		int offerFreq = 0;
		try{
			for(String part : arr){
				// Every part is tested against every key. The value is cut at the key's length
				// from the start of the part, so the key has to open the part.
				if(part.indexOf("market=") > -1){
					market = part.substring("market=".length());
				} if(part.indexOf("id=") > -1){
					gameID = part.substring("id=".length());
				} if(part.indexOf("game=") > -1){
					gameName = part.substring("game=".length());
				} if(part.indexOf("freq=") > -1){
					offerFreq = Integer.parseInt(part.substring("freq=".length()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Only the three strings must be non-null and non-empty; the frequency is accepted as
		// parsed, 0 included.
		if(notEmpty(market) && notEmpty(gameID) && notEmpty(gameName)){
			return new AdRemoveForDownloadParam(market, gameID, gameName, offerFreq);
		}
		return null;
	}
	
	public static boolean notEmpty(String s){
		return s != null && !("".equals(s));
	}
	
	public void saveParam(SavesHandler savesHandler){
		// The loaded flag is written first, so isLoaded returns true once this save has run.
		savesHandler.setBooleanParam("removeaddownloadloaded", true);
		savesHandler.setStringParam("removeaddownload_market", getMarket());
		savesHandler.setStringParam("removeaddownload_gameid", getGameID());
		savesHandler.setStringParam("removeaddownload_gamename", getGameName());
		savesHandler.setIntParam("removeaddownload_freq", getOfferFreq());
	}
	
	public static boolean isLoaded(SavesHandler saves){
		return saves.getBooleanParam("removeaddownloadloaded", false);
	}

	@Override
	public String toString() {
		return "[market=" + market + " gameID=" + gameID + " gameName="+gameName+" offerFreq="+offerFreq+"]";
	}
	
}
