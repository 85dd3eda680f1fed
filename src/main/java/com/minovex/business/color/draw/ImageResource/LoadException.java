/*
 * Checked exception carrying only a message about a picture whose resources failed to load.
 */
package com.minovex.business.color.draw.ImageResource;

/**
 * A picture's resources could not be loaded for colouring; reported with the picture id and the
 * error the loader broadcast.
 */
public class LoadException extends Exception {

    public LoadException(String message) {
        super(message);
    }
}
