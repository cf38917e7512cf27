/*
 * Builds and shows the global score dialog in two forms: a single ScoreListView (showScoreDialog)
 * or a TabHost with classic, total and optional duels lists (showScoreTotalTabDialog). Both size
 * every view from the screen width in pixels, optionally move the ad handler's banners above the
 * list, wire a close button and touch-outside cancel, and show the dialog only after
 * ObbevelActivity.isOnline reports true. The tabbed form first stores the common handler and a
 * SavesHandler in static fields, because setTabsContent and addListView read them. showScoreDialog
 * keeps its own local copies and leaves those fields unchanged.
 */
package com.obbevel.common.score;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.common.ui.AutoResizeTextViewNew;

/**
 * Class for showing score dialog in tabs
 *
 */
public class ScoreDialog {

    /**
     * Assigned only by showScoreTotalTabDialog and read by addListView, so they stay null until
     * that method has run once.
     */
    static ICommonHandler gameHandler;
    static SavesHandler saves;

    /**
     * Create listview for given tab type
     *
     * @param game     - game name
     * @param tab      - tab name
     * @param levelDesc - level desc
     * @return listview
     */
    private static ScoreListView addListView(String game, String tab, String levelDesc) {
        // The tab tag becomes the list's tab argument and the device id comes from the static
        // saves, so this needs showScoreTotalTabDialog to have set both fields.
        final ScoreListView slv = new ScoreListView(gameHandler.getContext(), game, tab, saves.getDeviceId(), levelDesc);
        // Returning false means the listener does not consume the event, so the list still scrolls
        // and handles clicks on its own.
        slv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // Disallow ScrollView to intercept touch events.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // After 1100 ms the list scrolls to the index its adapter reports for the user; the index
        // is read only then, not at construction, and an index of 0 causes no scroll.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = slv.getAdapter().getPositionOfUser();
                if (position != 0) {
                    slv.smoothScrollToPosition(position);
                }

            }
        }, 1100L);
        return slv;
    }

    /**
     * Add listview to  tab
     * @param host host
     * @param tag tab tag
     * @param label tab indicator label
     * @param contentId tab content view id
     * @param layoutId id of the layout the listview is added to
     * @param game game name
     * @param levelDesc level desc
     * @param llp layout params
     */
    private static void setTabsContent(TabHost host, String tag, String label, int contentId, int layoutId, String game,
                                       String levelDesc, android.widget.LinearLayout.LayoutParams llp) {
        TabHost.TabSpec spec1;

        // The tab's page is the existing view contentId, while the list goes into the separate
        // container layoutId, looked up inside the host and added with the shared params llp.
        spec1 = host.newTabSpec(tag);
        spec1.setIndicator(label);
        spec1.setContent(contentId);
        host.addTab(spec1);
        final ScoreListView slv = addListView(game, tag, levelDesc);
        ((LinearLayout)host.findViewById(layoutId)).addView(slv, llp);
    }

    /**
     * Show new score dialog
     *
     * @param showBanners - show banners above the dialog
     */
    public static void showScoreDialog(boolean showBanners) {
        // Without a game name nothing is built or shown.
        final String game = DataProvider.getInstance().getGameName();
        if(game == null)return;
        DataProvider dp = DataProvider.getInstance();
        final ICommonHandler commonHandler = dp.getCommonHandler();
        // The context must be an Activity, and a ObbevelActivity for animateButton and isFinishing,
        // or the casts below throw ClassCastException.
        final Dialog dialog = new Dialog(commonHandler.getContext());
        // Local SavesHandler that shadows the static field; the static saves and gameHandler are
        // not touched, so this path never prepares them for addListView.
        final SavesHandler saves = new SavesHandler(commonHandler.getContext(),game);
        // The list's tab is the saved score tab and its description is the level_desc string,
        // whereas the tabbed form takes levelDesc as a parameter.
        final ScoreListView slv = new ScoreListView(commonHandler.getContext(), game, saves.getScoreTab(), saves.getDeviceId(),
                commonHandler.getContext().getResources().getString(R.string.level_desc));
        
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity)commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Every size below comes from this pixel width and the 1.15 factor in small.
        int width = dm.widthPixels;
        float small  = 1.15f;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.scores);
        //header
        final LinearLayout header = (LinearLayout)  dialog.findViewById(R.id.header);
        // With width 1080, 11*1080/14 is integer division giving 848, so the header is (int)(1.07
        // * 848) = 907 wide and (int)(135 * 1.15) = 155 tall.
        android.widget.LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)(1.07 * (11*width/14)),(int)(width/8 * small));
        llp.gravity = Gravity.CENTER;
        header.setLayoutParams(llp);
        final AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog.findViewById(R.id.title);
        title.setTextSize(200);
        title.setTypeface(dp.getCommonHandler().getDialogFont());
        title.setText(R.string.menu_global_scores);
        title.setShadowLayer(0, 0, 0, 0);
        //left, top, right, bottom
        title.setPadding(width/15,width/108,width/15,width/40);
        title.setGravity(Gravity.CENTER);
        //listview
        final LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams((int)(11*width/14 * small),5*width/4);

        LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
        // Banners are skipped when the build-wide flag is set or ads were removed; the banner
        // branch also needs a non-empty banner list and showBanners.
        boolean noLinks = ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved();
        if(commonHandler.getAdHandler().getBanners() != null && commonHandler.getAdHandler().getBanners().size() > 0 &&  showBanners && !noLinks )
        { //if with banners - change layout size and margin for banners

            // The backdrop is pushed down by one slot per banner: (int)(1080 * 8.8 / 54 * 1.15) =
            // 202 pixels each, so two banners give 404.
            llp1.setMargins(0, (int)(width * 8.8 / 54.0 * small) *  commonHandler.getAdHandler().getBanners().size(), 0, 0);
            // In the banner layout a click on the scroll_linear container cancels the dialog.
            scrollLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            // With banners the window is as tall as its parent, instead of the fixed height used
            // in the other branch.
            dialog.getWindow().setLayout((int)(11*width/14 * small), ViewGroup.LayoutParams.MATCH_PARENT);
            // Each banner gets the list's width and (int)(1080 * 8.8 / 36 * 1.15) = 303 pixels of
            // height.
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int)(11*width/14 * small), (int)(width * 8.8 / 36.0 * small));
            for (int i = 0; i < commonHandler.getAdHandler().getBanners().size(); i++)
            {
                // A view can have only one parent, so a banner still attached elsewhere is
                // detached first; otherwise addView would throw IllegalStateException.
                if(commonHandler.getAdHandler().getBanners().get(i) != null && commonHandler.getAdHandler().getBanners().get(i).getParent() != null)
                {
                    ((ViewGroup) commonHandler.getAdHandler().getBanners().get(i).getParent()).removeView(commonHandler.getAdHandler().getBanners().get(i));
                }
                scrollLinear.addView(commonHandler.getAdHandler().getBanners().get(i), lparams);
            }
        }
        else
        {
            // Without banners the window has a fixed height of 35*width/27, 1400 pixels at width
            // 1080.
            dialog.getWindow().setLayout((int)(11*width/14 * small), 35*width/27);
        }


        llp1.gravity = Gravity.CENTER;
        // Applies llp1, including any banner margin set above, to the backdrop that later receives
        // the list.
        dialog.getWindow().findViewById(R.id.highscore_back).setLayoutParams(llp1);
        //ic_header_title size
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(20*width/27, (int)(width/8 * small));
        llp2.gravity = Gravity.LEFT;
        title.setLayoutParams(llp2);
        //text to scrollview
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int)((11*width/14) * 1.05), width);
        p.topMargin = width/36;
        p.gravity = Gravity.CENTER;



        //close dialog button
        ImageView x = (ImageView) dialog.findViewById(R.id.exit);
        x.setContentDescription( commonHandler.getContext().getString(R.string.dialog_close));
        // The close icon is a width/18 square, 60 pixels at width 1080, and dismisses the dialog
        // when clicked.
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(width/18, width/18);
        llp3.gravity = Gravity.CENTER;
        x.setLayoutParams(llp3);
        x.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((ObbevelActivity) commonHandler.getContext()).animateButton(x);
        // Same touch handling and delayed scroll as addListView, repeated here for the single
        // list, which addListView does not build.
        slv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // Disallow ScrollView to intercept touch events.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = slv.getAdapter().getPositionOfUser();
                if (position != 0) {
                    slv.smoothScrollToPosition(position);
                }

            }
        }, 1100L);
        ((LinearLayout) dialog.getWindow().findViewById(R.id.highscore_back)).addView(slv,p);
        // Back key and touches outside the window both cancel the dialog.
        dialog.setCancelable (true);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is fully built before the online check. If the activity is finishing when the
        // answer comes, nothing is shown; if offline, only the no-internet dialog appears and this
        // one is never shown.
        ObbevelActivity.isOnline(online -> {
            if(((ObbevelActivity)commonHandler.getContext()).isFinishing())return;
            if(online)
                DialogsHandler.showDialogWithoutNovigation(dialog);
            else
            {

                DialogsHandler.showNoInternetDialog();
            }
        });

    }


    /**
     * Show tabbed score dialog
     * @param enableDuels duels tab enabled
     * @param showBanners show banners above the dialog
     * @param levelDesc level desc
     */
    public static void showScoreTotalTabDialog (boolean enableDuels, boolean showBanners, String levelDesc) {
        // Returns before touching the static fields when no game name is set, so they keep any
        // values from an earlier call.
        final String game = DataProvider.getInstance().getGameName();
        if(game == null)return;
        DataProvider dp = DataProvider.getInstance();
        // These assignments must come before setTabsContent below, because addListView reads
        // gameHandler for the context and saves for the device id.
        gameHandler = dp.getCommonHandler();
        saves = new SavesHandler(gameHandler.getContext(),game);
        
        final Dialog dialog = new Dialog(gameHandler.getContext());
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity)gameHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        float small  = 1.15f;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.scores_with_tabs);
        //header
        final LinearLayout header = (LinearLayout)  dialog.findViewById(R.id.header);

        android.widget.LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)(1.07 * (11*width/14)),(int)(width/8 * small));
        llp.gravity = Gravity.CENTER;
        header.setLayoutParams(llp);
        final AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog.findViewById(R.id.title);
        title.setTextSize(200);
        title.setShadowLayer(0, 0, 0, 0);
        title.setTypeface(dp.getCommonHandler().getDialogFont());
        title.setText(R.string.menu_global_scores);
        //left, top, right, bottom
        title.setPadding(width/15,width/108,width/15,width/40);
        title.setGravity(Gravity.CENTER);
        //listview
        android.widget.LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams((int)(11*width/14 * small),5*width/4);

        LinearLayout scrollLinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
        boolean noLinks = ObbevelCBAndTrackActivity.NO_AD_NO_LINKS || saves.isAdRemoved();
        // Same banner rule as showScoreDialog: the flag, removed ads, an empty banner list or
        // showBanners false all lead to the fixed-height layout.
        if(gameHandler.getAdHandler().getBanners() != null && gameHandler.getAdHandler().getBanners().size() > 0 &&  showBanners && !noLinks ) { //if with banners - change layout size and margin for banners

            // One 202-pixel slot per banner at width 1080, as in the single-list form.
            llp1.setMargins(0, (int)(width * 8.8 / 54.0 * small) *  gameHandler.getAdHandler().getBanners().size(), 0, 0);
            scrollLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            dialog.getWindow().setLayout((int)(11*width/14 * small), ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams((int)(11*width/14 * small), (int)(width * 8.8 / 36.0 * small));
            for (int i = 0; i < gameHandler.getAdHandler().getBanners().size(); i++)
            {
                // Detaches each banner from any previous parent before it is added to
                // scroll_linear.
                if(gameHandler.getAdHandler().getBanners().get(i).getParent() != null)
                {
                    ((ViewGroup) gameHandler.getAdHandler().getBanners().get(i).getParent()).removeView(gameHandler.getAdHandler().getBanners().get(i));
                }
                scrollLinear.addView(gameHandler.getAdHandler().getBanners().get(i), lparams);
            }
        }

        else {
            dialog.getWindow().setLayout((int)(11*width/14 * small), 35*width/27);
        }

        llp1.gravity = Gravity.CENTER;
        dialog.getWindow().findViewById(R.id.highscore_back).setLayoutParams(llp1);
        //ic_header_title size
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(20*width/27, (int)(width/8 * small));
        llp2.gravity = Gravity.LEFT;
        title.setLayoutParams(llp2);
        title.setBackgroundResource(R.drawable.bg_header_menu1x);
        //text to scrollview
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int)((11*width/14) * 1.05), 5*width/6);
        p.topMargin = width/108;
        p.gravity = Gravity.CENTER;


        //close dialog button
        ImageView x = (ImageView) dialog.findViewById(R.id.exit);
        x.setContentDescription( gameHandler.getContext().getString(R.string.dialog_close));
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(width/18, width/18);
        llp3.gravity = Gravity.CENTER;
        x.setLayoutParams(llp3);
        x.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((ObbevelActivity) gameHandler.getContext()).animateButton(x);
        //tabs
        TabHost tabElement = (TabHost) dialog.findViewById(R.id.tabhost);

        // setup() must run before addTab on a TabHost obtained through findViewById; without it,
        // adding tabs fails.
        tabElement.setup();

        // Tags fix the tab order: classic is index 0, total 1 and duels 2. Classic uses the
        // caller's levelDesc, while total and duels use their own description strings.
        setTabsContent(tabElement, "classic", gameHandler.getContext().getResources().getString(R.string.top_ten), R.id.ScrollView01, R.id.line1, game, levelDesc, p);
        setTabsContent(tabElement, "total", gameHandler.getContext().getResources().getString(R.string.total_tab), R.id.ScrollView02, R.id.line2, game,
                gameHandler.getContext().getResources().getString(R.string.total_desc), p);
        if(enableDuels)
            setTabsContent(tabElement, "duels", gameHandler.getContext().getResources().getString(R.string.duel_tab), R.id.ScrollView03, R.id.line3, game,
                    gameHandler.getContext().getResources().getString(R.string.duel_desc), p);

        //design tabs - colour the tab titles after adding the tabs
        TabWidget widget = tabElement.getTabWidget();
        widget.setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);

        // Only index 0 with a saved tab of classic, or index 1 with total, gets a black title; a
        // null or duels saved tab leaves every title grey.
        for(int i = 0; i < widget.getChildCount(); i++) {
            TextView tv  = (TextView) widget.getChildAt(i).findViewById(android.R.id.title);
            if(tv != null){
                if("classic".equals(saves.getScoreTab()) && i == 0)
                    tv.setTextColor(Color.BLACK);
                else if("total".equals(saves.getScoreTab()) && i == 1)
                    tv.setTextColor(Color.BLACK);
                else
                    tv.setTextColor(Color.GRAY);
            }

        }
        // TabHost size: 890 by 10*width/9, which is 1200 at width 1080.
        LinearLayout.LayoutParams llp6 = new LinearLayout.LayoutParams((int)((11*width/14) * 1.05),10*width/9);
        llp6.gravity = Gravity.CENTER;

        tabElement.setLayoutParams(llp6);
        tabElement.setOnTabChangedListener (new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // recolour tab titles for the current tab
                for(int i = 0; i < tabElement.getTabWidget().getChildCount(); i++) {
                    TextView tv  = (TextView) tabElement.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    if(tv != null){
                        if("classic".equals(tabId) && i == 0)
                            tv.setTextColor(Color.BLACK);
                        else if("total".equals(tabId) && i == 1)
                            tv.setTextColor(Color.BLACK);
                        else
                            tv.setTextColor(Color.GRAY);
                    }

                }
            }
        });

        // A null or classic saved tab selects index 0 and total selects 1; any other value leaves
        // the current tab unchanged here.
        if (saves.getScoreTab() == null || "classic".equals(saves.getScoreTab()))
            tabElement.setCurrentTab (0);
        else if("total".equals(saves.getScoreTab()))
            tabElement.setCurrentTab (1);
        // With duels enabled the same choice is repeated and any other saved value selects index
        // 2. For example, a saved duels gives tab 2 here, but with duels disabled it leaves the
        // host on its current tab.
        if(enableDuels)
        {
            if (saves.getScoreTab() == null || "classic".equals(saves.getScoreTab()))
                tabElement.setCurrentTab (0);
            else if("total".equals(saves.getScoreTab()))
                tabElement.setCurrentTab (1);
            else
                tabElement.setCurrentTab (2);
        }
        // Back key and touches outside the window both cancel, as in the single-list dialog.
        dialog.setCancelable (true);
        dialog.setCanceledOnTouchOutside(true);

        // Once the online check answers, the dialog is shown if online; otherwise the no-internet
        // dialog appears instead. If the activity is finishing by then, nothing is shown.
        ObbevelActivity.isOnline(online -> {
            if(((ObbevelActivity)gameHandler.getContext()).isFinishing())return;
            if(online)
                DialogsHandler.showDialogWithoutNovigation(dialog);
            else
            {
                DialogsHandler.showNoInternetDialog();
            }
        });
    }
}
