/*
 * Supplies layout parameter objects for Android views. Static fields hold prebuilt width and
 * height pairs, some with LinearLayout weight 1.0 and some with fixed heights. The three builder
 * methods create a new LinearLayout.LayoutParams on each call, with the height read from an
 * integer resource. Each static instance is one object shared by every caller, so a change made to
 * it shows wherever it is used; the builders give each caller its own object.
 */
package com.jalbemex.android.mbank.common;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalbemex.android.mbank.R;

public final class LayoutParamsHolder {

    /**
     * Fill All
     */
    public static final ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    /**
     * Fill Width
     */
    public static final ViewGroup.LayoutParams matchWidthWrapHeight = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Fill Width
     */
    private static LinearLayout.LayoutParams weightedMatchWrap = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    /**
     * Fill Height
     */
    private static ViewGroup.LayoutParams wrapMatchParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
    /**
     * Fill Height
     */
    private static LinearLayout.LayoutParams weightedWrapMatch = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
    /**
     * Wrap All
     */
    public static final ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * A weight of 1.0 lets a LinearLayout child take leftover space in proportion to the weights
     * of its siblings; two children weighted 1.0 each get half of it.
     */
    private static LinearLayout.LayoutParams weightedFill = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
    /**
     * These fixed heights are raw pixels, which is what the LayoutParams constructor takes, so 563
     * stays 563 px on every screen density.
     */
    private static LinearLayout.LayoutParams fixedHeight563 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            563);
    private static LinearLayout.LayoutParams fixedHeight503 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            503);

    private static LinearLayout.LayoutParams fixedHeight590 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            590);
    private static LinearLayout.LayoutParams fixedHeight500 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            500);
    private static LinearLayout.LayoutParams fixedHeight467 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            467);
    private static LinearLayout.LayoutParams fixedHeight86  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 86);


    /**
     * The height comes from Resources.getInteger on each call, so it follows
     * configuration-specific resource values. It is used as a pixel height, not a weight. A
     * missing resource throws Resources.NotFoundException.
     */
    public static final LinearLayout.LayoutParams buildF600Params(Resources resources) {
         return new LinearLayout.LayoutParams(
                 ViewGroup.LayoutParams.FILL_PARENT, resources.getInteger(R.integer.lp_weight_F600));
     }

    public static final LinearLayout.LayoutParams buildF500Params(Resources resources) {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, resources.getInteger(R.integer.lp_weight_F500));
    }

    public static final LinearLayout.LayoutParams buildF96Params(Resources resources) {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, resources.getInteger(R.integer.lp_weight_F96));
    }
}
