package com.minovex.color.fill.machine.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.minovex.color.fill.pdf.render.PdfDecoder;
import com.minovex.color.fill.view.gestures.decoder.BitmapDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture file for the fill view. A PDF is drawn through PdfDecoder at widthRatio times
 * its page size. Another file may carry a header before the image data (skipped up to the
 * PNG/JPEG/WebP signature). widthRatio scales the decoded picture (1 keeps its size); type 1
 * decodes as RGB_565 (no alpha), anything else as ARGB_8888.
 */
public class FileBitmapDecoder implements BitmapDecoder {

    private final int type;
    private final File file;
    private final float widthRatio;

    public FileBitmapDecoder(int type, File file, float widthRatio) {
        this.type = type;
        this.file = file;
        this.widthRatio = widthRatio;
    }

    @Override
    public Bitmap decode(Context context, String path) throws Exception {
        File source = file != null ? file : new File(path);
        if (PdfDecoder.isPdf(source)) {
            PdfDecoder pdf = new PdfDecoder(source, widthRatio > 0 ? widthRatio : 1f);
            try {
                Point size = pdf.loadSize(context, null);
                Bitmap bitmap = size == null ? null : pdf.decode(size.x, size.y);
                if (bitmap == null) {
                    throw new IOException("cannot render " + source);
                }
                return bitmap;
            } finally {
                pdf.close();
            }
        }
        byte[] data = readAll(source);
        int offset = findImageStart(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = type == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        options.inMutable = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, data.length - offset, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        if (widthRatio > 0 && Math.abs(widthRatio - 1f) > 0.001f) {
            int w = Math.max(1, Math.round(bitmap.getWidth() * widthRatio));
            int h = Math.max(1, Math.round(bitmap.getHeight() * widthRatio));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        }
    }

    static int findImageStart(byte[] data) {
        for (int i = 0; i + 3 < data.length; i++) {
            int b0 = data[i] & 0xFF;
            if ((b0 == 0x89 && data[i + 1] == 'P' && data[i + 2] == 'N' && data[i + 3] == 'G')
                    || (b0 == 0xFF && (data[i + 1] & 0xFF) == 0xD8 && (data[i + 2] & 0xFF) == 0xFF)
                    || (b0 == 'R' && data[i + 1] == 'I' && data[i + 2] == 'F' && data[i + 3] == 'F')) {
                return i;
            }
        }
        return 0;
    }
}
