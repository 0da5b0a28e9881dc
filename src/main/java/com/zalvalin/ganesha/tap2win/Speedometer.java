/*
 * Draws a half-circle dial whose angle runs from 180 degrees for 0 at the left to 360 degrees for
 * maxSpeed at the right, with coloured ranges, ticks, labels, a numeric readout and a needle. Each
 * setter stores its field and calls invalidate, setMaxSpeed through setSpeed, and onDraw
 * recomputes the whole layout from the public fields on every frame. speed is kept within
 * 0..maxSpeed by clamp whenever it goes through a setter. The animated setSpeed cancels any
 * running animation and drives the plain setSpeed on each frame. The fields are public, so a
 * direct assignment skips both clamp and invalidate.
 */
package com.zalvalin.ganesha.tap2win;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Half-circle gauge: 0 at the left, maxSpeed at the right, with ticks, labels, coloured ranges
 * and a needle at the current speed.
 */
public class Speedometer extends View {

    /** Turns a major tick value into its label text. */
    public interface LabelFormatter {
        /**
         * Called once per major tick in onDraw with the tick value and the current maxSpeed.
         */
        String format(double speed, double maxSpeed);
    }

    /**
     * Needle value; through the setters NaN or a negative becomes 0 and anything above maxSpeed
     * becomes maxSpeed.
     */
    public double speed = 0;
    public double maxSpeed = 100;
    /**
     * Distance between labelled ticks; zero or a negative draws no ticks or labels at all.
     */
    public double majorTickStep = 20;
    /**
     * Unlabelled ticks between two major ones, with negatives counted as 0; with a step of 20 and
     * 1 minor tick, ticks fall at 0, 10, 20 and so on.
     */
    public int minorTicks = 1;
    /**
     * Readout text size; onDraw also subtracts it from the height when sizing the radius.
     */
    public float unitsTextSize = 24;
    /**
     * When null, labels print whole values without decimals and other values in full.
     */
    public LabelFormatter labelConverter;
    // Each range is {begin, end, color}.
    public final List<double[]> ranges = new ArrayList<>();

    /**
     * The last animation started, kept only so that the next animated setSpeed can cancel it.
     */
    private ValueAnimator animator;
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused arc bounds, so onDraw allocates no rectangle per frame.
     */
    private final RectF oval = new RectF();

    public Speedometer(Context context) {
        this(context, null);
    }

    public Speedometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Speedometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rangePaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.LTGRAY);
        tickPaint.setStrokeWidth(2);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        needlePaint.setColor(Color.RED);
        needlePaint.setStrokeWidth(5);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setLabelConverter(LabelFormatter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    /**
     * Re-clamps the current speed to the new maximum: speed 80 with a new max of 50 becomes 50.
     * Stored ranges are cut to the maximum only when drawn.
     */
    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
        setSpeed(speed);
    }

    public void setMajorTickStep(double majorTickStep) {
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    public void setMinorTicks(int minorTicks) {
        this.minorTicks = minorTicks;
        invalidate();
    }

    public void setUnitsTextSize(float unitsTextSize) {
        this.unitsTextSize = unitsTextSize;
        invalidate();
    }

    public void setSpeed(double speed) {
        this.speed = clamp(speed);
        invalidate();
    }

    /** Adds a coloured range of the dial. */
    public void addColoredRange(double begin, double end, int color) {
        // The colour int is held as a double, which represents any int exactly, and is cast back
        // in onDraw.
        ranges.add(new double[] {begin, end, color});
        invalidate();
    }

    /** Animates the needle from the current speed to the given one. */
    public ValueAnimator setSpeed(double speed, long duration, long startDelay) {
        // Without the cancel, two animators would both call setSpeed on every frame and the needle
        // would jump between their values.
        if (animator != null) {
            animator.cancel();
        }
        // Taken from the needle's present value, possibly partway through a cancelled animation,
        // so a new animation starts where the needle is.
        final double from = this.speed;
        final double to = clamp(speed);
        // Animate a 0..1 fraction so the last frame lands exactly on the target.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(duration);
        anim.setStartDelay(startDelay);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Interpolates on the animator's fraction: from 20 to 60 at f 0.25 gives 30. Each
                // frame goes through the clamping setSpeed and so also redraws.
                setSpeed(f >= 1f ? to : from + (to - from) * f);
            }
        });
        animator = anim;
        anim.start();
        // Returned so that callers can add listeners or cancel it.
        return anim;
    }

    /**
     * NaN fails every comparison, so it is caught explicitly; otherwise Math.min would pass it
     * through.
     */
    private double clamp(double value) {
        if (Double.isNaN(value) || value < 0) {
            return 0;
        }
        return Math.min(value, maxSpeed);
    }

    // Canvas angle (degrees, clockwise from 3 o'clock) of a value: 180 is 0, 360 is maxSpeed.
    private float angleOf(double value) {
        // With max 100, value 50 gives 270, straight up, because canvas y grows downwards; the
        // maxSpeed check in onDraw keeps the divisor positive.
        return (float) (180 + 180 * value / maxSpeed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // For 300 by 200 with no padding and text size 24: min(150, 176) * 0.9 = 135.
        float radius = Math.min(w / 2, h - unitsTextSize) * 0.9f;
        // Returns before angleOf could divide by a zero maxSpeed and before arcs of no size are
        // drawn.
        if (radius <= 0 || maxSpeed <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2;
        // Centres the dial's height plus the readout below it: (200 + 135 - 24) / 2 = 155.5, so
        // the arc top sits at 20.5.
        float cy = getPaddingTop() + (h + radius - unitsTextSize) / 2;
        float arcWidth = radius * 0.08f;

        // Coloured ranges, drawn along the outer edge.
        float r = radius - arcWidth / 2;
        // A stroke is centred on its path, so the inset of half the arc width keeps the band's
        // outer edge at radius.
        oval.set(cx - r, cy - r, cx + r, cy + r);
        rangePaint.setStrokeWidth(arcWidth);
        for (double[] range : ranges) {
            // Range ends are cut to 0..maxSpeed before they become angles, and the sweep is the
            // end angle minus the start angle.
            float start = angleOf(Math.max(0, range[0]));
            float end = angleOf(Math.min(maxSpeed, range[1]));
            rangePaint.setColor((int) range[2]);
            canvas.drawArc(oval, start, end - start, false, rangePaint);
        }

        // Ticks and labels.
        textPaint.setTextSize(radius * 0.1f);
        if (majorTickStep > 0) {
            // Step 20 with 1 minor tick gives 20 / 2 = 10.
            double minorStep = majorTickStep / (Math.max(0, minorTicks) + 1);
            // The small epsilon lets a final tick that lands on maxSpeed through repeated
            // fractional steps still be drawn despite rounding.
            for (int i = 0; i * minorStep <= maxSpeed + 1e-9; i++) {
                double value = i * minorStep;
                // Every (minorTicks + 1)th tick, counting from 0, is major and gets a label.
                boolean major = i % (Math.max(0, minorTicks) + 1) == 0;
                double rad = Math.toRadians(angleOf(value));
                float cos = (float) Math.cos(rad);
                float sin = (float) Math.sin(rad);
                // Ticks hang inwards from the inner side of the band: major ones 10% of the radius
                // long, minor ones 5%.
                float inner = radius - arcWidth - (major ? radius * 0.1f : radius * 0.05f);
                float outer = radius - arcWidth;
                canvas.drawLine(cx + inner * cos, cy + inner * sin,
                        cx + outer * cos, cy + outer * sin, tickPaint);
                if (major) {
                    String label;
                    if (labelConverter != null) {
                        label = labelConverter.format(value, maxSpeed);
                    } else if (value == Math.rint(value)) {
                        label = String.valueOf((long) value);
                    } else {
                        label = String.valueOf(value);
                    }
                    // Labels sit one text height inside the tick, and the third of a size added to
                    // y lowers the baseline towards the text's middle.
                    float lr = inner - textPaint.getTextSize();
                    canvas.drawText(label, cx + lr * cos,
                            cy + lr * sin + textPaint.getTextSize() / 3, textPaint);
                }
            }
        }

        // The current speed under the dial, in the units text size.
        float labelSize = textPaint.getTextSize();
        textPaint.setTextSize(unitsTextSize);
        // The readout is speed rounded to a whole number, so 4.6 shows "5", drawn just below the
        // centre.
        canvas.drawText(String.valueOf(Math.round(speed)), cx, cy + unitsTextSize * 0.9f, textPaint);
        textPaint.setTextSize(labelSize);

        // Needle.
        double rad = Math.toRadians(angleOf(speed));
        // The needle spans 75% of the radius from the centre, and a hub of 5% covers its base.
        float len = radius * 0.75f;
        canvas.drawLine(cx, cy, cx + len * (float) Math.cos(rad),
                cy + len * (float) Math.sin(rad), needlePaint);
        canvas.drawCircle(cx, cy, radius * 0.05f, needlePaint);
    }
}
