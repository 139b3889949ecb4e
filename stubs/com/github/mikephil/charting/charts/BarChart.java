// Stand-in for MPAndroidChart's BarChart (com.github.PhilJay:MPAndroidChart, not served): a plain View that draws the bars of the BarData it is given.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One bar per entry, in its data set colour, growing up from the zero line for positive values
 * and down for negative ones, with the x label under each bar. A tap on a bar's column reports
 * that entry to the listener; a tap elsewhere reports nothing selected. A sideways drag moves a
 * zoomed chart.
 */
public class BarChart extends View {

    private BarData data;
    private String description = "";
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;
    private float phaseY = 1f;
    private float zoomX = 1f, zoomY = 1f, zoomCenterX = 0f, zoomCenterY = 0f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Each bar's column (full chart height) in drawing coordinates, by position in the data set. */
    private final List<RectF> columns = new ArrayList<RectF>();
    private final GestureDetector gestureDetector;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11 * density);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(Math.max(1f, density));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectAt(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A sideways drag pans a zoomed chart, at most to its first or last bar.
                if (zoomX > 1f) {
                    zoomCenterX = Math.max(0f, Math.min(getWidth(), zoomCenterX + distanceX / (zoomX - 1f)));
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    /** Grows the bars from the zero line to their full height over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    /** The chart has no double-tap zoom; its one caller turns it off. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Multiplies the current zoom by the given factors, around the point (x, y) of the view. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        zoomX *= scaleX;
        zoomY *= scaleY;
        zoomCenterX = x;
        zoomCenterY = y;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps and sideways drags are handled here. MPAndroidChart also zooms on a pinch by
        // default.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void selectAt(float touchX, float touchY) {
        if (listener == null) {
            return;
        }
        // Undo the zoom so the point is compared with the columns as they were laid out.
        float x = zoomCenterX + (touchX - zoomCenterX) / zoomX;
        float y = zoomCenterY + (touchY - zoomCenterY) / zoomY;
        if (data != null && data.getDataSet() != null) {
            List<BarEntry> entries = data.getDataSet().getYVals();
            for (int i = 0; i < columns.size() && i < entries.size(); i++) {
                if (columns.get(i).contains(x, y)) {
                    BarEntry entry = entries.get(i);
                    // The data set index is always 0 here, and the tapped bar is never drawn
                    // highlighted, while MPAndroidChart marks the selected bar on the chart.
                    listener.onValueSelected(entry, 0, new Highlight());
                    return;
                }
            }
        }
        listener.onNothingSelected();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        columns.clear();
        if (data == null || data.getDataSet() == null || data.getDataSet().getYVals() == null
                || data.getDataSet().getYVals().isEmpty()) {
            return;
        }
        BarDataSet dataSet = data.getDataSet();
        List<BarEntry> entries = dataSet.getYVals();
        List<String> xVals = data.getXVals();
        float density = getResources().getDisplayMetrics().density;
        float textHeight = textPaint.getTextSize();
        boolean footer = legend.isEnabled() || description.length() > 0;

        float left = getPaddingLeft() + 8 * density;
        float right = getWidth() - getPaddingRight() - 8 * density;
        float top = getPaddingTop() + 8 * density;
        float bottom = getHeight() - getPaddingBottom() - textHeight - 6 * density
                - (footer ? textHeight + 6 * density : 0);
        if (right <= left || bottom <= top) {
            return;
        }

        int slots = entries.size();
        for (BarEntry entry : entries) {
            slots = Math.max(slots, entry.getXIndex() + 1);
        }
        float max = 0f, min = 0f;
        for (BarEntry entry : entries) {
            max = Math.max(max, entry.getVal());
            min = Math.min(min, entry.getVal());
        }
        float range = (max - min) == 0f ? 1f : (max - min);
        float zeroY = top + (bottom - top) * (max / range);
        float slotWidth = (right - left) / slots;

        // The zoom applies to the bars inside the chart area; the x labels stay below it, under
        // their zoomed columns.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        canvas.scale(zoomX, zoomY, zoomCenterX, zoomCenterY);
        // No y-axis labels or grid lines are drawn here, while MPAndroidChart draws both by
        // default.
        canvas.drawLine(left, zeroY, right, zeroY, axisPaint);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float slotLeft = left + slotWidth * entry.getXIndex();
            float barLeft = slotLeft + slotWidth * 0.15f;
            float barRight = slotLeft + slotWidth * 0.85f;
            float barEnd = zeroY - (bottom - top) * (entry.getVal() / range) * phaseY;
            barPaint.setColor(dataSet.getColor(i));
            canvas.drawRect(barLeft, Math.min(zeroY, barEnd), barRight, Math.max(zeroY, barEnd), barPaint);
            columns.add(new RectF(slotLeft, top, slotLeft + slotWidth, bottom + textHeight + 6 * density));
        }
        canvas.restore();
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            if (xVals != null && entry.getXIndex() < xVals.size() && xVals.get(entry.getXIndex()) != null) {
                String label = xVals.get(entry.getXIndex());
                float slotCenter = left + slotWidth * (entry.getXIndex() + 0.5f);
                float zoomedCenter = zoomCenterX + (slotCenter - zoomCenterX) * zoomX;
                if (zoomedCenter >= left && zoomedCenter <= right) {
                    canvas.drawText(label, zoomedCenter - textPaint.measureText(label) / 2f, bottom + textHeight + 2 * density, textPaint);
                }
            }
        }

        float footerBaseline = getHeight() - getPaddingBottom() - 4 * density;
        if (legend.isEnabled() && dataSet.getLabel() != null) {
            barPaint.setColor(dataSet.getColor(0));
            canvas.drawRect(left, footerBaseline - textHeight * 0.8f, left + textHeight * 0.8f, footerBaseline, barPaint);
            canvas.drawText(dataSet.getLabel(), left + textHeight * 1.2f, footerBaseline, textPaint);
        }
        if (description.length() > 0) {
            canvas.drawText(description, right - textPaint.measureText(description), footerBaseline, textPaint);
        }
    }
}
