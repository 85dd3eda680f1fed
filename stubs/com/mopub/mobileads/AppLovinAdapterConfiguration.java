// Stand-in for the MoPub mediation adapter of AppLovin (com.mopub.mobileads.AppLovinAdapterConfiguration),
// which is not on the build path here. Only its class name is used, to name the network in MoPub's
// init configuration; the stand-in MoPub SDK mediates nothing.
package com.mopub.mobileads;

public class AppLovinAdapterConfiguration {
}
