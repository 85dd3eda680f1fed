// Stand-in for the click listener of the customised com.youth.banner library (not served on
// Maven Central; the app uses it under this obfuscated name): told which page was tapped, with
// the page's view holder.
package com.youth.banner.a;

public interface a_2<VH> {
    void a(VH holder, int position);
}
