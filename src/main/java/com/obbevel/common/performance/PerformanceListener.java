/*
 * Receives the milestone counts, ad impressions and deep links that PerfTracker reports.
 */
package com.obbevel.common.performance;

public interface PerformanceListener {
    void adImpression(String adFormat, String network, String adUnitName, double revenue);
    void clicksPerformed(int clicks);
    void daysPerformed(int days);
    void levelsPerformed(int levels);
    void deepLinkPerformed(String deepLink);
}
