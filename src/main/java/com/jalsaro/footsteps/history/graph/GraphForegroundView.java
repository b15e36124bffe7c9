/*
 * Draws the y-axis labels on top of the chart grid: one label per tick, rising from the bottom of
 * the plot, plus the unit string near the top. It uses the same geometry as GraphBackgroundView,
 * but its labels start one padding above the bottom grid line, so each label sits just above its
 * line. How a label is formatted depends on valueType and maxValue. The setters only store values
 * and do not request a redraw.
 */
package com.jalsaro.footsteps.history.graph;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaro.footsteps.ChartColors.ValueType;
import com.jalsaro.util.DisplayUtils;
import com.jalsaro.util.FormatHelper;

public class GraphForegroundView extends View {

    private double tick = 1.0;
    private double tickCount = 10.0;
    /**
     * Only chooses the label format for general values. It does not scale anything here.
     */
    private double maxValue = 1.0;
    private int labelColor;
    private int valueType;
    private String unitString;
    public GraphForegroundView(Context context) {
        super(context);
    }

    public GraphForegroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphForegroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public GraphForegroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getLabelColor() {
        return labelColor;
    }

    public double getMaxValue() {
        return maxValue;
    }
    public double getTick() {
        return tick;
    }

    public double getTickCount() {
        return tickCount;
    }

    public String getUnitString() {
        return unitString;
    }

    public int getValueType() {
        return valueType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        FormatHelper formatHelper = FormatHelper.getInstance();
        canvas.save();

        // text style
        int textSize = DisplayUtils.dpToPx(getContext(), 13f);
        int padding = DisplayUtils.dpToPx(getContext(), 4f);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int plotHeight = height - padding - textSize * 3;

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(labelColor);
        textPaint.setTextSize((float) textSize);

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);

        float tickCount = (float) this.tickCount;
        // Same spacing as the background's horizontal lines: (plotHeight - padding) / tickCount.
        double lineSpace = (double) (plotHeight - padding) / (double) tickCount;
        lineSpace = (float) lineSpace;

        canvas.translate(0, plotHeight - padding); // start on the bottom!
        // draw the scale
        for (int i = 0; i < (int) this.tickCount; i++) {
            double y = tick * i;
            String label;
            if (valueType == ValueType.DURATION)
            {
                // Duration ticks are shown in an hours-and-minutes format.
                label = FormatHelper.formatHoursMinutes(y);
            }
            else if (valueType == ValueType.STEP_COUNT)
            {
                // Only whole step counts are labeled. With a tick of 0.5 the labels read 0, "", 1,
                // "", 2, and so on.
                label = Math.round(y) == y ? formatHelper.formatInteger((int) Math.round(y)) : "";
            }
            else
            {
                // Above 10 the cast truncates toward zero, for example 12.5 becomes "12". At 10 or
                // below, one decimal is kept so small scales stay readable.
                label = (maxValue > 10.0) ? formatHelper.formatInteger((int) y) : formatHelper.formatOneDecimal(y);
            }
            canvas.drawText(label, padding, 0, textPaint);
            canvas.translate(0, -(float) lineSpace);
        }

        // draw units
        canvas.drawText(unitString, padding, padding + textSize, textPaint);

        canvas.restore();


    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }



    public void setTick(double tick) {
        this.tick = tick;
    }

    public void setTickCount(double tickCount) {
        this.tickCount = tickCount;
    }

    public void setUnitString(String unitString) {
        this.unitString = unitString;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }
}
