package com.lorralix.model;

/**
 * Has the same four fields as android.graphics.Paint.FontMetrics. If filled from it, top and
 * ascent are negative (above the baseline) and descent and bottom are positive.
 */
public class FontInfo {
    /** The maximum distance above the baseline for the tallest glyph in the
     *  font at a given text size.
     */
    public float   top;
    /** The maximum distance above the baseline for the recommended
     *  ascent of the font at a given text size.  The ascent should be at least
     *  as large as the top;  it may be larger to render correct spacing
     *  along succeeding lines of text.
     */
    public  float   ascent;
    /** The maximum distance below the baseline for the recommended
     *  descent of the font at a given text size.  The descent should be at least
     *  as large as the bottom;  it may be larger to render correct spacing
     *  along succeeding lines of text.
     */
    public  float   descent;
    /** The maximum distance below the baseline for the lowest glyph in
     *  the font at a given text size.
     */
    public  float   bottom;
}
