// Stand-in for the page view holder of the customised com.youth.banner library (not served on
// Maven Central; the app uses it under this obfuscated name): a() is the page's root view.
package com.youth.banner.loader;

import android.view.View;

public abstract class a_2 {
    public abstract View a();
}
