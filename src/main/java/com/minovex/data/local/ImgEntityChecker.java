/*
 * A singleton that only forwards to LocalImageRegistry, so isLocal is true just for ids that are
 * folder names under the bundled asset folder; a null id gives false.
 */
package com.minovex.data.local;

/**
 * Tells the picture loader where a picture comes from: a bundled picture (LocalImageRegistry) is
 * read from the assets, any other from the server.
 */
public class ImgEntityChecker {

    private static final ImgEntityChecker INSTANCE = new ImgEntityChecker();

    public static ImgEntityChecker getInstance() {
        return INSTANCE;
    }

    public boolean isLocal(String id) {
        return LocalImageRegistry.getInstance().contains(id);
    }
}
