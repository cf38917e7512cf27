/*
 * Keeps one process-wide tracker that counts ad clicks, finished levels and distinct visit days in
 * SavesHandler storage, and reports milestone counts. Each counting register method reads its
 * counter, adds one, writes it back and, when the new value equals a fixed milestone, passes it to
 * a notify method. Every notify method sends an event through EventTracker and then calls the
 * matching PerformanceListener method. Ad impressions and deep links are forwarded on every call
 * without counting. initInstance must run before getInstance.
 */
package com.obbevel.common.performance;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;

import java.util.Calendar;
import java.util.Date;

public class PerfTracker {
    /**
     * Set once by initInstance and null until then, which is what makes getInstance throw.
     */
    static PerfTracker INSTANCE;
    SavesHandler saves;
    PerformanceListener listener;
    /**
     * Key of the stored click count; levels use their own key, and retention also stores one flag
     * per day under this base plus a suffix.
     */
    private static final String CLICKS_SAVE = "clicks_perf";
    private static final String LEVELS_SAVE = "levels_perf";
    private static final String RETENTION_SAVE = "retention_perf";


    private PerfTracker(SavesHandler saves, PerformanceListener listener) {
        this.saves = saves;
        this.listener = listener;
    }

    /**
     * Call initInstance(...) before this.
     *
     * @return instance of PerfTracker. Call initInstance(...) before this.
     */
    public static PerfTracker getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("PerfTracker not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    /**
     * Only the first call creates the tracker; later calls are ignored, so their saves and
     * listener never replace the first ones.
     */
    public static void initInstance(SavesHandler saves, PerformanceListener listener) {
        if (INSTANCE == null) {
            INSTANCE = new PerfTracker(saves, listener);
        }
    }

    private void notifyAdImpression(String adFormat, String network, String adUnitName, String country, double revenue) {
        // Revenue is sent in hundredths and truncated by the int cast: 0.0157 becomes 1.57 and
        // then 1, and anything under 0.01 becomes 0.
        EventTracker.getInstance().trackEvent("AdRevenue", adFormat, country, (int) (revenue * 100d));
        listener.adImpression(adFormat, network, adUnitName, revenue);
    }

    private void notifyClicks(int clicks) {
        EventTracker.getInstance().trackEvent("Perfomance", "Ads", "" + clicks, 0);
        listener.clicksPerformed(clicks);
    }

    private void notifyDays(int days) {
        EventTracker.getInstance().trackEvent("Perfomance", "Days", "" + days, 0);
        listener.daysPerformed(days);
    }

    private void notifyDeepLink(String link, String source) {
        EventTracker.getInstance().trackEvent("DeepLink", link, source, 0);
        listener.deepLinkPerformed(link);
    }

    private void notifyLevels(int levels) {
        EventTracker.getInstance().trackEvent("Perfomance", "Levels", "" + levels, 0);
        listener.levelsPerformed(levels);
    }

    public void registerAdImpression(String adFormat, String network, String adUnitName, String country, double revenue) {
        notifyAdImpression(adFormat, network, adUnitName, country, revenue);
    }

    public void registerClick() {
        // The new count is stored before milestones are checked, and it only grows, so each
        // milestone is reported once.
        int clicks = saves.getIntParam(CLICKS_SAVE, 0) + 1;
        saves.setIntParam(CLICKS_SAVE, clicks);
        // Milestones are the 1st, 3rd and 10th click; the 4th or 11th click is stored but sends
        // nothing.
        if (clicks == 1) {
            notifyClicks(clicks);
        }
        if (clicks == 3) {
            notifyClicks(clicks);
        }
        if (clicks == 10) {
            notifyClicks(clicks);
        }
    }

    public void registerDeepLink(String link, String source) {
        notifyDeepLink(link, source);
    }

    public void registerLevelDone() {
        int levels = saves.getIntParam(LEVELS_SAVE, 0) + 1;
        saves.setIntParam(LEVELS_SAVE, levels);
        // Reports at 1, 5, 10, 20, 50, 100 and 200 levels; from 201 on, levels are still counted
        // but never reported.
        if (levels == 1) {
            notifyLevels(levels);
        }
        if (levels == 5) {
            notifyLevels(levels);
        }
        if (levels == 10) {
            notifyLevels(levels);
        }
        if (levels == 20) {
            notifyLevels(levels);
        }
        if (levels == 50) {
            notifyLevels(levels);
        }
        if (levels == 100) {
            notifyLevels(levels);
        }
        if (levels == 200) {
            notifyLevels(levels);
        }
    }

    public void registerVisit() {
        Calendar c = Calendar.getInstance();
        Date today = c.getTime();
        // set changes only the date fields, so both instants keep the current time of day and
        // differ by whole days apart from any clock offset change.
        c.set(2020, 0, 30);
        Date test = c.getTime();
        // Days since the reference date, rounded so a daylight-saving hour does not drop a day
        int days = (int) Math.round((today.getTime() - test.getTime()) / 86400000d);
        // A flag keyed by the day number, such as the base key plus "_15", marks days already
        // counted, so further visits on the same day add nothing.
        boolean daySaved = saves.getBooleanParam(RETENTION_SAVE + "_" + days, false);
        if (!daySaved) {
            int retentions = saves.getIntParam(RETENTION_SAVE, 0) + 1;
            saves.setIntParam(RETENTION_SAVE, retentions);
            saves.setBooleanParam(RETENTION_SAVE + "_" + days, true);
            // The count is of distinct days visited, not consecutive ones, and is reported when it
            // reaches 2, 7 and 20.
            if (retentions == 2) {
                notifyDays(retentions);
            }
            if (retentions == 7) {
                notifyDays(retentions);
            }
            if (retentions == 20) {
                notifyDays(retentions);
            }
        }
    }
}
