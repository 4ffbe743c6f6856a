/*
 * Styles the RadioButton children of a RadioGroup as one joined segmented control. Each child gets
 * a text colour list and a state background built from two shape drawables, recoloured with the
 * tint, the border width and per-position corner radii. The constructors load defaults from
 * resources, apply XML overrides through readAttributes, and only then build the corner helper.
 * onFinishInflate runs setupChildren, which calls styleButton on every child and overlaps
 * neighbours by one border width. styleButton keeps a TransitionDrawable per child id and installs
 * an internal checked-change listener; that listener animates the new and previous segments,
 * tracked through checkedIndex, and then forwards the event to the listener stored by
 * setOnCheckedChangeListener.
 */
package com.obrorix.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrorix.healthmonitor.R;

import java.util.HashMap;

public class SegmentedGroup extends RadioGroup {

    /**
     * Only checkedTextColor gets the -1 initializer, which as an ARGB int is opaque white; the
     * one-argument constructor leaves it there, while readAttributes overwrites it.
     */
    public int tintColor, checkedTextColor = -1;
    public int unCheckedTintColor;
    public int borderWidth;
    /**
     * Copied into ButtonCornerHelper's arrays at construction, so changing this field afterwards
     * does not reshape any child.
     */
    public Float cornerRadius;
    public ButtonCornerHelper cornerHelper;
    /**
     * View id of the child last seen checked; the listener treats 0 as nothing checked, and it can
     * hold -1 after RadioGroup reports a cleared selection.
     */
    public int checkedIndex;
    /**
     * Caller's listener; the group's own listener is registered on super and forwards here after
     * animating.
     */
    public OnCheckedChangeListener checkedChangeListener;
    public Resources resources;
    /**
     * Keyed by child view id so the listener can find a background by the checkedId it receives;
     * children with the same id overwrite each other's entry. setupChildren replaces the map and
     * onViewRemoved prunes it.
     */
    public HashMap<Integer, TransitionDrawable> transitionDrawables = new HashMap<>();

    /**
     * Overwrites border width, corner radius and the three colours from the SegmentedGroup
     * styleable, falling back to the same resource values the constructor already set;
     * checkedTextColor falls back to the platform white.
     */
    public final void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.SegmentedGroup, 0, 0);

        try {
            /**********************************
             *****Get values from XML layout***
             *********************************/

            borderWidth = (int) typedArray.getDimension(
                    R.styleable.SegmentedGroup_sc_border_width,
                    getResources().getDimension(
                            R.dimen.radio_button_stroke_border)
            );

            cornerRadius = typedArray.getDimension(
                    R.styleable.SegmentedGroup_sc_corner_radius,
                    getResources().getDimension(
                            R.dimen.radio_button_conner_radius)
            );

            tintColor = typedArray.getColor(
                    R.styleable.SegmentedGroup_sc_tint_color,
                    getResources().getColor(
                            R.color.radio_button_selected_color)
            );

            checkedTextColor = typedArray.getColor(
                    R.styleable.SegmentedGroup_sc_checked_text_color,
                    getResources().getColor(android.R.color.white)
            );

            unCheckedTintColor = typedArray.getColor(
                    R.styleable.SegmentedGroup_sc_unchecked_tint_color,
                    getResources().getColor(R.color.radio_button_unselected_color)
            );

        } finally {
            typedArray.recycle(); //?!TYPED ARRAY ALWAYS MUST BE RECYCLED.
        }
    }

    /**
     * Restyles every child in order after resetting transitionDrawables, so ids from an earlier
     * pass do not linger; styleButton casts each child to Button and RadioButton, so any other
     * child type throws ClassCastException.
     */
    public void setupChildren() {
        transitionDrawables = new HashMap<>();

        int count = super.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            styleButton(child);
            if (i == count - 1) { //don't add a margin to the last child!
                break;
            }
            RadioGroup.LayoutParams params = (LayoutParams) child.getLayoutParams();
            //1. create a new layout params (because we don't know if they are LinearLayout's or RadioGroup's)
            RadioGroup.LayoutParams newParams = new LayoutParams(params.width, params.height, params.weight);
            // The negative trailing margin pulls the next child back by one border width so the
            // two strokes overlap instead of doubling: with borderWidth 2 and three horizontal
            // children, children 0 and 1 each get right margin -2.
            if (getOrientation() == HORIZONTAL) {
                newParams.setMargins(0, 0, -borderWidth, 0);
            } else {
                newParams.setMargins(0, 0, 0, -borderWidth);
            }

            child.setLayoutParams(newParams);
        }
    }

    /**
     * Needs cornerHelper to be set and v to be a RadioButton. The internal listener is registered
     * again on every call, each one replacing the previous, so only the last is active.
     */
    public final void styleButton(View v) {

        int checkedResId = cornerHelper.getCheckedResId();
        int uncheckedResId = cornerHelper.getUncheckedResId();

        // State sets are matched in order, so unchecked text uses tintColor and checked text uses
        // checkedTextColor.
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}}, new int[]{
                tintColor,
                checkedTextColor}
        );

        ((Button) v).setTextColor(colorStateList);

        //here I have two Drawable (one per state)
        //I get the drawable, copy it, mutate and change the color
        //then assign it.
        Drawable checkedBackground, unCheckedBackground;
        // mutate gives each button its own drawable state, so recolouring it does not alter other
        // users of the same resource; both resources must load as GradientDrawable or the casts
        // below throw.
        checkedBackground = resources.getDrawable(checkedResId).mutate();
        unCheckedBackground = resources.getDrawable(uncheckedResId).mutate();

        ((GradientDrawable) checkedBackground).setColor(tintColor);
        ((GradientDrawable) checkedBackground).setStroke(borderWidth, tintColor);

        ((GradientDrawable) unCheckedBackground).setStroke(borderWidth, tintColor);
        ((GradientDrawable) unCheckedBackground).setColor(unCheckedTintColor);

        ((GradientDrawable) checkedBackground).setCornerRadii(cornerHelper.getCornerRadii(v));
        ((GradientDrawable) unCheckedBackground).setCornerRadii(cornerHelper.getCornerRadii(v));


        GradientDrawable pressedDrawable = (GradientDrawable) resources.getDrawable(uncheckedResId).mutate();
        pressedDrawable.setStroke(borderWidth, tintColor);
        pressedDrawable.setColor(unCheckedTintColor);
        pressedDrawable.setCornerRadii(cornerHelper.getCornerRadii(v));

        // Replaces the fill set two lines up with the tint at alpha 50 of 255, e.g. tint
        // 0xFF2196F3 becomes 0x322196F3.
        pressedDrawable.setColor(Color.argb(50, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)));

        // The pressed look is the unchecked background with the translucent tint drawn on top of
        // it.
        LayerDrawable layerDrawablePressed = new LayerDrawable(new Drawable[]{unCheckedBackground, pressedDrawable});

        Drawable[] drawables = new Drawable[]{unCheckedBackground, checkedBackground};
        // Layer 0 is unchecked and layer 1 is checked. reverseTransition flips toward the other
        // layer, so a child that is already checked jumps straight to the checked layer with
        // duration 0.
        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        if (((RadioButton) v).isChecked()) {
            transitionDrawable.reverseTransition(0);
            // Seeds checkedIndex so the first user selection can flip this child back.
            checkedIndex = v.getId();
        }

        // The unchecked-and-pressed entry must be added before the wildcard, because the wildcard
        // matches every state and the first match wins.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{-android.R.attr.state_checked, android.R.attr.state_pressed}, layerDrawablePressed);
        stateDrawable.addState(StateSet.WILD_CARD, transitionDrawable);

        transitionDrawables.put(v.getId(), transitionDrawable);
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(stateDrawable);
        } else {
            v.setBackgroundDrawable(stateDrawable);
        }

        // Registered on super because this class's override of setOnCheckedChangeListener only
        // stores the caller's listener.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedIndex hold the current selected button
                TransitionDrawable currentTransition = transitionDrawables.get(checkedId);
                if (currentTransition != null) {
                    // Flips the newly checked child toward its checked layer over 200 ms; a
                    // cleared selection (-1) or an unknown id finds no entry and is skipped.
                    currentTransition.reverseTransition(200);
                }
                int currentCheckedIndex = checkedIndex;
                // Flips the previously checked child back; 0 means nothing has been recorded yet.
                if (currentCheckedIndex != 0) {
                    TransitionDrawable previousTransition = transitionDrawables.get(currentCheckedIndex);
                    if (previousTransition != null) {
                        previousTransition.reverseTransition(200);
                    }
                }
                // Updated before the caller is notified, so a listener that reads checkedIndex
                // sees the new id.
                checkedIndex = checkedId;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(group, checkedId);
                }
            }
        });
    }

    /**
     * Without attributes the defaults come straight from resources; children are styled only when
     * setupChildren runs, from onFinishInflate or a colour setter.
     */
    public SegmentedGroup(Context context) {
        super(context);
        resources = getResources();
        tintColor = resources.getColor(R.color.radio_button_selected_color);
        unCheckedTintColor = resources.getColor(R.color.radio_button_unselected_color);

        borderWidth = (int) getResources().getDimension(R.dimen.radio_button_stroke_border);
        cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);
        cornerHelper = new ButtonCornerHelper(cornerRadius);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();
        tintColor = resources.getColor(R.color.radio_button_selected_color);
        unCheckedTintColor = resources.getColor(R.color.radio_button_unselected_color);
        borderWidth = (int) getResources().getDimension(R.dimen.radio_button_stroke_border);

        cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);
        //Reading values from the XML layout
        readAttributes(attrs);
        // Built after readAttributes so the helper copies the XML radius rather than the resource
        // default.
        cornerHelper = new ButtonCornerHelper(cornerRadius);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        //Once we know we have inflated all our children, go and update them
        setupChildren();
    }

    @Override
    public void onViewRemoved(View view) {
        super.onViewRemoved(view);
        // The remaining children are not restyled, so their corners and margins keep their old
        // positions.
        transitionDrawables.remove(view.getId());
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        // Does not call super, so the internal animation listener stays registered and calls this
        // listener itself.
        this.checkedChangeListener = onCheckedChangeListener;
    }

    /**
     * Each colour setter rebuilds every child background through setupChildren.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        setupChildren();
    }

    public void setUnCheckedTintColor(int unCheckedTintColor, int checkedTextColor) {
        this.unCheckedTintColor = unCheckedTintColor;
        this.checkedTextColor = checkedTextColor;
        setupChildren();
    }

    public void setTintColor(int tintColor, int checkedTextColor) {
        this.tintColor = tintColor;
        this.checkedTextColor = checkedTextColor;
        setupChildren();
    }

    /**
     * Inner, non-static class that reads the group's resources, orientation and children. Each
     * radii array holds eight floats: the x and y radius for top-left, top-right, bottom-right and
     * bottom-left, the order GradientDrawable.setCornerRadii expects.
     */
    public class ButtonCornerHelper {
        /**
         * position and childCount cache the last inputs to updateCorners; starting at -1 makes the
         * first call compute.
         */
        public int position = -1;
        public int childCount = -1;
        public float radius;
        // near-zero radius used for the inner corners between segments
        public final float gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f, getResources().getDisplayMetrics());
        public final int checkedResId = R.drawable.radio_checked;
        public final int uncheckedResId = R.drawable.radio_unchecked;

        public final float[] leftCorners;
        public final float[] rightCorners;
        public final float[] noCorners;
        public final float[] allCorners;
        public final float[] topCorners;
        public final float[] bottomCorners;
        /**
         * Points at one of the final arrays above rather than a copy.
         */
        public float[] cornerRadii;

        public ButtonCornerHelper(float cornerRadius) {
            radius = cornerRadius;
            leftCorners = new float[]{radius, radius, gap, gap, gap, gap, radius, radius};
            rightCorners = new float[]{gap, gap, radius, radius, radius, radius, gap, gap};
            noCorners = new float[]{gap, gap, gap, gap, gap, gap, gap, gap};
            allCorners = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            topCorners = new float[]{radius, radius, radius, radius, gap, gap, gap, gap};
            bottomCorners = new float[]{gap, gap, gap, gap, radius, radius, radius, radius};
        }

        public final int indexOfView(View view) {
            return indexOfChild(view);
        }

        /**
         * Recomputes only when the count or the index differs from the previous call.
         */
        public float[] getCornerRadii(View view) {
            updateCorners(getChildCount(), indexOfView(view));
            return cornerRadii;
        }

        public final int getChildCount() {
            return SegmentedGroup.this.getChildCount();
        }

        public int getCheckedResId() {
            return checkedResId;
        }

        public int getUncheckedResId() {
            return uncheckedResId;
        }

        /**
         * With three horizontal children, index 0 gets leftCorners, 1 gets noCorners and 2 gets
         * rightCorners; vertical groups use topCorners and bottomCorners instead. The cache is
         * keyed only on count and index.
         */
        public final void updateCorners(int ChildCount, int CurrentIndex) {
            if (childCount == ChildCount && position == CurrentIndex) {
                return;
            }

            childCount = ChildCount;
            position = CurrentIndex;

            // A lone child is checked first, so it gets all four rounded corners even though it is
            // both first and last.
            if (ChildCount == 1) {
                cornerRadii = allCorners;
            } else if (CurrentIndex == 0) {
                cornerRadii = getOrientation() == HORIZONTAL ? leftCorners : topCorners;
            } else if (CurrentIndex == ChildCount - 1) {
                cornerRadii = getOrientation() == HORIZONTAL ? rightCorners : bottomCorners;
            } else {
                cornerRadii = noCorners;
            }
        }
    }
}
