package com.dordelin.almas.customs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines are stretched to both edges (inter-word justification).
 */
public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    /** Extra space between lines, in pixels. */
    public void setLineSpacing(int spacing) {
        setLineSpacing(spacing, 1f);
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    public void setText(String text) {
        super.setText(text);
    }
}
