/*
 * Robolectric shadow for PdfRenderer. The constructor reads the whole file descriptor into memory
 * and loads it with PDFBox. Page count and close are answered by the loaded document. openPage
 * builds a real PdfRenderer.Page through reflection, which gives the page shadow an object to draw
 * with.
 */
package com.minovex.shadows;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Host stand-in for the device's PDF renderer, which Robolectric does not implement: PDFBox reads
 * the document, {@link ShadowPdfRendererPage} draws a page's filled and stroked paths.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    /**
     * The PdfRenderer this shadow answers for. openPage passes it to the Page constructor as the
     * page's enclosing renderer.
     */
    @RealObject
    private PdfRenderer realObject;
    /**
     * Package-private, so other code in this package, such as ShadowPdfRendererPage, can read the
     * loaded document.
     */
    PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        InputStream in = new FileInputStream(input.getFileDescriptor());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KiB chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // Parsing from a byte array means the descriptor's position plays no further part once the
        // constructor returns.
        document = Loader.loadPDF(bytes.toByteArray());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The Page constructor is not public, so it is called through reflection. The index is
        // passed on unchecked.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realObject), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        // An IOException from closing the document is swallowed, so close never throws.
        try {
            document.close();
        } catch (IOException ignored) {
        }
    }
}
