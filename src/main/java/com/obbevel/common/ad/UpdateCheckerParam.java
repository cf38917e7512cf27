/*
 * Holds the update server's reply, parsed from one comma-separated line into an update flag, a
 * market code, a force flag and a text field.
 */
package com.obbevel.common.ad;

public class UpdateCheckerParam
    {
    boolean doUpdate;
    int market;
    boolean forceUpdate;
    String text;
    
    public UpdateCheckerParam (boolean doUpdate, int market, boolean forceUpdate,
            String text)
        {
        super ();
        this.doUpdate = doUpdate;
        this.market = market;
        this.forceUpdate = forceUpdate;
        this.text = text;
        }

    /**
     * Fields map by position: "1,2,0,abc" gives doUpdate true, market 2, force false and text abc.
     * Missing trailing fields take defaults, with force defaulting to true, and fields after the
     * fourth are dropped. A non-integer market returns null, and an input of only commas splits to
     * an empty array, which also returns null.
     */
    public static UpdateCheckerParam parseParam (String value)
        {
        if (value == null)
            return null;
        String [] values = value.split (",");
        if (values.length == 0)
            return null;
        try
            {
            return new UpdateCheckerParam ( values.length > 0 ? "1".equals (values [0]) : false,  
            					values.length > 1 ? Integer.parseInt (values [1]) : 0,  
            					values.length > 2 ? "1".equals (values [2]) : true,  
            					values.length > 3 ? values [3] : null); 
            }
        catch (Exception e)
            {
            e.printStackTrace ();
            }
        return null;
        }
    
    public int getMarket ()
        {
        return market;
        }
        
    /**
     * Maps codes 1 to 3 to the store names that UpdateChecker compares; any other code, including
     * the default 0, means the platform store.
     */
    public String getMarketString ()
        {
        switch (market)
            {
            case 2:
                return "slideme";
            case 1:
                return "samsung";
            case 3:
                return "amazon";
            default:
                return "market";
            }
        }
            
    public String getText ()
        {
        return text;
        }
        
    public boolean isDoUpdate ()
        {
        return doUpdate;
        }
        
    public boolean isForceUpdate ()
        {
        return forceUpdate;
        }
        
        
    @Override
    public String toString ()
        {
        return "[market=" + market + " doUpdate=" + doUpdate + " force=" + forceUpdate
                + " text=" + text
                + "]";
        }
    }
