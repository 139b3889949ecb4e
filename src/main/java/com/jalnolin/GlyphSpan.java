/*
 * Replaces text with a glyph from a GlyphRasterizer, scaled to the paint's line height. getSize
 * reads the paint's font metrics and divides the ascent-to-descent span by the rasterizer's height
 * to get a scale. It stores the scaled width and height and copies the metrics into the caller's
 * object, so the line keeps its normal height. Drawing is left to subclasses.
 */
package com.jalnolin;

import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public abstract class GlyphSpan extends ReplacementSpan {
    public final Paint.FontMetricsInt fontMetrics;
    public short glyphHeight;
    public short glyphWidth;
    public final GlyphRasterizer rasterizer;
    public float scale;

    public GlyphSpan(final GlyphRasterizer rasterizer) {
        this.fontMetrics = new Paint.FontMetricsInt();
        // Stays -1 until the first getSize call, so getWidth returns -1 before any measuring.
        this.glyphWidth = -1;
        this.glyphHeight = -1;
        this.scale = 1.0f;
        ArgumentChecks.requireNonNull(rasterizer, "rasterizer cannot be null");
        this.rasterizer = rasterizer;
    }

    public final GlyphRasterizer getRasterizer() {
        return this.rasterizer;
    }

    public final int getWidth() {
        return this.glyphWidth;
    }

    public int getSize(final Paint paint, final CharSequence charSequence, final int n, final int n2, final Paint.FontMetricsInt fontMetricsInt) {
        paint.getFontMetricsInt(this.fontMetrics);
        // Scale the glyph so its height matches the line height of the paint.
        this.scale = Math.abs(this.fontMetrics.descent - this.fontMetrics.ascent) * 1.0f / this.rasterizer.getHeight();
        // Example: ascent -28 and descent 8 span 36; with a rasterizer 72 high and 64 wide, scale
        // is 0.5, height 36 and width 32, with any fraction truncated by the short cast.
        this.glyphHeight = (short)(int)(this.rasterizer.getHeight() * this.scale);
        this.glyphWidth = (short)(int)(this.rasterizer.getWidth() * this.scale);
        // Android may pass null here when it needs only the width, so the metrics are copied only
        // when an object is given.
        if (fontMetricsInt != null) {
            fontMetricsInt.ascent = this.fontMetrics.ascent;
            fontMetricsInt.descent = this.fontMetrics.descent;
            fontMetricsInt.top = this.fontMetrics.top;
            fontMetricsInt.bottom = this.fontMetrics.bottom;
        }
        return this.glyphWidth;
    }
}
