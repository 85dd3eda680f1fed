/*
 * Outcomes that RateUsDialog reports, one for each way it closes.
 */
package com.minovex.business.rateus;

public interface RateUsListener {
    void onRatePressed();
    void onResult(int rating);
    void onLaterPressed();
    void onClosePressed();
}
