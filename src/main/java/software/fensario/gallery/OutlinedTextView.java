/*
 * Draws a TextView's text twice: first as a stroked outline in the stroke color, then filled in
 * the view's own colors on top.
 */
package software.fensario.gallery;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws an outline stroke around its text.
 */
public class OutlinedTextView extends TextView {
    private int strokeColor = Color.RED;
    private int strokeWidth = 2;

    public OutlinedTextView(Context context) {
        this(context, null, 0);
    }

    public OutlinedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ColorStateList textColor = getTextColors();

        // A width of zero or less skips the outline pass, leaving only the normal fill draw. The
        // setters only store values, which take effect at the next onDraw.
        if (strokeWidth > 0) {
            TextPaint paint = getPaint();

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeMiter(10);
            setTextColor(strokeColor);

            paint.setStrokeWidth(strokeWidth);

            super.onDraw(canvas);

            paint.setStyle(Paint.Style.FILL);
            // The fill style and the saved color list are restored before the second draw, so the
            // normal text lands on top of the outline.
            setTextColor(textColor);
        }

        super.onDraw(canvas);
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
    }
}
