package com.norvilin.bullet.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;

public class Drawables {

    /**
     * A rounded background: pressedColor while pressed, normalColor otherwise, with a ripple of
     * rippleColor clipped to the same rounded shape. Colours are ARGB values, not resource ids.
     */
    public static Drawable getSelectableDrawableFor(float cornerRadius, int normalColor, int pressedColor, int rippleColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getRoundedShape(cornerRadius, pressedColor));
        stateListDrawable.addState(new int[]{}, getRoundedShape(cornerRadius, normalColor));

        // The mask only gives the ripple its bounds; its colour is not drawn.
        Drawable mask = getRoundedShape(cornerRadius, Color.WHITE);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), stateListDrawable, mask);
    }

    private static GradientDrawable getRoundedShape(float cornerRadius, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(cornerRadius);
        shape.setColor(color);
        return shape;
    }
}
