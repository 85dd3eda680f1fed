// Stand-in for the MoPub mediation adapter of GooglePlayServices (com.mopub.mobileads.GooglePlayServicesAdapterConfiguration),
// which is not on the build path here. Only its class name is used, to name the network in MoPub's
// init configuration; the stand-in MoPub SDK mediates nothing.
package com.mopub.mobileads;

public class GooglePlayServicesAdapterConfiguration {
}
