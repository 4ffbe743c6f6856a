/*
 * Draws a 24-hour dial with two draggable handles and the arc between them, and reports each
 * handle's position as hours and minutes. A handle's position is an angle in radians, with 0 at
 * the bottom of the dial (midnight) and values growing clockwise, so 2π covers 1440 minutes.
 * onTouchEvent hit-tests the handles, sets a dragging flag, moves the matching angle by the
 * pointer's angular change and then invalidates. onDraw paints the ticks, ring, arc and handles,
 * and for each flag that is set it converts that angle to a time for the listener. onMeasure must
 * run before drawing or touch handling, because it sets the centre and radius that every other
 * method reads.
 */
package com.obrorix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CircleAlarmTimerView extends View {

    /**
     * Dial geometry, set in onMeasure. radius is the centre line of the ring band, which is where
     * the handle centres sit.
     */
    public float centerX, centerY, radius;
    /**
     * Set while the start handle is dragged or after setStart. onDraw reports the start time to
     * the listener only while this flag holds.
     */
    public boolean startDragging;
    /**
     * Works like startDragging, but for the end handle and setEnd.
     */
    public boolean endDragging;
    /**
     * Radians in [0, 2π], measured clockwise from the bottom of the dial. For example, π/2 is the
     * left side, which is 6:00.
     */
    public float startAngle;
    /**
     * touchAngle holds the pointer's last angle from angleOf. It is used only to compute the
     * change between two move events.
     */
    public float endAngle, touchAngle;
    /**
     * Pixel sizes converted from 20 dp and 2 dp. handleRadius is both the drawn handle size and
     * the hit-test distance.
     */
    public float handleRadius, tickRadius;
    public boolean endTouched;
    public Paint startArcPaint, endHandlePaint, startHandlePaint, ringPaint, labelPaint;

    public OnTimeChangedListener listener;

    public CircleAlarmTimerView(Context context) {
        this(context, null);
    }

    public CircleAlarmTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CircleAlarmTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Places 24 marks, one per hour, 15° apart on a circle at 61% of the ring radius, starting at
     * the bottom. Hours 0, 6, 12 and 18 get text labels, and the other hours get small dots of
     * tickRadius.
     */
    public final void drawTicks(Canvas canvas) {

        float radius = this.radius - 0.39f * this.radius;
        for (int i = 0; i < 24; i++) {
            // Screen y points down, so 90° lands at the bottom and increasing i moves clockwise.
            // For example, i = 6 gives 180°, which is the left side.
            double angle = (float) ((i * 15 + 90.0f) * Math.PI / 180);
            float x = (float) (radius * Math.cos(angle)) + centerX;
            float y = (float) (radius * Math.sin(angle)) + centerY;
            if (i % 6 == 0) {

                // In 24-hour form hour 0 is labelled 24. In 12-hour form the branch below
                // overrides all four labelled hours.
                String text = String.format(Locale.getDefault(), "%d", i == 0 ? 24 : i);
                if (usesAmPm()) {
                    if (i == 0)
                        text = "12 AM";
                    else if (i == 6)
                        text = "6 AM";
                    else if (i == 12)
                        text = "12 PM";
                    else if (i == 18)
                        text = "6 PM";
                }
                Rect bounds = new Rect();
                labelPaint.getTextBounds(text, 0, text.length(), bounds);
                // Offsets the label by half its measured size so it is centred on the tick point
                // instead of starting there.
                canvas.drawText(text, x - (bounds.width() / 2), y + (bounds.height() / 2), labelPaint);

            } else {
                canvas.drawCircle(x, y, tickRadius, labelPaint);
            }
        }
    }

    /**
     * Returns the pointer's angle clockwise from the top of the dial. atan alone covers only
     * (−π/2, π/2), so the quadrant decides the offset: a point down and right of centre gives a
     * negative atan, and adding π lands it between π/2 and π. This origin is π away from the
     * handle angles, which does no harm because callers only use the difference between two
     * results. A point level with the centre divides by zero, giving ±π/2 with no shift.
     */
    public final float angleOf(float x, float y) {
        float angle = (float) Math.atan((x - centerX) / (centerY - y));
        if (x > centerX && y > centerY || x < centerX && y > centerY) {
            angle = (float) (angle + Math.PI);
        } else if (x < centerX && y < centerY) {
            angle = (float) (angle + Math.PI * 2);
        }
        return angle;
    }

    /**
     * Converts the dp sizes to pixels and then builds the paints. The ring and arc strokes are
     * twice handleRadius wide, so the band is as wide as a handle's diameter.
     */
    public final void initPaints() {
        handleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics());
        tickRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics());
        startArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        startArcPaint.setColor(0xff731c43);
        startArcPaint.setStyle(Paint.Style.STROKE);
        startArcPaint.setStrokeWidth(handleRadius * 2);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(0xffb26687);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(handleRadius * 2);
        endHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        endHandlePaint.setStrokeWidth(tickRadius);
        startHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        startHandlePaint.setStrokeWidth(tickRadius);
        labelPaint = new Paint();
        labelPaint.setColor(0xffffffff);
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
        labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Rotating the ring's top point by π + startAngle gives x = cx + r·sin and y = cy − r·cos,
     * which is the same spot onDraw uses. For example, startAngle 0 gives (cx, cy + r), the
     * bottom. A touch closer than handleRadius to that point counts as a hit.
     */
    public final boolean isOnStartHandle(float eventX, float eventY) {

        float selectedHandleX = (float) (centerX + radius * Math.sin(startAngle + Math.PI));
        float selectedHandleY = (float) (centerY - radius * Math.cos(startAngle + Math.PI));

        return Math.sqrt((selectedHandleX - eventX) * (selectedHandleX - eventX) + (selectedHandleY - eventY) * (selectedHandleY - eventY)) < handleRadius;
    }

    /**
     * Performs the same hit test against the point at endAngle.
     */
    public final boolean isOnEndHandle(float eventX, float eventY) {

        float selectedEndHandleX = (float) (centerX + radius * Math.sin(endAngle + Math.PI));
        float selectedEndHandleY = (float) (centerY - radius * Math.cos(endAngle + Math.PI));

        return Math.sqrt((selectedEndHandleX - eventX) * (selectedEndHandleX - eventX) + (selectedEndHandleY - eventY) * (selectedEndHandleY - eventY)) < handleRadius;
    }

    /**
     * Returns true when the default locale's short time pattern contains an a, the am/pm marker.
     * Any DateFormat that is not a SimpleDateFormat counts as 24-hour.
     */
    public final boolean usesAmPm() {
        DateFormat f = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
        if (f instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) f).toPattern().contains("a");
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The ticks and the full ring are drawn first, so the arc and handles paint over them.
        drawTicks(canvas);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        canvas.save();
        // Rotating by 90° moves drawArc's 0°, normally at 3 o'clock, to the bottom so it matches
        // angle 0. drawArc then sweeps clockwise in degrees.
        canvas.rotate(90, centerX, centerY);

        RectF arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The arc runs clockwise from endAngle to startAngle. When end is past start, the arc
        // wraps through 0: end 270° and start 90° sweep 360 − 270 + 90 = 180°. Otherwise the sweep
        // is simply start − end.
        if (endAngle > startAngle) {
            canvas.drawArc(arcRect, (float) Math.toDegrees(endAngle), (float) Math.toDegrees((float) (Math.PI * 2)) - (float) Math.toDegrees(endAngle) + (float) Math.toDegrees(startAngle), false, startArcPaint);

        } else {
            canvas.drawArc(arcRect, (float) Math.toDegrees(endAngle), (float) Math.toDegrees(startAngle) - (float) Math.toDegrees(endAngle), false, startArcPaint);

        }

        canvas.restore();

        canvas.save();
        // Rotating by 180° plus endAngle moves the ring's top point onto the endAngle position
        // (getMeasuredHeight()/2 − radius equals centerY − radius). This circle uses
        // startHandlePaint, filled in the arc colour and then outlined in white.
        canvas.rotate((float) Math.toDegrees(Math.PI) + (float) Math.toDegrees(endAngle), centerX, centerY);
        startHandlePaint.setColor(0xff731c43);
        startHandlePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, getMeasuredHeight() / 2 - radius, handleRadius, startHandlePaint);
        startHandlePaint.setColor(0xffffffff);
        startHandlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, getMeasuredHeight() / 2 - radius, handleRadius, startHandlePaint);

        canvas.restore();

        canvas.save();
        // Places the circle at startAngle the same way, using endHandlePaint filled in the ring
        // colour and outlined in white.
        canvas.rotate((float) Math.toDegrees(Math.PI) + (float) Math.toDegrees(startAngle), centerX, centerY);

        endHandlePaint.setColor(0xffb26687);
        endHandlePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, getMeasuredHeight() / 2 - radius, handleRadius, endHandlePaint);
        endHandlePaint.setColor(0xffffffff);
        endHandlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, getMeasuredHeight() / 2 - radius, handleRadius, endHandlePaint);

        canvas.restore();

        canvas.save();
        // Times are reported from drawing, so each redraw during a drag or after setStart/setEnd
        // produces a callback. Angles map to minutes by ×1440/2π: π/2 gives 360, which is 6 h 0 m,
        // and a full 2π gives 24 h 0 m.
        if (listener != null) {
            if (startDragging) {

                float time = Math.round(startAngle * 1440.0f / (Math.PI * 2));
                int h = (int) (time / 60);
                listener.start(h, (int) (time - h * 60));
            }
            if (endDragging) {
                float time = Math.round(endAngle * 1440.0f / (Math.PI * 2));
                int h = (int) (time / 60);
                listener.end(h, (int) (time - h * 60));
            }
        }
        canvas.restore();
        canvas.save();

        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        centerX = w / 2;
        centerY = h / 2;
        // The radius depends on width only. For example, a width of 500 px gives a radius of 200,
        // leaving 50 px on each side for the ring stroke and the handles.
        radius = w / 2.5f;


        setMeasuredDimension(w, h);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle built by onSaveInstanceState is unpacked. The wrapped View state goes to
        // super rather than the Bundle, because the Bundle is not the state View saved.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable status = bundle.getParcelable("instance_status");
            super.onRestoreInstanceState(status);

            startAngle = bundle.getFloat("status_radian_start");
            endAngle = bundle.getFloat("status_radian_end");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps View's own state together with both angles, under keys that onRestoreInstanceState
        // reads back. The dragging flags are not saved.
        Parcelable superState = super.onSaveInstanceState();
        Bundle status = new Bundle();
        status.putParcelable("instance_status", superState);
        status.putFloat("status_radian_start", startAngle);
        status.putFloat("status_radian_end", endAngle);
        return status;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // getActionMasked is the raw action with the pointer-index bits cleared, so ANDing it with
        // the raw action leaves just the masked code.
        int actionCode = action & event.getActionMasked();
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                // The start handle is tested first, so where the two handles overlap, a touch
                // grabs the start handle. A disabled view never begins a drag.
                if (isOnStartHandle(event.getX(), event.getY()) && isEnabled()) {
                    startDragging = true;
                    endDragging = false;
                    endTouched = false;
                    // Recording the touch angle lets MOVE apply only the change, so grabbing a
                    // handle off-centre does not make it jump.
                    touchAngle = angleOf(event.getX(), event.getY());
                } else if (isOnEndHandle(event.getX(), event.getY()) && isEnabled()) {
                    endDragging = true;
                    startDragging = false;
                    endTouched = true;
                    touchAngle = angleOf(event.getX(), event.getY());
                } else {
                    // A touch anywhere else clears both flags, which also stops the callbacks that
                    // setStart or setEnd left switched on.
                    startDragging = false;
                    endDragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragging && isEnabled()) {
                    float temp = angleOf(event.getX(), event.getY());
                    // This handles crossing angle 0 going forward. If the previous angle is above
                    // 270° and the new one is below 90°, the previous angle is moved back by 2π.
                    // So a move from 350° to 10° counts as +20° instead of −340°. Going backwards
                    // across 0, the previous angle is moved forward by 2π instead.
                    if (touchAngle > Math.toRadians(270) && temp < Math.toRadians(90))
                        touchAngle = (float) (touchAngle - (Math.PI * 2));
                    else if (touchAngle < Math.toRadians(90) && temp > Math.toRadians(270))
                        touchAngle = (float) (touchAngle + (Math.PI * 2));
                    // Moves the handle by the pointer's angular change. For example, touchAngle
                    // 1.0 and temp 1.2 rotate startAngle forward by 0.2 rad.
                    startAngle = startAngle + (temp - touchAngle);

                    touchAngle = temp;
                    // Brings startAngle back into [0, 2π] after it passes either end.
                    if (startAngle > (Math.PI * 2))
                        startAngle -= (float) (Math.PI * 2);
                    if (startAngle < 0)
                        startAngle += (float) (Math.PI * 2);
                    // The redraw also reports the new start time to the listener.
                    invalidate();
                } else if (endDragging && isEnabled()) {
                    float temp = angleOf(event.getX(), event.getY());
                    if (touchAngle > Math.toRadians(270) && temp < Math.toRadians(90))
                        touchAngle = (float) (touchAngle - (Math.PI * 2));
                    else if (touchAngle < Math.toRadians(90) && temp > Math.toRadians(270))
                        touchAngle = (float) (touchAngle + (Math.PI * 2));
                    // Applies the same change and wrapping to endAngle.
                    endAngle = endAngle + (temp - touchAngle);

                    touchAngle = temp;
                    if (endAngle > (Math.PI * 2))
                        endAngle -= (float) (Math.PI * 2);
                    if (endAngle < 0)
                        endAngle += (float) (Math.PI * 2);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both drag flags are cleared when the gesture ends or is cancelled.
                startDragging = false;
                endDragging = false;
                break;
            default:
                break;
        }


        // Returning true for every event keeps this view receiving the rest of the gesture. This
        // includes touches that miss the handles and touches that arrive while the view is
        // disabled.
        return true;
    }

    /**
     * Converts minutes to radians by ×2π/1440, so 6:00 gives π/2. Setting endDragging makes the
     * next draw report this time back to the listener. Values past 24 h are not wrapped.
     */
    public void setEnd(int h, int m) {
        endDragging = true;
        endAngle = (float) ((h * 60 + m) * 2.0f * Math.PI / 1440);
        invalidate();
    }

    /**
     * A null listener is ignored, so once a listener is set it stays set.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Applies the same conversion to startAngle. The flag stays set until the next touch-down or
     * the end of a gesture.
     */
    public void setStart(int h, int m) {
        startDragging = true;
        startAngle = (float) ((h * 60 + m) * 2.0f * Math.PI / 1440);
        invalidate();
    }

    /**
     * Receives hours 0 to 24 and minutes 0 to 59, both derived from the handle angles.
     */
    public interface OnTimeChangedListener {
        void start(int h, int m);

        void end(int h, int m);
    }
}
