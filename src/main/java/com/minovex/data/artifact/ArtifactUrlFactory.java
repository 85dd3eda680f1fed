/*
 * Holds one ArtifactUrlProvider, created when the class loads, and returns that same instance to
 * every caller.
 */
package com.minovex.data.artifact;

/**
 * Hands out the app's one ArtifactUrlProvider.
 */
public final class ArtifactUrlFactory {

    private static final ArtifactUrlProvider PROVIDER = new ArtifactUrlProvider();

    private ArtifactUrlFactory() {
    }

    public static ArtifactUrlProvider getInstance() {
        return PROVIDER;
    }
}
