/*
 * Offers the player a dialog to install another game in exchange for removing ads, and removes ads
 * once that game is installed. load is the entry point. When no offer is stored yet, it fetches
 * one on a worker thread and stores it in saves. On later runs it first checks whether an accepted
 * game is now installed, and otherwise may post the offer dialog to the handler's thread. The run
 * counter, offer count, accepted flag and stored offer all live in SavesHandler keys, so progress
 * survives restarts; the dialog buttons write the accepted flag that verifyGameInstall later
 * reads.
 */
package com.obbevel.common.ad;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.R;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class RemoveForDownloadHandler
    {
    
    
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * it, and Android throws if that thread has none. Construct this object on the main thread so
     * the dialogs posted by showInUI run there.
     */
    Handler handler = new Handler ();
    SavesHandler saves;
    /**
     * Supplies the Android context used for package queries, network parameters and dialog views,
     * plus the font for the offer dialog.
     */
    ICommonHandler context;
    /**
     * Caps how many offers are shown and also scales the run interval between offers; see init.
     */
    public static final int MAX_SHOW_COUNT = 3;
    
    public RemoveForDownloadHandler (SavesHandler saves, ICommonHandler context)
        {
        this.saves = saves;
        this.context = context;
        }
    
    /**
     * Scans the full installed package list for a package name equal to gameId. Any exception from
     * the package manager is swallowed and reported as false, the same as "not installed".
     */
    private boolean checkInstalledGame (String gameId)
        {
        
        try
            {
            List <PackageInfo> packages = context.getContext ().getPackageManager ()
                    .getInstalledPackages (0);
            if (packages != null)
                {
                for (PackageInfo pkg : packages)
                    {
                    if (pkg.packageName.equals (gameId))
                        {
                        return true;
                        }
                    }
                }
            }
        catch (Exception e)
            {
            
            }
        return false;
        }
    
    /**
     * Returns the default locale's language code, except that ru, uk and be all become ru, so the
     * server sees one code for all three. For example, a uk locale sends ru and a de locale sends
     * de.
     */
    private static String getLanguage ()
        {
        String lang = Locale.getDefault ().getLanguage ();
        if ("ru".equalsIgnoreCase (Locale.getDefault ().getLanguage ())
                || "uk".equalsIgnoreCase (Locale.getDefault ().getLanguage ())
                || "be".equalsIgnoreCase (Locale.getDefault ().getLanguage ()))
            lang = "ru";
        return lang;
        }
    
    /**
     * Counts this run first, so the modulus below sees the current run number. Then it either
     * fetches the offer, when none is stored yet, or decides whether to show the stored one.
     */
    private void init ()
        {
        saves.setIntParam ("gameadremoveinits", saves.getIntParam ("gameadremoveinits", 0) + 1);
        // Until an offer is stored, each run starts a fresh download thread. loadRemoveInfo stores
        // nothing when the offered game is already installed, so such runs keep fetching.
        if (!AdRemoveForDownloadParam.isLoaded (saves))
            {
            new Thread (new Runnable ()
                {
                
                @Override
                public void run ()
                    {
                    loadRemoveInfo ();
                    }
                })
                    .start ();
            }
        else
            {
            // A true result means ads were just removed in this call, so no offer is shown.
            if (!verifyGameInstall ())
                {
                AdRemoveForDownloadParam param = AdRemoveForDownloadParam.restoreParam (saves);
                // Once the offer is accepted it is never shown again; from then on only
                // verifyGameInstall acts on it.
                if (!saves.getBooleanParam ("removeaddownload_accepted", false))
                    {
                    // Shows the offer on every (offerFreq × 3)-th run while the offered count is
                    // at most 3. Example: an offerFreq of 2 gives a divisor of 6, so the dialog
                    // appears at runs 6, 12, 18 and so on. An offerFreq of 0 makes the modulus
                    // throw ArithmeticException, which load catches and prints.
                    if ((saves.getIntParam ("gameadremoveinits", MAX_SHOW_COUNT) % (param
                            .getOfferFreq () * MAX_SHOW_COUNT) == 0)
                            && saves.getIntParam ("removeaddownload_offered", 0) <= MAX_SHOW_COUNT)
                        showInUI (param);
                    }
                }
            }
        }
        
    /**
     * Records the offer under fixed keys, including the boolean that marks an offer as loaded.
     */
    private void saveParam (AdRemoveForDownloadParam param)
        {
        saves.setBooleanParam ("removeaddownloadloaded", true);
        saves.setStringParam ("removeaddownload_market", param.getMarket ());
        saves.setStringParam ("removeaddownload_gameid", param.getGameID ());
        saves.setStringParam ("removeaddownload_gamename", param.getGameName ());
        }
    
    /**
     * Reports a completed removal on a worker thread with a GET request carrying the country, this
     * package name and the target game id. Failures are only printed, so the removal already
     * written to saves stands either way.
     */
    private void sendRemoveNotify (final AdRemoveForDownloadParam param)
        {
        
        new Thread (new Runnable ()
            {
            
            @Override
            public void run ()
                {
                HttpURLConnection connection = null;
                
                try
                    {
                    
                    URL imageUrl = new URL (
                            "http://games.example/wp-content/advert/info/adstat.php?country="
                                    + AdHandler.getCountry (context.getContext ()) + "&game="
                                    + context.getContext ().getPackageName ()
                                    + "&count="
                                    + param.getGameID ());
                    connection = (HttpURLConnection) imageUrl.openConnection ();
                    connection.setDoInput (true);
                    connection.connect ();
                    // Opening the input stream makes the request complete and waits for the
                    // response; the body is never read.
                    connection.getInputStream ();
                    connection.disconnect ();
                    }
                catch (Exception e)
                    {
                    System.out.println ("Read stream err: " + e.getMessage ());
                    }
                finally
                    {
                    try
                        {
                        // Disconnecting again here releases the connection on the error path too;
                        // any exception from it is ignored.
                        if (connection != null)
                            {
                            connection.disconnect ();
                            }
                        }
                    catch (Exception e)
                        {
                        
                        }
                    }
                
                
                }
            }).start ();
        }
        
        
        
    /**
     * Creates views, so it must run on the handler's thread. The title, text and two buttons are
     * built in code and added to the root of the adoffer layout.
     */
    private void showOffer (final AdRemoveForDownloadParam param)
        {
        
        // Counts the offer before showing it. A missing value reads as 1 here, so the first offer
        // stores 2; with init's "at most 3" test, three offers are shown in all (stored counts 2,
        // 3, 4).
        saves.setIntParam ("removeaddownload_offered",
                saves.getIntParam ("removeaddownload_offered", 1) + 1);
        final Dialog builder = new Dialog (context.getContext ());
        builder.requestWindowFeature (Window.FEATURE_NO_TITLE);
        
        builder.setContentView (R.layout.adoffer);
        
        final LinearLayout root = (LinearLayout) builder.findViewById (R.id.adoffer);
        root.setGravity (Gravity.CENTER);
        
        final TextView title = new TextView (context.getContext ());
        title.setText (context.getContext ().getResources ().getString (R.string.offer_title));
        title.setGravity (Gravity.CENTER_HORIZONTAL);
        title.setTypeface (context.getFont ());
        title.setTextColor (Color.parseColor ("#ffcc3c"));
        title.setTextSize (14);
        title.setPadding (0, 5, 0, 5);
        
        TextView text = new TextView (context.getContext ());
        text.setText (context.getContext ().getResources ().getString (R.string.offer_text));
        text.setGravity (Gravity.CENTER_HORIZONTAL);
        text.setTypeface (context.getFont ());
        text.setTextColor (Color.parseColor ("#ffcc99"));
        text.setTextSize (11);
        text.setPadding (0, 10, 0, 15);
        
        LinearLayout butRoot = new LinearLayout (context.getContext ());
        butRoot.setGravity (Gravity.CENTER_HORIZONTAL);
        butRoot.setPadding (0, 5, 0, 10);
        
        Button but1 = new Button (context.getContext ());
        but1.setText (R.string.offer_but_download);
        but1.setOnClickListener (new OnClickListener ()
            {
            
            @Override
            public void onClick (View v)
                {
                // Marks the offer accepted before leaving the app, so verifyGameInstall checks for
                // the game on the next load.
                saves.setBooleanParam ("removeaddownload_accepted", true);
                String url = getDownloadURL (param);
                Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (url));
                // Releases whose version string starts with 3 get only NEW_TASK and CLEAR_TOP.
                // Others also get FLAG_INCLUDE_STOPPED_PACKAGES, which lets the intent reach apps
                // in the stopped state. NEW_TASK lets startActivity work from a context that is
                // not an activity.
                if (Build.VERSION.RELEASE.startsWith ("3"))
                    {
                    intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                else
                    {
                    
                    intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    }
                context
                        .getContext ().startActivity (
                                intent);
                
                builder.dismiss ();
                }
            });
            
        Button but2 = new Button (context.getContext ());
        but2.setText (R.string.offer_but_cancel);
        but2.setOnClickListener (new OnClickListener ()
            {
            
            @Override
            public void onClick (View v)
                {
                // Records a refusal; a false flag keeps the offer eligible on later runs.
                // Dismissing with back or an outside touch leaves the flag unchanged.
                saves.setBooleanParam ("removeaddownload_accepted", false);
                builder.dismiss ();
                }
            });
            
        but1.setTypeface (context.getFont ());
        but2.setTypeface (context.getFont ());
        
        butRoot.addView (but1);
        butRoot.addView (but2);
        
        root.addView (title);
        root.addView (text);
        root.addView (butRoot);
        
        builder.setCancelable (true);
        builder.setCanceledOnTouchOutside (true);
        
        DialogsHandler.showDialogWithoutNovigation (builder);
        }
        
        
    protected String getDownloadURL (AdRemoveForDownloadParam param)
        {
        if ("samsung".equals (param.getMarket ()))
            {
            return "samsungapps://ProductDetail/" + param.getGameID ();
            }
        if ("slideme".equals (param.getMarket ()))
            {
            return "sam://details?id=" + param.getGameID ();
            }
        else
            {
            return "market://details?id=" + param.getGameID ();
            }
        }
    
    /**
     * Does nothing once ads are removed or while the static no-ads flag is set. Any exception from
     * the flow is printed rather than passed to the caller.
     */
    public void load ()
        {
        try
            {
            if (!saves.isAdRemoved () && !ObbevelCBAndTrackActivity.NO_AD_NO_LINKS)
                {
                init ();
                }
            }
        catch (Exception e)
            {
            e.printStackTrace ();
            }
        }
        
    /**
     * Runs on the worker thread started by init. It requests the offer for this country, language,
     * package and current market, then parses the whole response body. The offer is stored only if
     * its game is not already installed, so an installed game is never offered. A network error,
     * an empty body or a null parse stores nothing.
     */
    protected void loadRemoveInfo ()
        {
        HttpURLConnection con = null;
        try
            {
            URL imageUrl = new URL (
                    "http://games.example/wp-content/advert/info/adremove.php?country="
                            + AdHandler.getCountry (context.getContext ()) + "&language="
                            + getLanguage () + "&game="
                            + context.getContext ().getPackageName ()
                            + "&option="
                            + AdHandler.getCurrentMarket (context.getContext ()));
                            
            con = (HttpURLConnection) imageUrl.openConnection ();
            con.setDoInput (true);
            con.connect ();
            AdRemoveForDownloadParam param = AdRemoveForDownloadParam
                    .parseParam (convertStreamToString (con.getInputStream ()));
            if (param != null && !checkInstalledGame (param.getGameID ()))
                {
                System.err.println ("checkInstalledGame(param.getGameID())="
                        + checkInstalledGame (param.getGameID ()));
                param.saveParam (saves);
                }
            }
        catch (Exception e)
            {
            System.err.println ("Error on ad remove info load:" + e.getMessage ());
            e.printStackTrace ();
            }
        finally
            {
            // Released whether or not parsing succeeded.
            if (con != null)
                con.disconnect ();
            }
        }
        
    /**
     * Posts showOffer to the handler's thread, because load, and so init, may be called from any
     * thread.
     */
    public void showInUI (final AdRemoveForDownloadParam param)
        {
        handler.post (new Runnable ()
            {
            
            @Override
            public void run ()
                {
                showOffer (param);
                }
            });
        }
    

    /**
     * When an offer is loaded, accepted and ads are not yet removed, and the offered game is now
     * installed, it marks ads removed, sends the notification and returns true. It returns false
     * in every other case, including a null saves.
     */
    public boolean verifyGameInstall ()
        {
        if (saves != null
                && AdRemoveForDownloadParam
                        .isLoaded (saves)
                && saves.getBooleanParam ("removeaddownload_accepted", false)
                && !saves.isAdRemoved ())
            {
            AdRemoveForDownloadParam param = AdRemoveForDownloadParam.restoreParam (saves);
            if (checkInstalledGame (param.getGameID ()))
                {
                saves.setAdRemoved (true);
                sendRemoveNotify (param);
                return true;
                }
            
            }
        return false;
        }
    
    // Reads the whole stream as a single token
    public String convertStreamToString (InputStream is)
        {
        // The \A delimiter matches only at the start of input, so next() returns the whole body.
        // An empty stream throws NoSuchElementException, which the callers' catch blocks log as a
        // failed load.
        return new Scanner (is).useDelimiter ("\\A").next ();
        }
    }
