// Stand-in for the ChipCloud library: a small flow layout of clickable text chips, at most one
// selected at a time. Built with ChipCloud.Configure.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChipCloud extends ViewGroup {
    /**
     * This stub always gives selected chips this fill and white text, unlike ChipCloud, whose
     * Configure also accepts selectedColor and selectedFontColor.
     */
    private static final int SELECTED_COLOR = 0xFF3F51B5;
    private static final int SELECTED_FONT_COLOR = Color.WHITE;
    private static final int DARK = 0xFF212121;
    private static final int LIGHT_GREY = 0xFFE0E0E0;

    private int deselectedColor = LIGHT_GREY;
    private int deselectedFontColor = DARK;
    private ChipListener listener;
    private int selectedIndex = -1;

    public ChipCloud(Context context) {
        super(context);
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects the chip at index (deselecting the previous one) and tells the listener. */
    public void setSelectedChip(int index) {
        if (index < 0 || index >= getChildCount() || index == selectedIndex) {
            return;
        }
        int old = selectedIndex;
        if (old >= 0) {
            selectedIndex = -1;
            style((TextView) getChildAt(old), false);
            if (listener != null) {
                listener.chipDeselected(old);
            }
        }
        selectedIndex = index;
        style((TextView) getChildAt(index), true);
        if (listener != null) {
            listener.chipSelected(index);
        }
    }

    private void onChipClicked(int index) {
        if (index == selectedIndex) {
            selectedIndex = -1;
            style((TextView) getChildAt(index), false);
            if (listener != null) {
                listener.chipDeselected(index);
            }
        } else {
            setSelectedChip(index);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void style(TextView chip, boolean selected) {
        chip.setSelected(selected);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(16));
        if (selected) {
            bg.setColor(SELECTED_COLOR);
            chip.setTextColor(SELECTED_FONT_COLOR);
        } else if (deselectedFontColor == deselectedColor) {
            // Same text and fill colour would be unreadable: dark text with a thin dark border.
            bg.setColor(deselectedColor);
            bg.setStroke(Math.max(1, dp(1)), DARK);
            chip.setTextColor(DARK);
        } else {
            bg.setColor(deselectedColor);
            chip.setTextColor(deselectedFontColor);
        }
        chip.setBackground(bg);
    }

    private void setChips(String[] labels) {
        removeAllViews();
        selectedIndex = -1;
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            TextView chip = new TextView(getContext());
            chip.setText(labels[i]);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dp(12), dp(6), dp(12), dp(6));
            chip.setClickable(true);
            chip.setOnClickListener(v -> onChipClicked(index));
            style(chip, false);
            addView(chip);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int gap = dp(6);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            x += w + gap;
            widest = Math.max(widest, x - gap);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int gap = dp(6);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                y += rowHeight + gap;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    /** Fluent builder that fills a ChipCloud with one chip per label. */
    public static class Configure {
        private ChipCloud chipCloud;
        private String[] labels;
        private Integer deselectedColor;
        private Integer deselectedFontColor;
        private ChipListener chipListener;

        public Configure chipCloud(ChipCloud chipCloud) {
            this.chipCloud = chipCloud;
            return this;
        }

        public Configure labels(String[] labels) {
            this.labels = labels;
            return this;
        }

        public Configure deselectedColor(int color) {
            this.deselectedColor = color;
            return this;
        }

        public Configure deselectedFontColor(int color) {
            this.deselectedFontColor = color;
            return this;
        }

        public Configure chipListener(ChipListener listener) {
            this.chipListener = listener;
            return this;
        }

        /** Replaces the cloud's chips with one chip per label, none selected. */
        public void build() {
            if (chipCloud == null) {
                throw new IllegalStateException("chipCloud(ChipCloud) was not called");
            }
            if (deselectedColor != null) {
                chipCloud.deselectedColor = deselectedColor;
            }
            if (deselectedFontColor != null) {
                chipCloud.deselectedFontColor = deselectedFontColor;
            }
            chipCloud.listener = chipListener;
            chipCloud.setChips(labels);
        }
    }
}
