/*
 * Places an ad view inside a RelativeLayout or a LinearLayout at one of nine anchor points,
 * scaling it and giving it new wrap-content layout params. Each setter first picks a vertical
 * anchor from the position. It adds the horizontal anchor only when the offset is zero. The offset
 * itself always becomes a left margin, converted from dp to pixels when the unit is DP. That
 * conversion reads display metrics through AdManager's activity, so the activity must be available
 * whenever DP is passed, even with a zero offset.
 */
package com.lormeren.smartads;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public enum SmartStandardPosition {

    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    MIDDLE_LEFT,
    MIDDLE_CENTER,
    MIDDLE_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT;

    /**
     * Example: TOP_RIGHT with offset 0 gets ALIGN_PARENT_TOP plus ALIGN_PARENT_RIGHT. With offset
     * 20 it gets only ALIGN_PARENT_TOP, so the horizontal position comes from the 20-unit left
     * margin instead.
     */
    public static void setAdViewPositionForRelativeLayout(View view, SmartStandardPosition adPosition, float scale, int offset, OffsetUnit offsetUnit) {
        view.setScaleX(scale);
        view.setScaleY(scale);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        switch (adPosition) {
            case TOP_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addRuleIfDefaultOffset(layoutParams, RelativeLayout.ALIGN_PARENT_LEFT, offset);
                break;
            case TOP_CENTER:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addRuleIfDefaultOffset(layoutParams, RelativeLayout.CENTER_IN_PARENT, offset);
                break;
            case TOP_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addRuleIfDefaultOffset(layoutParams, RelativeLayout.ALIGN_PARENT_RIGHT, offset);
                break;
            case MIDDLE_LEFT:
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                addRuleIfDefaultOffset(layoutParams, RelativeLayout.ALIGN_PARENT_LEFT, offset);
                break;
            case MIDDLE_CENTER:
                // MIDDLE_CENTER is centered whatever the offset, yet a nonzero offset still adds
                // the left margin below.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case MIDDLE_RIGHT:
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                addRuleIfDefaultOffset(layoutParams, RelativeLayout.ALIGN_PARENT_RIGHT, offset);
                break;
            case BOTTOM_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                addRuleIfDefaultOffset(layoutParams, RelativeLayout.ALIGN_PARENT_RIGHT, offset);
                break;
            case BOTTOM_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                addRuleIfDefaultOffset(layoutParams, RelativeLayout.ALIGN_PARENT_LEFT, offset);
                break;
            case BOTTOM_CENTER:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                addRuleIfDefaultOffset(layoutParams, RelativeLayout.CENTER_IN_PARENT, offset);
                break;
        }

        // Only the left margin is set; top, right and bottom margins are always zero.
        int marginLeft = offsetUnit == OffsetUnit.DP ? convertDpToPixel(offset) : offset;
        layoutParams.setMargins(marginLeft, 0, 0, 0);

        // The params are new, so rules or margins the view had before are discarded.
        view.setLayoutParams(layoutParams);
    }

    /**
     * A nonzero offset leaves out the horizontal rule, so the margin alone sets the horizontal
     * place.
     */
    private static void addRuleIfDefaultOffset(RelativeLayout.LayoutParams layoutParams, int verb, int offset) {
        if (offset == 0) {
            layoutParams.addRule(verb);
        }
    }

    /**
     * Mirrors the RelativeLayout version using layout gravity bits. Example: BOTTOM_RIGHT with
     * offset 0 ends as BOTTOM | END, and with offset 8 as BOTTOM alone.
     */
    public static void setAdViewPositionForLinearLayout(View view, SmartStandardPosition adPosition, float scale, int offset, OffsetUnit offsetUnit) {
        view.setScaleX(scale);
        view.setScaleY(scale);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        switch (adPosition) {
            case TOP_LEFT:
                layoutParams.gravity = Gravity.TOP;
                addGravityIfDefaultOffset(layoutParams, Gravity.START, offset);
                break;
            case TOP_CENTER:
                layoutParams.gravity = Gravity.TOP;
                addGravityIfDefaultOffset(layoutParams, Gravity.CENTER, offset);
                break;
            case TOP_RIGHT:
                layoutParams.gravity = Gravity.TOP;
                addGravityIfDefaultOffset(layoutParams, Gravity.END, offset);
                break;
            case MIDDLE_LEFT:
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                addGravityIfDefaultOffset(layoutParams, Gravity.START, offset);
                break;
            case MIDDLE_CENTER:
                // Gravity.CENTER covers both axes, so no horizontal bit is added here.
                layoutParams.gravity = Gravity.CENTER;
                break;
            case MIDDLE_RIGHT:
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                addGravityIfDefaultOffset(layoutParams, Gravity.END, offset);
                break;
            case BOTTOM_RIGHT:
                layoutParams.gravity = Gravity.BOTTOM;
                addGravityIfDefaultOffset(layoutParams, Gravity.END, offset);
                break;
            case BOTTOM_LEFT:
                layoutParams.gravity = Gravity.BOTTOM;
                addGravityIfDefaultOffset(layoutParams, Gravity.START, offset);
                break;
            case BOTTOM_CENTER:
                layoutParams.gravity = Gravity.BOTTOM;
                addGravityIfDefaultOffset(layoutParams, Gravity.CENTER, offset);
                break;
        }

        int marginLeft = offsetUnit == OffsetUnit.DP ? convertDpToPixel(offset) : offset;
        layoutParams.setMargins(marginLeft, 0, 0, 0);

        view.setLayoutParams(layoutParams);
    }

    /**
     * ORs onto the vertical gravity already assigned, so it must run after that assignment, e.g.
     * TOP becomes TOP | START.
     */
    private static void addGravityIfDefaultOffset(LinearLayout.LayoutParams layoutParams, int gravity, int offset) {
        if (offset == 0) {
            layoutParams.gravity |= gravity;
        }
    }

    /**
     * Needs AdManager's activity to be available. The float result is truncated toward zero.
     */
    public static int convertDpToPixel(int dp) {
        // Example: 10 dp at density 1.5 gives 15 px; at density 1.33 it gives 13.3, which becomes
        // 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AdManager.instance().getActivity().getResources().getDisplayMetrics());
    }

    /**
     * Unit of the offset passed to the two setters, each tied to its lowercase text.
     */
    public enum OffsetUnit {
        PX("px"),
        DP("dp");

        private String text;

        OffsetUnit(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        /**
         * Matching ignores case, so "DP" and "dp" both give DP. Any other text, including null,
         * returns null, and callers must handle that.
         */
        public static OffsetUnit fromString(String text) {
            for (OffsetUnit offsetUnit : OffsetUnit.values()) {
                if (offsetUnit.text.equalsIgnoreCase(text)) {
                    return offsetUnit;
                }
            }
            return null;
        }
    }
}
