// Stand-in for com.crowdfire.cfalertdialog:cfalertdialog (CFAlertDialog). Small stand-in written for this project,
// because the real artifact has no AndroidX build served here. Only the members the app uses.
package com.crowdfire.cfalertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CFAlertDialog extends Dialog {

    public enum CFAlertStyle { ALERT, BOTTOM_SHEET }

    public enum CFAlertActionStyle { DEFAULT, NEGATIVE }

    public enum CFAlertActionAlignment { JUSTIFIED }

    CFAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CFAlertStyle style = CFAlertStyle.ALERT;
        private CharSequence title;
        private CharSequence message;
        private int textGravity = Gravity.START;
        private final List<ButtonSpec> buttons = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            this.textGravity = gravity;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            buttons.add(new ButtonSpec(text, textColor, backgroundColor, style, listener));
            return this;
        }

        public CFAlertDialog show() {
            final CFAlertDialog dialog = new CFAlertDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setGravity(textGravity);
            titleView.setVisibility(TextUtils.isEmpty(title) ? TextView.GONE : TextView.VISIBLE);
            root.addView(titleView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setGravity(textGravity);
            messageView.setVisibility(TextUtils.isEmpty(message) ? TextView.GONE : TextView.VISIBLE);
            root.addView(messageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            for (int i = 0; i < buttons.size(); i++) {
                final ButtonSpec spec = buttons.get(i);
                final int index = i;
                Button button = new Button(context);
                button.setText(spec.text);
                // -1 keeps the default colour; a NEGATIVE action is shown in red
                if (spec.textColor != -1) {
                    button.setTextColor(spec.textColor);
                } else if (spec.style == CFAlertActionStyle.NEGATIVE) {
                    button.setTextColor(Color.RED);
                }
                if (spec.backgroundColor != -1) {
                    button.setBackgroundColor(spec.backgroundColor);
                }
                // JUSTIFIED, the only alignment: the button spans the dialog's width
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = pad / 2;
                button.setOnClickListener(v -> {
                    if (spec.listener != null) {
                        spec.listener.onClick(dialog, index);
                    }
                });
                root.addView(button, lp);
            }

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(style == CFAlertStyle.BOTTOM_SHEET ? Gravity.BOTTOM : Gravity.CENTER);
            }
            dialog.show();
            return dialog;
        }
    }

    private static final class ButtonSpec {
        final String text;
        final int textColor;
        final int backgroundColor;
        final CFAlertActionStyle style;
        final DialogInterface.OnClickListener listener;

        ButtonSpec(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                   DialogInterface.OnClickListener listener) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.style = style;
            this.listener = listener;
        }
    }
}
