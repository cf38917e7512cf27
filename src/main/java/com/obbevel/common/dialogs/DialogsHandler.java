/*
 * Builds and shows the game's dialogs: about, info, duel info, no hints, no internet and update
 * prompt. Each one fills the shared connecterror layout, sizes its views from the screen's pixel
 * width, and ends by calling showDialogWithoutNovigation, which shows the window with the
 * activity's system UI flags and a dimmed, transparent background. The showInfoDialog overloads
 * look up string resources and fill in default gravity and ad flags before calling the
 * five-argument version. The about and info dialogs can move the ad handler's banner views into
 * the scroll_linear container above their content. They do this only when the caller passes the
 * premium flag and ads are not turned off.
 */
package com.obbevel.common.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.common.ui.AutoResizeTextViewNew;

/**
 * Static builders for in-game dialogs on the shared connecterror layout. All sizes come from the
 * screen's pixel width, and every method assumes the common handler is a ObbevelActivity whose
 * context is an Activity.
 */
public class DialogsHandler
{
    /**
     * Passes premiumAdshown as false, so no banners are moved into the dialog.
     */
    public static void showAboutDialog()
    {
        showAboutDialog(false);
    }

    /**
     * Shows the dialog like showDialogWithoutNovigation. When a menu ad is loaded, it also hides
     * the AdMob view for as long as the dialog is open.
     */
    public static void showDialogWithoutNavigation(final Dialog dialog, final AdHandler adHandler)
    {
        showDialogWithoutNovigation(dialog);
        
        
        // adHandler is dereferenced here, so a null handler throws before any listener is set; the
        // dialog is already showing by then.
        if (adHandler.isObbevelMenuAdLoaded())
        {
            adHandler.hideAdmob();
        
            // Both cancel and dismiss restore the AdMob view, so it comes back however the dialog
            // is closed.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    adHandler.showAdmob();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    adHandler.showAdmob();
                }
            });
        }
    }
    
    
    
    
    /**
     * Shows an already built dialog so the activity's immersive state carries over and the
     * navigation bar stays hidden while it is open.
     */
    @SuppressLint("NewApi")
    public static void showDialogWithoutNovigation(final Dialog dialog)
    {
        // Throws ClassCastException if the common handler's context is not an Activity.
        Activity activity = (Activity)DataProvider.getInstance().getCommonHandler().getContext();
        dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        
        dialog.show();
        
        // Must run after show(), because the decor view's visibility is copied only once the
        // window exists on screen.
        dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        
        // Re-apply the immersive flags whenever the system UI visibility changes
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                  // Ignores the visibility value it is given and forces fullscreen, translucent
                  // navigation and sticky immersive with hidden navigation on every change.
                  dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                  dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                  
                  
                  dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                
            }
        });
        
        // Clearing the flag only after the flags are copied lets the dialog take touches and keys
        // again without bringing the bars back.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // A dimAmount of 0.5 dims the activity behind the dialog to half. The edited attributes
        // have to be written back with setAttributes to take effect.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount=0.5f;
        dialog.getWindow().setAttributes(lp);
        // The transparent background removes the default dialog frame, so only the layout's own
        // drawables show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    
    
    /**
     * Fills the single format argument of duel_dialog_text with 50 and aligns the text to the
     * start edge. No ads are shown.
     */
    public static void showDuelInfoDialog()
    {
        ICommonHandler mHandler = DataProvider.getInstance().getCommonHandler();
        // The resource text must contain one format specifier that accepts an int, or
        // String.format throws.
        String str = String.format(mHandler.getContext().getResources().getString(R.string.duel_dialog_text), 50);
        showInfoDialog(R.string.duel_dialog_info_title, str, R.string.dialog_ok, Gravity.START, false);
    }
    
    /**
     * Looks up the message id as a string, centers it and passes false for ads.
     */
    public static void showInfoDialog(int info_title, int info_message, int dialog_ok)
    {
        Context context = DataProvider.getInstance().getCommonHandler().getContext();
        showInfoDialog(info_title,context.getResources().getString(info_message),dialog_ok, Gravity.CENTER, false);
    }
    
    
    /**
     * Goes through the boolean overload with false, so the message is centered and no banners are
     * added.
     */
    public static void showNoHintsDialog()
    {
        showInfoDialog(R.string.hint, R.string.no_hints, R.string.dialog_ok, false);
    }
    
    public static void showNoInternetDialog()
    {
        showInfoDialog(R.string.no_connection_title, R.string.no_connection_text, R.string.dialog_ok, false);
    }
    
    /**
     * Shows a prompt that cannot be dismissed. Its button opens the store page for the given
     * context's package name, and the window is a fixed width*10/13 by width*8/12; for a width of
     * 1080, integer math gives 830 by 720.
     */
    public static void showUpdateDialog(final Context context, int titlee, int messagee, int btn)
     {
        DataProvider mProvider = DataProvider.getInstance();
        ICommonHandler mHandler = mProvider.getCommonHandler();
        final Dialog dialog = new Dialog(mHandler.getContext(), android.R.style.Theme_Translucent);
        
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mHandler.getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int width = metrics.widthPixels;
        
        dialog.getWindow().setLayout(width * 10 / 13,width * 8 / 12);
        
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        dialog.setContentView(R.layout.connecterror);
        
        AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog
                .findViewById(R.id.error_title);
        title.setTextSize(200);
        title.setTypeface(mProvider.getCommonHandler().getDialogFont());
        
        // The title box is width*10/13 by width/7, which is 830 by 154 at a width of 1080.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                width * 10 / 13,
                width / 7);
        title.setLayoutParams(p);
        
        title.setText(titlee);
        
        title.setPadding(width / 20, width / 40, width / 20, 0);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        
        AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog
                .findViewById(R.id.error_text);
        
        text.setSingleLine(false);
        // Compares resource ids, not text. Only the no_hints id gets size 80; every other message
        // gets 60.
        if (R.string.no_hints == messagee)
        {
            text.setTextSize(80);
        }
        else
        {
            
            text.setTextSize(60);
        }
        text.setTypeface(mProvider.getCommonHandler().getDialogFont());
        
        // A new params object for the message box, 830 by 360 at a width of 1080. The title keeps
        // the object built above.
        p = new LinearLayout.LayoutParams(
                width * 10 / 13,
                width / 3);
        
        text.setPadding(width / 25, 0, width / 25, 0);
        text.setLayoutParams(p);
        text.setGravity(Gravity.CENTER);
        text.setText(messagee);
        
        Button btnok = (Button) dialog.findViewById(R.id.error_close);
        btnok.setShadowLayer(3f, -1f, 2f, Color.BLACK);
        btnok.setText(btn);
        
        btnok.setBackgroundResource(R.drawable.button);
        btnok.setTypeface(mProvider.getCommonHandler().getDialogFont());
        
        btnok.setGravity(Gravity.CENTER);
        
        btnok.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Uses the context parameter, not the handler's context, for both the package name
                // and startActivity. Clicking does not close the dialog.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                context.startActivity(marketIntent);
            }
        });
        // The button's size comes from DialogSettings with the same metrics as the rest of the
        // dialog.
        p = DialogSettings.setOneDialogParams(metrics);
        
        btnok.setLayoutParams(p);
        
        // Assumes the common handler is an ObbevelActivity. The text size is read after
        // animateButton has run on the button.
        final ObbevelActivity mActivity = (ObbevelActivity) mProvider.getCommonHandler();
        mActivity.animateButton(btnok);
        
        btnok.setTextSize(mActivity.getButtonTextSize(btnok));
        
        // Back and outside touches are both turned off. The only button just starts the store
        // intent, so nothing in this method closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialogWithoutNovigation(dialog);
    }
    
    /**
     * Shows the about dialog with the app name and credit strings. If premiumAdshown is true and
     * ads are allowed, the ad handler's banners are stacked above the content.
     */
    public static void showAboutDialog(final boolean premiumAdshown)
    {
        DataProvider mProvider = DataProvider.getInstance();
        String gameId = mProvider.getGameName();
        // Without a game name there is no save to check for ad removal, so nothing is shown.
        if(gameId==null){
            return;
        }
        
        ICommonHandler mHandler = mProvider.getCommonHandler();
        SavesHandler mSaveHandler =
                new SavesHandler(mHandler.getContext(), gameId);
        
        final Dialog dialog = new Dialog(mHandler.getContext());
        
        String messgae;
        // The app name is followed by a blank line, then the developed-by line and each credit
        // string on its own line.
        messgae =
                mHandler.getContext().getResources().getString(R.string.app_name) + "\n\n" +
                        
                        mHandler.getContext().getResources().getString(R.string.about_developed_by) + "\n" +
                        mHandler.getContext().getResources().getString(R.string.about_vadim) + "\n" +
                        mHandler.getContext().getResources().getString(R.string.about_sasha) + "\n" +
                        mHandler.getContext().getResources().getString(R.string.about_obbevel);
        
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mHandler.getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int width = metrics.widthPixels;
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        dialog.setContentView(R.layout.connecterror);
        
        AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog
                .findViewById(R.id.error_title);
        title.setTextSize(200);
        title.setTypeface(mProvider.getCommonHandler().getDialogFont());
        
        title.setText(R.string.about);
        title.setPadding(width / 15, width / 50, width / 15, width / 40);
        title.setGravity(Gravity.LEFT);
        
        AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog
                .findViewById(R.id.error_text);
        
        text.setSingleLine(false);
        text.setTextSize(width / 22);
        // A zero radius and color remove any shadow the layout gives the text.
        text.setShadowLayer(0f, 0f, 0f, 0);
        text.setTypeface(mProvider.getCommonHandler().getDialogFont());
        
        text.setPadding(width / 30, 0, width / 30, 0);
        text.setGravity(Gravity.CENTER);
        text.setText(messgae);
        
        // The params for the connect_error container. Integer division runs before the float
        // factor: at a width of 1080, 11880/14 = 848, times 1.15 gives 975 wide, and 8640/11 = 785
        // tall.
        LinearLayout.LayoutParams p =
                new LinearLayout.LayoutParams(
                        (int) (width * 11 / 14*1.15F),
                        width * 8 / 11);
        
        final LinearLayout scroLayout;
        scroLayout = (LinearLayout)dialog.findViewById(R.id.scroll_linear);
       
        boolean showAd;
        
        // Ads are off when the static NO_AD_NO_LINKS flag is set or the saves show that ads were
        // removed.
        if (ObbevelCBAndTrackActivity.NO_AD_NO_LINKS||mSaveHandler.isAdRemoved())
        {
            showAd=false;
        }
        else
        {
            showAd=true;
        }
        
        
        int adsizeheight; 
        // Banners are moved only when the list is non-null and non-empty, the caller passed the
        // premium flag, and ads are allowed.
        if (mHandler.getAdHandler().getBanners() != null&&mHandler.getAdHandler().getBanners().size()>0 
                && premiumAdshown
                && showAd)
        {
                // Each banner is (int)(8.8*width/36*1.15). At a width of 1080 that is 264*1.15 =
                // 303.6, truncated to 303.
                adsizeheight = (int)(8.8*width/36*1.15F);
                // The top margin equals the total banner height, so the content sits below the
                // stack; two banners at 303 give a margin of 606.
                p.setMargins(0, adsizeheight*mHandler.getAdHandler().getBanners().size(), 0, 0);
                // Tapping the banner container area cancels the dialog.
                scroLayout.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                        
                    }
                });
                // The window fills the screen height so the banners and the content fit together.
                dialog.getWindow().setLayout((int) (width * 11 / 14*1.15F), ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams((int) (width * 11 / 14*1.15F), adsizeheight);
                // A view can have only one parent and addView throws otherwise, so each banner is
                // detached from its current parent before it is added here.
                for(int iter=0; iter<mHandler.getAdHandler().getBanners().size();iter++){
                    if(mHandler.getAdHandler().getBanners().get(iter).getParent()!=null){
                        ((ViewGroup)mHandler.getAdHandler().getBanners().get(iter).getParent()).removeView(mHandler.getAdHandler().getBanners().get(iter));
                    }
                    scroLayout.addView(mHandler.getAdHandler().getBanners().get(iter), layoutParams);
                }
        }
        else
        {
            // Without banners the window is 975 by (int)(1056*1.15) = 1214 at a width of 1080.
            dialog.getWindow().setLayout((int) (width * 11 / 14*1.15F), (int) (width * 8.8 / 9 * 1.15F));
        }
        
        
        // The container is centered inside the window using the params sized above.
        p.gravity = Gravity.CENTER;
        dialog.getWindow().findViewById(R.id.connect_error).setLayoutParams(p);
        
        // The title is (int)(848*1.07) = 907 wide and (int)(135*1.15) = 155 tall at a width of
        // 1080.
        p =
                new LinearLayout.LayoutParams(
                        (int) (width * 11 / 14*1.07), //setting title
                        (int) (width  / 8*1.15F));
        title.setLayoutParams(p);
        p.gravity = Gravity.CENTER;
        title.setBackgroundResource(R.drawable.bg_header_menu1x);
        // This size is set again before the final params, giving 54 at a width of 1080.
        text.setTextSize(width / 20);
        // The message box is (int)(675*1.15) = 776 wide and (int)(675*1.15/2) = 388 tall at a
        // width of 1080.
        p = new LinearLayout.LayoutParams((int) (width * 10 / 16*1.15F), 
                (int)(width/1.6*1.15F/2));
        p.gravity = Gravity.CENTER;
        text.setLayoutParams(p);
        
        // The button gets no setText call here, so it shows the layout's own text.
        Button btnok = (Button) dialog.findViewById(R.id.error_close);
        btnok.setTypeface(mProvider.getCommonHandler().getDialogFont());
        btnok.setGravity(Gravity.CENTER);
        btnok.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
        p = DialogSettings.setOneDialogParams(metrics);
        btnok.setLayoutParams(p);
        
        final ObbevelActivity mActivity = (ObbevelActivity) mProvider.getCommonHandler();
        // The size is read before animateButton and then divided by 1.7, so this button's text is
        // smaller than the one in the info dialog.
        float textSz = mActivity.getButtonTextSize(btnok);
        mActivity.animateButton(btnok);
        
        btnok.setTextSize(textSz / 1.7F);
        
        // Back, outside touch and the button all cancel the dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        showDialogWithoutNovigation(dialog);
    }
    
    
    /**
     * Calls the main overload with the given gravity and no ads.
     */
    public static void showInfoDialog(int info_title,String info_message , int dialog_ok, int gravity)
    {
        DataProvider.getInstance().getCommonHandler();
        showInfoDialog(info_title, info_message, dialog_ok, gravity, false);
    }
    
    
    /**
     * Looks up the message id, centers the text and passes on the caller's ad flag.
     */
    public static void showInfoDialog(int info_title,int info_message , int dialog_ok,  boolean premiumAdShown)
    {
        Context context = DataProvider.getInstance().getCommonHandler().getContext();
        showInfoDialog(info_title,context.getResources().getString(info_message),dialog_ok, Gravity.CENTER, premiumAdShown);
    }
    
    
    /**
     * Shows a cancelable info dialog with a title id, a message string, a button label id and the
     * message's gravity. Its sizes and banner handling are the same as in showAboutDialog.
     */
    public static void showInfoDialog(int info_title,String info_message , int dialog_ok, int gravity, final boolean premiumAdShown)
    {
        DataProvider mProvider = DataProvider.getInstance();
        String gameId = mProvider.getGameName();
        // A null game name makes the method return, so no dialog is shown.
        if(gameId==null){
            return;
        }
        
        ICommonHandler mHandler = mProvider.getCommonHandler();
        
        // The saves for this game tell whether ads were removed; that decides showAd below.
        final SavesHandler mSaveHandler =
                new SavesHandler(mHandler.getContext(), gameId);
        
        
        final Dialog dialog = new Dialog(mHandler.getContext());
        
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mHandler.getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int width = metrics.widthPixels;
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        
        dialog.setContentView(R.layout.connecterror);
        
        AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog
                .findViewById(R.id.error_title);
        title.setTextSize(200);
        title.setTypeface(mProvider.getCommonHandler().getDialogFont());
        
        title.setText(info_title);
        title.setPadding(width / 15, width / 50, width / 15, width / 40);
        title.setGravity(Gravity.LEFT);
        
        AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog
                .findViewById(R.id.error_text);
        
        text.setSingleLine(false);
        
        // Compares text, unlike showUpdateDialog. The resolved no_hints string gets size 50; any
        // other message gets 100.
        if (mHandler.getContext().getResources().getString(R.string.no_hints).equals(info_message))
        {
            text.setTextSize(50);
        }
        else
        {
            
            text.setTextSize(100);
        }
        
        text.setTypeface(mProvider.getCommonHandler().getDialogFont());
        
        // The gravity from the caller sets the message alignment, for example START for the duel
        // text and CENTER for the other overloads.
        text.setGravity(gravity);
        text.setShadowLayer(0f, 0f, 0f, 0);
        text.setText(info_message);
        int length = info_message.length();
        
        LinearLayout.LayoutParams p =
                new LinearLayout.LayoutParams(
                        (int) (width * 11 / 14*1.15F),
                        width * 8 / 11);
        
        final LinearLayout scroLayout;
        scroLayout = (LinearLayout)dialog.findViewById(R.id.scroll_linear);
       
        boolean showAd;
        
        if (ObbevelCBAndTrackActivity.NO_AD_NO_LINKS||mSaveHandler.isAdRemoved())
        {
            showAd=false;
        }
        else
        {
            showAd=true;
        }
        
        
        int adsizeheight; 
        // The same banner rule as the about dialog: a non-empty banner list, the premium flag and
        // allowed ads.
        if (mHandler.getAdHandler().getBanners() != null&&mHandler.getAdHandler().getBanners().size()>0 
                && premiumAdShown
                && showAd)
        {
                // The banner height is 303 at a width of 1080, and the container's top margin is
                // that height times the banner count.
                adsizeheight = (int)(8.8*width/36*1.15F);
                p.setMargins(0, adsizeheight*mHandler.getAdHandler().getBanners().size(), 0, 0);
                scroLayout.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        dialog.cancel();
                        
                    }
                });
                dialog.getWindow().setLayout((int) (width * 11 / 14*1.15F), ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams((int) (width * 11 / 14*1.15F), adsizeheight);
                // Each banner leaves its current parent before it is added, because a view cannot
                // have two parents.
                for(int iter=0; iter<mHandler.getAdHandler().getBanners().size();iter++){
                    if(mHandler.getAdHandler().getBanners().get(iter).getParent()!=null){
                        ((ViewGroup)mHandler.getAdHandler().getBanners().get(iter).getParent()).removeView(mHandler.getAdHandler().getBanners().get(iter));
                    }
                    scroLayout.addView(mHandler.getAdHandler().getBanners().get(iter), layoutParams);
                }
        }
        else
        {
            // Without banners the window is 975 by 1214 at a width of 1080.
            dialog.getWindow().setLayout((int) (width * 11 / 14*1.15F), (int) (width * 8.8 / 9 * 1.15F));
        }
        
        
        p.gravity = Gravity.CENTER;
        dialog.getWindow().findViewById(R.id.connect_error).setLayoutParams(p);
        
        // The title is 907 by 155 at a width of 1080, with the header drawable behind it.
        p =
                new LinearLayout.LayoutParams(
                        (int) (width * 11 / 14 *1.07), 
                        //setting title
                        (int) (width / 8 * 1.15F));
        title.setLayoutParams(p);
        p.gravity = Gravity.CENTER;
        title.setBackgroundResource(R.drawable.bg_header_menu1x);
        
        
        // The message box is 776 by 388 at a width of 1080.
        p = new LinearLayout.LayoutParams((int) (width * 10 / 16*1.15F), (int)(width/1.6*1.15F/2));
        p.gravity = Gravity.CENTER;
        text.setLayoutParams(p);
        
        Button btnok = (Button) dialog.findViewById(R.id.error_close);
        
        // The button label comes from the dialog_ok id, and clicking the button cancels the
        // dialog.
        btnok.setText(dialog_ok);
        btnok.setTypeface(mProvider.getCommonHandler().getDialogFont());
        btnok.setGravity(Gravity.CENTER);
        btnok.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
        p = DialogSettings.setOneDialogParams(metrics);
        btnok.setLayoutParams(p);
        
        final ObbevelActivity mActivity = (ObbevelActivity) mProvider.getCommonHandler();
        mActivity.animateButton(btnok);
        // Unlike the about dialog, the returned size is used without scaling. It is read after
        // animateButton has run.
        btnok.setTextSize(mActivity.getButtonTextSize(btnok));
        
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        showDialogWithoutNovigation(dialog);
    }
    
    
}
