package com.minovex.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Host stand-in for a page of the device's PDF renderer: its size in points, and render, which
 * draws each filled path in its fill colour and each stroked path in its stroke colour through the
 * transform given (page points, y down, to bitmap pixels; page stretched to the bitmap when null).
 */
@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {

    private PDPage page;
    private int index;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        ShadowPdfRenderer shadow = Shadow.extract(renderer);
        this.page = shadow.document.getPage(index);
        this.index = index;
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return Math.round(page.getMediaBox().getWidth());
    }

    @Implementation
    protected int getHeight() {
        return Math.round(page.getMediaBox().getHeight());
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
        Canvas canvas = new Canvas(destination);
        if (destClip != null) {
            canvas.clipRect(destClip);
        }
        if (transform != null) {
            canvas.concat(transform);
        } else {
            canvas.scale(destination.getWidth() / (float) getWidth(), destination.getHeight() / (float) getHeight());
        }
        new PathPainter(canvas).processPage(page);
    }

    @Implementation
    protected void close() {
    }

    /** Replays the page's paths on the canvas, page y flipped to point down. */
    private class PathPainter extends PDFGraphicsStreamEngine {
        private final Canvas canvas;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float top = page.getMediaBox().getUpperRightY();
        private Path path = new Path();
        private final Point2D.Float current = new Point2D.Float();

        PathPainter(Canvas canvas) {
            super(page);
            this.canvas = canvas;
        }

        private void draw(PDColor color, Paint.Style style) throws IOException {
            paint.setColor(0xFF000000 | color.toRGB());
            paint.setStyle(style);
            paint.setStrokeWidth(getGraphicsState().getLineWidth());
            canvas.drawPath(path, paint);
        }

        @Override
        public void fillPath(int windingRule) throws IOException {
            draw(getGraphicsState().getNonStrokingColor(), Paint.Style.FILL);
            path = new Path();
        }

        @Override
        public void strokePath() throws IOException {
            draw(getGraphicsState().getStrokingColor(), Paint.Style.STROKE);
            path = new Path();
        }

        @Override
        public void fillAndStrokePath(int windingRule) throws IOException {
            draw(getGraphicsState().getNonStrokingColor(), Paint.Style.FILL);
            strokePath();
        }

        @Override
        public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) {
            moveTo((float) p0.getX(), (float) p0.getY());
            lineTo((float) p1.getX(), (float) p1.getY());
            lineTo((float) p2.getX(), (float) p2.getY());
            lineTo((float) p3.getX(), (float) p3.getY());
            closePath();
        }

        @Override
        public void moveTo(float x, float y) {
            path.moveTo(x, top - y);
            current.setLocation(x, y);
        }

        @Override
        public void lineTo(float x, float y) {
            path.lineTo(x, top - y);
            current.setLocation(x, y);
        }

        @Override
        public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            path.cubicTo(x1, top - y1, x2, top - y2, x3, top - y3);
            current.setLocation(x3, y3);
        }

        @Override
        public Point2D getCurrentPoint() {
            return current;
        }

        @Override
        public void closePath() {
            path.close();
        }

        @Override
        public void endPath() {
            path = new Path();
        }

        @Override
        public void clip(int windingRule) {
        }

        @Override
        public void drawImage(PDImage pdImage) {
        }

        @Override
        public void shadingFill(COSName shadingName) {
        }
    }
}
