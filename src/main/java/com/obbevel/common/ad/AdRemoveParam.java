/*
 * Holds the server's rule for removing ads: a download count, a market, a developer id and name,
 * and the package prefix given by the caller. Instances come only from parseParam, which returns
 * null for any malformed or incomplete reply.
 */
package com.obbevel.common.ad;

public class AdRemoveParam {

	String market;
	int times;
	String devID;
	String devName;
	String pack;
	
	private AdRemoveParam(int times, String market, String devID, String devName, String pack){
		this.times = times;
		this.market = market;
		this.devID = devID;
		this.devName = devName;
		this.pack = pack;
	}
	
	public String getMarket() {
		return market;
	}
	
	public int getTimes() {
		return times;
	}
	
	public String getDevID() {
		return devID;
	}
	
	public String getDevName() {
		return devName;
	}
	
	public String getPack() {
		return pack;
	}
	
	/**
	 * Expects three or four comma-separated key=value parts, each opening with its key; dev is
	 * optional and otherwise keeps a fixed default name. For example, times=2,market=m,id=d gives
	 * times 2.
	 */
	public static AdRemoveParam parseParam(String param, String pack){
		if(param == null){
			return null;
		}
		String arr[] = param.split(",");
		if(arr.length != 4 && arr.length != 3){
			return null;
		}
		String market = null;
		String devID = null;
		String devName = "Example Games";
		// -1 marks times as missing, and the check below needs a positive value.
		int times = -1;
		try{
			for(String part : arr){
				if(part.indexOf("times=") > -1){
					// Integer.valueOf throws on non-numeric text, and the catch then returns null.
					times = Integer.valueOf(part.substring("times=".length()));
				} if(part.indexOf("market=") > -1){					
					market = part.substring("market=".length());
				} if(part.indexOf("id=") > -1){
					devID = part.substring("id=".length());
				} if(part.indexOf("dev=") > -1){
					devName = part.substring("dev=".length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if(times > 0 && notEmpty(market) && notEmpty(devID) && notEmpty(devName)){
			return new AdRemoveParam(times, market, devID, devName, pack);
		}
		return null;
	}

	public static boolean notEmpty(String s){
		return s != null && !("".equals(s));
	}

	@Override
	public String toString() {
		return "[times=" + times + " market=" + market + " devID=" + devID + " devName="+devName+" pack="+pack+"]";
	}
	
	
}
