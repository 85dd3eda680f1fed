// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): builds the view of a native ad from its
// ViewBinder layout. The stand-in SDK loads no ad to fill it with.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {
    private final Context context;

    /**
     * Ignores start and interval; MoPub requires start ≥ 0 and interval ≥ 2.
     */
    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    /**
     * convertView when given, else a new view of the binder's layout.
     */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        if (convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }
}
