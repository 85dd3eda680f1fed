/*
 * Stand-in for android-gif-drawable's GifDrawable. The library decodes GIFs with a native library
 * built for Android devices, which can't load on the JVM that Robolectric runs on, so this
 * replacement shows the picture's first frame (decoded by BitmapFactory) and keeps the
 * running/recycled state the callers ask about. Only the members the app calls are here.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {

    private boolean running;
    private boolean recycled;

    public GifDrawable(Resources res, int id) throws IOException {
        this(res, BitmapFactory.decodeResource(res, id));
    }

    public GifDrawable(File file) throws IOException {
        this(null, BitmapFactory.decodeFile(file.getPath()));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        this(null, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    private GifDrawable(Resources res, Bitmap firstFrame) throws IOException {
        super(res, checked(firstFrame));
    }

    /**
     * Any format BitmapFactory decodes passes here, PNG or JPEG included, whereas the library
     * throws GifIOException for data that is not a GIF.
     */
    private static Bitmap checked(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("not a decodable image");
        }
        return bitmap;
    }

    @Override
    public void start() {
        running = !recycled;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Goes back to the first frame: the only one this stand-in shows. */
    public void reset() {
    }

    public void recycle() {
        running = false;
        recycled = true;
        getBitmap().recycle();
    }

    public boolean isRecycled() {
        return recycled;
    }
}
