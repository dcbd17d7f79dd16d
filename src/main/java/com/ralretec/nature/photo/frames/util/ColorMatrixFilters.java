package com.ralretec.nature.photo.frames.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * The 23 colour effects of the editors, in the order of their effect buttons, each set on an
 * ImageView as a colour matrix filter. Identity takes the filter off.
 */
public class ColorMatrixFilters {

    public static void applyIdentity(ImageView view) {
        view.clearColorFilter();
    }

    public static void applyGrayscale(ImageView view) {
        apply(view, saturation(0f));
    }

    public static void applySepia(ImageView view) {
        apply(view, new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Whites come down to a soft gray while shadows stay. */
    public static void applyHighlightFade(ImageView view) {
        apply(view, scale(0.75f, 0.75f, 0.75f, 10f));
    }

    public static void applyExtremeContrast(ImageView view) {
        apply(view, scale(3f, 3f, 3f, -255f));
    }

    public static void applyMidContrast(ImageView view) {
        apply(view, scale(1.3f, 1.3f, 1.3f, -38f));
    }

    public static void applyDoubleGain(ImageView view) {
        apply(view, scale(2f, 2f, 2f, 0f));
    }

    public static void applyLiftShadows(ImageView view) {
        apply(view, scale(0.8f, 0.8f, 0.8f, 51f));
    }

    /** A negative with a cold cast. */
    public static void applyInvertedTint(ImageView view) {
        apply(view, scale(-1f, -1f, -1f, 200f, 230f, 255f));
    }

    /** A negative with a warm cast. */
    public static void applyNegativeWarm(ImageView view) {
        apply(view, scale(-1f, -1f, -1f, 255f, 230f, 200f));
    }

    public static void applyWarmContrast(ImageView view) {
        apply(view, scale(1.3f, 1.15f, 0.9f, -25f));
    }

    /** Light and dark swap places while each colour keeps its hue. */
    public static void applyInvertedLuminance(ImageView view) {
        float r = 0.213f;
        float g = 0.715f;
        float b = 0.072f;
        apply(view, new float[]{
                1 - 2 * r, -2 * g, -2 * b, 0, 255,
                -2 * r, 1 - 2 * g, -2 * b, 0, 255,
                -2 * r, -2 * g, 1 - 2 * b, 0, 255,
                0, 0, 0, 1, 0});
    }

    public static void applyBlueShift(ImageView view) {
        apply(view, scale(0.8f, 0.9f, 1.2f, 0f, 0f, 30f));
    }

    /** Every pixel goes black or white by its brightness. */
    public static void applySilhouette(ImageView view) {
        float[] m = saturation(0f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                m[row * 5 + column] *= 20f;
            }
            m[row * 5 + 4] = -128f * 20f;
        }
        apply(view, m);
    }

    public static void applyVividBoost(ImageView view) {
        apply(view, saturation(2f));
    }

    public static void applyWarmBoost(ImageView view) {
        apply(view, scale(1.2f, 1.05f, 0.85f, 0f));
    }

    public static void applyCoolBoost(ImageView view) {
        apply(view, scale(0.85f, 1.05f, 1.2f, 0f));
    }

    public static void applyContrastBoost(ImageView view) {
        apply(view, scale(1.6f, 1.6f, 1.6f, -77f));
    }

    public static void applyFadedTone(ImageView view) {
        apply(view, concat(saturation(0.6f), scale(0.7f, 0.7f, 0.7f, 60f)));
    }

    public static void applyPastel(ImageView view) {
        apply(view, concat(saturation(0.5f), scale(0.7f, 0.7f, 0.7f, 90f)));
    }

    public static void applyMutedTone(ImageView view) {
        apply(view, concat(saturation(0.3f), scale(0.9f, 0.9f, 0.9f, 0f)));
    }

    public static void applyLowSaturation(ImageView view) {
        apply(view, saturation(0.5f));
    }

    public static void applyDarkShadow(ImageView view) {
        apply(view, scale(1.25f, 1.25f, 1.25f, -64f));
    }

    /** Draws with the paint in shades of gray. */
    public static void applyDesaturate(Paint paint) {
        paint.setColorFilter(new ColorMatrixColorFilter(saturation(0f)));
    }

    public static void applyDesaturate(ImageView view) {
        applyGrayscale(view);
    }

    private static void apply(ImageView view, float[] matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    private static float[] saturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix.getArray();
    }

    private static float[] scale(float r, float g, float b, float offset) {
        return scale(r, g, b, offset, offset, offset);
    }

    /** Each channel times its factor plus its own offset; alpha is kept. */
    private static float[] scale(float r, float g, float b, float rOffset, float gOffset, float bOffset) {
        return new float[]{
                r, 0, 0, 0, rOffset,
                0, g, 0, 0, gOffset,
                0, 0, b, 0, bOffset,
                0, 0, 0, 1, 0};
    }

    /** The second matrix applied after the first. */
    private static float[] concat(float[] first, float[] second) {
        ColorMatrix matrix = new ColorMatrix(second);
        matrix.preConcat(new ColorMatrix(first));
        return matrix.getArray();
    }
}
