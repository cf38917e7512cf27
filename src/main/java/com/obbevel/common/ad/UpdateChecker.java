/*
 * Asks a server whether this app should be updated and, if so, shows a dialog linking to its store
 * page. load decides whether to check at all. init marks the check done in saves and runs
 * loadUpdateInfo on a worker thread, and a positive reply is posted through the handler to
 * showUpdateDialog. Saves keys hold the checked flag, the number of dialogs shown and the version
 * the user accepted; reset clears only the checked flag.
 */
package com.obbevel.common.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.ui.AutoResizeTextViewNew;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

public class UpdateChecker
    {
    
    
    /**
     * Bound to the Looper of the constructing thread, which must have one, so the posted dialog
     * runs there.
     */
    Handler handler = new Handler ();
    SavesHandler saves;
    ICommonHandler context;
    
    /**
     * load stops checking once update_offered reaches this value, so at most one dialog is shown.
     */
    public static final int MAX_SHOW_COUNT = 1;
    
    public UpdateChecker (SavesHandler saves, ICommonHandler context)
        {
        this.saves = saves;
        this.context = context;
        }
    
    
    
    /**
     * Maps ru, uk and be to ru and passes any other default language code through unchanged.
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
    
        
    private void init ()
        {
        // The flag is set before the request starts, so later loads do nothing even if this
        // request fails; only reset clears it.
        saves.setBooleanParam ("updatechecked", true);
            new Thread (new Runnable ()
                {
                
                @Override
                public void run ()
                    {
                    loadUpdateInfo ();
                    }
                })
                    .start ();
        }
        

        
    /**
     * Sizes every part of the dialog from the screen width times screenRatio. The DataProvider
     * context must be an Activity because of the cast below, and the method must run on the
     * handler's thread.
     */
    @SuppressLint("InlinedApi")
	private void showUpdateDialog (final UpdateCheckerParam param)
        {
        float screenRatio = 1.15f;
        // Counted as soon as the dialog is built, so load stops checking after MAX_SHOW_COUNT
        // displays.
        saves.setIntParam ("update_offered",
                saves.getIntParam ("update_offered", 0) + 1);
         
        final DataProvider dp = DataProvider.getInstance ();
        final ICommonHandler commonHandler = dp.getCommonHandler ();
        final Dialog dialog = new Dialog (commonHandler.getContext (), android.R.style.Theme_Translucent);
            
            
        DisplayMetrics outMetrics = new DisplayMetrics ();
        ((Activity) commonHandler.getContext ()).getWindowManager ().getDefaultDisplay ()
                .getMetrics (outMetrics);
        int screenWidth = outMetrics.widthPixels;
        
        
        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
        dialog.setContentView (R.layout.connecterror);
        // The width is computed in integers before the float scale, the height in double. For a
        // 1080-pixel screen, 1080*11/14 = 848, and 848 × 1.15 gives 975; 8.8*1080/9 = 1056, and
        // 1056 × 1.15 gives 1214.
        LayoutParams params = new LinearLayout.LayoutParams (
                (int) (screenWidth * 11 / 14 * screenRatio), (int) (8.8 * screenWidth
                        / 9 * screenRatio));
                        
        LinearLayout scroll_linear = (LinearLayout) dialog.findViewById (R.id.scroll_linear);
        // Gives the window the same size as the content box's layout params.
        dialog.getWindow ().setLayout ( (int) (screenWidth * 11 / 14 * screenRatio),
        				(int) (8.8 * screenWidth / 9 * screenRatio));
        params.gravity = Gravity.CENTER;
        View connect_error = dialog.getWindow ()
                .findViewById (R.id.connect_error);
        connect_error.setLayoutParams (params);
        
        
        AutoResizeTextViewNew error_title = (AutoResizeTextViewNew) dialog
                .findViewById (R.id.error_title);
        error_title.setTextSize (200);
        
        error_title.setTypeface (dp.getCommonHandler ().getDialogFont ());
        error_title.setLayoutParams (new LayoutParams ((int) (screenWidth * 11 / 14 * screenRatio),
                (int) (screenWidth / 8 * screenRatio)));
        error_title.setPadding (screenWidth / 15, screenWidth / 50, screenWidth / 15,
                screenWidth / 40);
        error_title.setGravity (Gravity.LEFT);
        error_title.setText (R.string.update_title);
            
        AutoResizeTextViewNew error_text = (AutoResizeTextViewNew) dialog
                .findViewById (R.id.error_text);
        error_text.setSingleLine (false);
        // The text size is a fraction of the screen width, for example 72 on a 1080-pixel screen;
        // setTextSize(float) reads it as scaled pixels.
        error_text.setTextSize (screenWidth / 15);
        
        error_text.setShadowLayer (0, 0, 0, Color.TRANSPARENT);
        error_text.setLayoutParams (new LayoutParams (
                (int) (screenWidth * 10 / 13 * screenRatio),
                (int) ((screenWidth / 1.6) * screenRatio)));
        error_text.setPadding (screenWidth / 30, 0, screenWidth / 30, 0);
        error_text.setGravity (Gravity.CENTER);
        error_text.setTypeface (dp.getCommonHandler ().getDialogFont ());
        error_text.setText (R.string.update_text);
        
        // The layout's single close button is reused as the download button. The dialog has no
        // separate cancel; only back or an outside touch dismisses it.
        Button dialog_close = (Button) dialog.findViewById (R.id.error_close);
        dialog_close.setText (R.string.offer_but_download);
        dialog_close.setTypeface (dp.getCommonHandler ().getDialogFont ());
        dialog_close.setGravity (Gravity.CENTER);
        
        dialog_close.setOnClickListener (new View.OnClickListener ()
            {
            @Override
            public void onClick (View v)
                {
                try
                    {
                    // Storing the running versionCode makes load skip checks while that version
                    // stays installed. A failed lookup stores nothing and the click continues.
                    saves.setIntParam ("update_accepted",
                            getVersion ());
                    }
                catch (PackageManager.NameNotFoundException e1)
                    {
                    e1.printStackTrace ();
                    }
                EventTracker.getInstance ().trackEvent (EventTracker.TrackerCategory.FEATURE,
                        EventTracker.TrackerAction.UPDATE, EventTracker.TrackerLabel.ACCEPT, 0L);
                String url = getDownloadURL (param);
                Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (url));
                context
                        .getContext ().startActivity (
                                intent);
                dialog.dismiss ();
                }
            });
        dialog_close.setLayoutParams (DialogSettings.setOneDialogParams (outMetrics));
        // The cast requires the DataProvider common handler to be an ObbevelActivity.
        dialog_close.setTextSize (((ObbevelActivity) dp.getCommonHandler ())
                .getButtonTextSize (dialog_close));
        
        dialog.setCancelable (true);
        dialog.setCanceledOnTouchOutside (true);
            
        DialogsHandler.showDialogWithoutNovigation (dialog);
        
        
        // Sets the static shown flag only when this object's own context, which may differ from
        // the DataProvider one, is an ObbevelActivity.
        if (context.getContext () instanceof ObbevelActivity)
            {
            ObbevelActivity.UPDATE_SHOWN = true;
            }
        }
        
    
    // Reads the whole stream as a single token
    public String convertStreamToString (InputStream is)
        {
        // \A matches only at the start of input, so next() returns the whole body; an empty stream
        // throws and the caller logs it.
        return new Scanner (is).useDelimiter ("\\A").next ();
        }
        
    /**
     * Picks the store link for this app from the server's market code. Two codes use their store's
     * scheme with this package name, the third builds a web product link from the server's text
     * field, and any other code uses the platform store. For the third code, a null text gives a
     * link ending in "null".
     */
    protected String getDownloadURL (UpdateCheckerParam param)
        {
        if ("samsung".equals (param.getMarketString ()))
            {
            return "samsungapps://ProductDetail/" + context.getContext ().getPackageName ();
            
            }
        else if ("slideme".equals (param.getMarketString ()))
            {
            return "sam://details?id=" + context.getContext ().getPackageName ();
            
            }
        else if ("amazon".equals (param.getMarketString ()))
            {
            return "http://www.amazon.com/gp/product/"
                    + param.getText ();
            
            }
        else
            {
            return "market://details?id=" + context.getContext ().getPackageName ();
            }
            
        }
    
    /**
     * Reads this app's versionCode from its own package info.
     */
    public int getVersion () throws PackageManager.NameNotFoundException
        {
    	return context.getContext ().getPackageManager ().getPackageInfo (
    			context.getContext ().getPackageName (), 0).versionCode;
        }
    
    /**
     * Starts a check only when the checked flag is clear, the installed version differs from the
     * accepted one (-1 when none is saved), and fewer than MAX_SHOW_COUNT dialogs were shown.
     * Example: with nothing saved, version 12 ≠ -1 and 0 < 1, so a check starts; after one dialog
     * the count is 1 and checks stop.
     */
    public void load ()
        {
        try
            {
            if (!saves.getBooleanParam ("updatechecked", false)
                    && getVersion () != saves.getIntParam ("update_accepted", -1))
                {
                if (saves.getIntParam ("update_offered", 0) < MAX_SHOW_COUNT)
                    init ();
                }
            }
        catch (Exception e)
            {
            e.printStackTrace ();
            }
        }
        
    /**
     * Runs on the worker thread and sends the package name, market, language and versionCode. Only
     * a reply whose first field is 1 shows the dialog. Network or parse failures are printed and
     * show nothing, and because the checked flag is already set, nothing retries until reset.
     */
    protected void loadUpdateInfo ()
        {
        HttpURLConnection con = null;
        try 
        {
            URL imageUrl = new URL (
                    "http://games.example/wp-content/booster/index.php"
                    + "?id=" + context.getContext ().getPackageName() +
                    "&market=" + AdHandler.getCurrentMarket (context.getContext ()) +
                    "&lang=" + getLanguage() +
                    "&version=" + context.getContext ().getPackageManager ().getPackageInfo (
                        context.getContext ().getPackageName (), 0).versionCode);
                            
            con = (HttpURLConnection) imageUrl.openConnection ();
            con.setDoInput (true);
            con.connect ();
            final UpdateCheckerParam param = UpdateCheckerParam
                    .parseParam (convertStreamToString (con.getInputStream ()));
            System.err.println("param="+param);
            if (param != null )
                {
                if(param.isDoUpdate())
                    showInUI (param);
                }
            }
        catch (Exception e)
            {
            System.err.println ("Error on ad remove info load:" + e.getMessage ());
            e.printStackTrace ();
            }
        finally
            {
            if (con != null)
                con.disconnect ();
            }
        }
        
    /**
     * Clears only the checked flag; the offer count and the accepted version still limit load.
     */
    public void reset ()
        {
        if (saves != null)
            {
            saves.setBooleanParam ("updatechecked", false );

            }
        }
    /**
     * Posts the dialog to the handler's thread, because loadUpdateInfo runs on a worker thread.
     */
    public void showInUI (final UpdateCheckerParam param)
        {
        handler.post (new Runnable ()
            {
            
            @Override
            public void run ()
                {
                showUpdateDialog (param);
                }
            });
        }
    }
