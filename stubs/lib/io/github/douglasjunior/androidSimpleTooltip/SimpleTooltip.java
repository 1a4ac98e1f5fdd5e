// Stand-in for SimpleTooltip (io.github.douglasjunior.androidSimpleTooltip): shows the text in a plain
// PopupWindow beside the anchor view, on the side given by the gravity; a touch dismisses it. There is
// no arrow, overlay or animation. A null anchor, or one not attached to a window, shows nothing.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Context context;
    private final View anchorView;
    private final CharSequence text;
    private final int textColor;
    private final int gravity;
    private final int backgroundColor;

    private SimpleTooltip(Builder builder) {
        context = builder.context;
        anchorView = builder.anchorView;
        text = builder.text;
        textColor = builder.textColor;
        gravity = builder.gravity;
        backgroundColor = builder.backgroundColor;
    }

    /** Shows the tooltip once the anchor is laid out in its window. */
    public void show() {
        if (anchorView == null) {
            return;
        }
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (anchorView.getWindowToken() != null) {
                    showNow();
                }
            }
        });
    }

    private void showNow() {
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(textColor);
        int padding = (int) (8 * density);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(4 * density);
        textView.setBackground(background);

        final PopupWindow popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(unspecified, unspecified);
        int width = textView.getMeasuredWidth();
        int height = textView.getMeasuredHeight();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int x = location[0] + (anchorView.getWidth() - width) / 2;
        int y = location[1] + (anchorView.getHeight() - height) / 2;
        switch (Gravity.getAbsoluteGravity(gravity, anchorView.getLayoutDirection()) & Gravity.FILL) {
            case Gravity.TOP:
                y = location[1] - height;
                break;
            case Gravity.LEFT:
                x = location[0] - width;
                break;
            case Gravity.RIGHT:
                x = location[0] + anchorView.getWidth();
                break;
            default:
                y = location[1] + anchorView.getHeight();
                break;
        }
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int textColor = Color.WHITE;
        private int gravity = Gravity.BOTTOM;
        private int backgroundColor = Color.rgb(66, 66, 66);

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        // No arrow, animation or overlay is drawn, so these are accepted and have no effect.

        public Builder arrowColor(int arrowColor) {
            return this;
        }

        public Builder animated(boolean animated) {
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        /**
         * The library's build() throws IllegalArgumentException when the context or anchor view is
         * missing; this stub builds without any check.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
