/*
 * Text span that moves glyphs up or down by a fraction of the font ascent, applying the same shift
 * when text is measured and when it is drawn.
 */
package software.fensario.xmiui7;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class BaselineShiftSpan extends MetricAffectingSpan {
    double shiftFactor;

    public BaselineShiftSpan() {
        this.shiftFactor = 0.5D;
    }

    public BaselineShiftSpan(double factor) {
        this.shiftFactor = factor;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // ascent() is negative, so a positive factor moves text up: ascent -40 with factor 0.5
        // adds -20 px, truncated by the int cast.
        textPaint.baselineShift += (int) (textPaint.ascent() * shiftFactor);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.baselineShift += (int) (textPaint.ascent() * shiftFactor);
    }
}
