/*
 * Reads a text appearance style into mostly final fields, then applies it to a TextPaint as size,
 * colour, shadow, letter spacing and typeface. The typeface is resolved lazily in stages.
 * ensureTypeface builds one from the family name or the typeface index, loadTypeface tries the
 * font resource synchronously, and fetchFont falls back to an asynchronous FontLoader request
 * whose callback replaces the typeface. fontLoaded marks that resolution has finished, whether it
 * succeeded or not, so later calls reuse the cached typeface. updateDrawState also sets colour and
 * shadow, while updateMeasureState applies only typeface, size and spacing.
 */
package com.jalnolin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;

public class TextAppearance {
    public final boolean allCaps;
    public final int fontResId;
    public boolean fontLoaded = false;
    public final String fontFamilyName;
    public Typeface typeface;
    public final ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final ColorStateList textColorHint;
    public final ColorStateList textColorLink;
    public ColorStateList textColor;
    public float textSize;
    public final int textStyle;
    public final int typefaceIndex;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;

    public TextAppearance(Context context, int i) {
        // Unset attributes fall back to defaults: size 0, style 0 (normal), typeface index 1, no
        // caps, and no shadow offset or radius.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(i, StyleableAttrs.textAppearance);
        setTextSize(obtainStyledAttributes.getDimension(StyleableAttrs.textAppearanceTextSize, 0.0F));
        setTextColor(ResourceHelpers.getColorStateList(context, obtainStyledAttributes, StyleableAttrs.textAppearanceTextColor));
        this.textColorHint = ResourceHelpers.getColorStateList(context, obtainStyledAttributes, StyleableAttrs.textAppearanceTextColorHint);
        this.textColorLink = ResourceHelpers.getColorStateList(context, obtainStyledAttributes, StyleableAttrs.textAppearanceTextColorLink);
        this.textStyle = obtainStyledAttributes.getInt(StyleableAttrs.textAppearanceTextStyle, 0);
        // The default index 1 maps to sans-serif in ensureTypeface.
        this.typefaceIndex = obtainStyledAttributes.getInt(StyleableAttrs.textAppearanceTypeface, 1);
        // f is the single attribute index read for both the font resource id and the family name,
        // chosen from the primary and fallback font family attributes.
        int f = ResourceHelpers.getIndexWithValue(obtainStyledAttributes, StyleableAttrs.textAppearanceFontFamily, StyleableAttrs.textAppearanceFallbackFontFamily);
        this.fontResId = obtainStyledAttributes.getResourceId(f, 0);
        this.fontFamilyName = obtainStyledAttributes.getString(f);
        this.allCaps = obtainStyledAttributes.getBoolean(StyleableAttrs.textAppearanceTextAllCaps, false);
        this.shadowColor = ResourceHelpers.getColorStateList(context, obtainStyledAttributes, StyleableAttrs.textAppearanceShadowColor);
        this.shadowDx = obtainStyledAttributes.getFloat(StyleableAttrs.textAppearanceShadowDx, 0.0F);
        this.shadowDy = obtainStyledAttributes.getFloat(StyleableAttrs.textAppearanceShadowDy, 0.0F);
        this.shadowRadius = obtainStyledAttributes.getFloat(StyleableAttrs.textAppearanceShadowRadius, 0.0F);
        obtainStyledAttributes.recycle();
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(i, StyleableAttrs.materialTextAppearance);
        // Presence is tracked apart from the value, so an unset attribute leaves the paint's
        // spacing untouched instead of forcing it to 0.
        this.hasLetterSpacing = obtainStyledAttributes2.hasValue(StyleableAttrs.materialTextAppearanceLetterSpacing);
        this.letterSpacing = obtainStyledAttributes2.getFloat(StyleableAttrs.materialTextAppearanceLetterSpacing, 0.0F);
        obtainStyledAttributes2.recycle();
    }

    public final void ensureTypeface() {
        // First choice is the named family, created with the text style.
        if (this.typeface == null) {
            String str = this.fontFamilyName;
            if (str != null) {
                this.typeface = Typeface.create(str, this.textStyle);
            }
        }
        if (this.typeface == null) {
            int i = this.typefaceIndex;
            // Index 1 gives sans-serif, 2 serif, 3 monospace and anything else the default; for
            // example, index 2 with textStyle 1 yields a bold serif.
            Typeface typeface = i != 1 ? i != 2 ? i != 3 ? Typeface.DEFAULT : Typeface.MONOSPACE : Typeface.SERIF : Typeface.SANS_SERIF;
            this.typeface = typeface;
            this.typeface = Typeface.create(typeface, this.textStyle);
        }
    }

    public Typeface getTypeface() {
        ensureTypeface();
        return this.typeface;
    }

    public Typeface loadTypeface(Context context) {
        // Once fontLoaded is set, the cached typeface is returned without touching resources
        // again.
        if (this.fontLoaded) {
            return this.typeface;
        }
        // A restricted context skips resource loading and goes straight to the fallback in
        // ensureTypeface.
        if (!context.isRestricted()) {
            try {
                Typeface font = FontLoader.loadFont(context, this.fontResId);
                this.typeface = font;
                if (font != null) {
                    this.typeface = Typeface.create(font, this.textStyle);
                }
            } catch (Exception e) {
            }
        }
        // Covers a null or failed font load. fontLoaded is set even then, so the resource is not
        // retried.
        ensureTypeface();
        this.fontLoaded = true;
        return this.typeface;
    }

    public void updateMeasureState(Context context, final TextPaint textPaint, final TypefaceCallback typefaceCallback) {
        // The paint is measured at once with the current fallback typeface, and again when
        // fetchFont delivers a font.
        applyTypeface(context, textPaint, getTypeface());
        fetchFont(context, new TypefaceCallback() {
            @Override
            public void onFailed(int i) {
                typefaceCallback.onFailed(i);
            }

            @Override
            public void onFontRetrieved(Typeface typeface, boolean z) {
                TextAppearance textAppearance = TextAppearance.this;
                textAppearance.applyTypeface(context, textPaint, typeface);
                typefaceCallback.onFontRetrieved(typeface, z);
            }
        });
    }

    public void fetchFont(Context context, final TypefaceCallback typefaceCallback) {
        if (canUseFont(context)) {
            loadTypeface(context);
        } else {
            ensureTypeface();
        }
        // With no font resource there is nothing to fetch, so the current typeface is final.
        if (this.fontResId == 0) {
            this.fontLoaded = true;
        }
        if (this.fontLoaded) {
            // true flags a synchronous result; the asynchronous path below passes false.
            typefaceCallback.onFontRetrieved(this.typeface, true);
            return;
        }
        try {
            // Requests the font with a null handler; either outcome sets fontLoaded, so the
            // request is made only once.
            FontLoader.requestFont(context, this.fontResId, new FontLoader.FontRequestCallback() {
                @Override
                public void onTypefaceRetrieved(Typeface typeface) {
                    TextAppearance.this.typeface = Typeface.create(typeface, textStyle);
                    fontLoaded = true;
                    typefaceCallback.onFontRetrieved(TextAppearance.this.typeface, false);
                }

                @Override
                public void onTypefaceRequestFailed(int i) {
                    fontLoaded = true;
                    typefaceCallback.onFailed(i);
                }
            }, null);
        } catch (Resources.NotFoundException notFound) {
            // Both failures still mark the font as resolved, so callers keep the fallback
            // typeface.
            this.fontLoaded = true;
            typefaceCallback.onFailed(1);
        } catch (Exception ex) {
            this.fontLoaded = true;
            typefaceCallback.onFailed(-3);
        }
    }

    public final boolean canUseFont(Context context) {
        // When FontSupport is available the font is loaded synchronously. Otherwise only a font
        // already in FontLoader's cache counts, and fontResId 0 never does.
        if (FontSupport.isAvailable()) {
            return true;
        }
        int i = this.fontResId;
        return (i != 0 ? FontLoader.findCachedFont(context, i) : null) != null;
    }

    public void updateDrawState(Context context, TextPaint textPaint, TypefaceCallback typefaceCallback) {
        applyFont(context, textPaint, typefaceCallback);
        ColorStateList colorStateList = this.textColor;
        // Without a text colour the paint uses opaque black (-16777216 is 0xFF000000); otherwise
        // it uses the colour for the paint's drawableState.
        textPaint.setColor(colorStateList != null ? colorStateList.getColorForState(textPaint.drawableState, colorStateList.getDefaultColor()) : -16777216);
        float f = this.shadowRadius;
        float f2 = this.shadowDx;
        float f3 = this.shadowDy;
        ColorStateList colorStateList2 = this.shadowColor;
        // A missing shadow colour gives 0, a fully transparent shadow.
        textPaint.setShadowLayer(f, f2, f3, colorStateList2 != null ? colorStateList2.getColorForState(textPaint.drawableState, colorStateList2.getDefaultColor()) : 0);
    }

    public void applyFont(Context context, TextPaint textPaint, TypefaceCallback typefaceCallback) {
        // A font usable synchronously is applied directly. Otherwise updateMeasureState applies
        // the fallback now and the fetched font later through the callback.
        if (canUseFont(context)) {
            applyTypeface(context, textPaint, loadTypeface(context));
        } else {
            updateMeasureState(context, textPaint, typefaceCallback);
        }
    }

    public void applyTypeface(Context context, TextPaint textPaint, Typeface typeface) {
        // An override from FontOverrides, when non-null, replaces the chosen typeface.
        Typeface applyOverride = FontOverrides.applyOverride(context, typeface);
        if (applyOverride != null) {
            typeface = applyOverride;
        }
        textPaint.setTypeface(typeface);
        // Style bits the typeface itself lacks are faked on the paint
        int style = this.textStyle & (~typeface.getStyle());
        // For example, textStyle 3 (bold italic) with a bold typeface (style 1) leaves 2, so only
        // the -0.25 skew is applied.
        textPaint.setFakeBoldText((style & 1) != 0);
        textPaint.setTextSkewX((style & 2) != 0 ? -0.25f : 0.0f);
        textPaint.setTextSize(this.textSize);
        if (this.hasLetterSpacing) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
    }

    public ColorStateList getTextColor() {
        return this.textColor;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public void setTextColor(ColorStateList colorStateList) {
        this.textColor = colorStateList;
    }

    public void setTextSize(float f) {
        this.textSize = f;
    }
}
