/*
 * Looks up the country on every call, with no caching. It asks TelephonyManager for the SIM
 * country, then the network country, skipping empty answers. It falls back to the default locale
 * when there is no context, no telephony service or no answer. Lower-casing uses Locale.US, so the
 * result does not vary with the device language.
 */
package com.minovex.business;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minovex.library.base.AppContextHolder;

import java.util.Locale;

/**
 * The user's country as an ISO 3166 code in lower case: the SIM's country, else the network's,
 * else the device locale's (possibly empty).
 */
public final class CountryInfo {

    private CountryInfo() {
    }

    public static String getCountry() {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String sim = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(sim)) {
                    return sim.toLowerCase(Locale.US);
                }
                String network = tm.getNetworkCountryIso();
                if (!TextUtils.isEmpty(network)) {
                    return network.toLowerCase(Locale.US);
                }
            }
        }
        return Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }
}
