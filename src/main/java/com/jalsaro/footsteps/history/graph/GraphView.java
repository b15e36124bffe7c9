/*
 * Draws one column of the history bar chart, which is a single date. The column shows a bar for
 * total, walking or running, or all three side by side, each scaled against a shared maxValue. It
 * also draws the two-digit day of the month under the plot and a full date label on the 1st, 10th
 * and 20th. onSizeChanged computes the horizontal margins and bar widths, and onDraw reads them
 * together with the values from the setters. The date must be set before the first draw, because
 * Calendar.setTime dereferences it. maxValue must be positive for the bar heights to scale.
 */
package com.jalsaro.footsteps.history.graph;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaro.footsteps.ChartColors;
import com.jalsaro.footsteps.ChartColors.ActivityType;
import com.jalsaro.util.DisplayUtils;
import com.jalsaro.util.FormatHelper;

import java.util.Calendar;
import java.util.Date;

public class GraphView extends View {

    /**
     * Compared against ChartColors.ActivityType. Any value other than TOTAL, WALK or RUN draws all
     * three bars.
     */
    private int activityType;
    private int labelColor;
    private double maxValue;
    private double totalValue;
    private double walkValue;
    private double runValue;
    private Date date;


    /**
     * Set only in onSizeChanged: the single bar's inset and the plot width it is derived from.
     */
    private int marginLeft, plotWidth;

    /**
     * Set only in onSizeChanged: the left edge of the centered half-width bar, and that half
     * width.
     */
    private int barOffset, barWidth;



    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public GraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getActivityType() {
        return activityType;
    }

    public Date getDate() {
        return date;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getRunValue() {
        return runValue;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public double getWalkValue() {
        return walkValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        // label style
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(labelColor);

        // text style
        int textSize = DisplayUtils.dpToPx(getContext(), 13f);
        int padding = DisplayUtils.dpToPx(getContext(), 4f);

        textPaint.setTextSize((float) textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Uses the same plot baseline formula as the two other graph views, so the bars stand on
        // the bottom grid line.
        int plotHeight = height - padding - textSize * 3;

        double valueHeight;
        // draw the value bars
        switch (activityType)
        {
            case ActivityType.TOTAL:
                // total
                paint.setColor(ChartColors.colorGray);
                // The bar takes its share of the usable height. A value equal to maxValue reaches
                // y=padding, the top grid line. For example, with a plotHeight of 71, padding of
                // 12 and 500 of 1000, valueHeight is 29.5 and the top is (int) 41.5 = 41.
                valueHeight = (plotHeight - padding) * (totalValue / maxValue);
                // Single mode fills the plot width between the two margins. The +1 includes the
                // right-hand pixel.
                canvas.drawRect(new Rect(marginLeft, (int) (plotHeight - valueHeight), width - marginLeft + 1, plotHeight), paint);
                break;
            case ActivityType.WALK:
                // walk
                paint.setColor(ChartColors.colorGreen);
                valueHeight = (plotHeight - padding) * (walkValue / maxValue);
                canvas.drawRect(new Rect(marginLeft, (int) (plotHeight - valueHeight), width - marginLeft + 1, plotHeight), paint);
                break;
            case ActivityType.RUN:
                // run
                paint.setColor(ChartColors.colorBlue);
                valueHeight = (plotHeight - padding) * (runValue / maxValue);
                canvas.drawRect(new Rect(marginLeft, (int) (plotHeight - valueHeight), width - marginLeft + 1, plotHeight), paint);
                break;
            // Three overlapping half-width bars, painted in order, so run covers walk where they
            // overlap. For example, with a width of 100, barWidth is 46 and barOffset is 27. Total
            // spans 27 to 74, walk shifts right by 23 to 50–97, and run shifts left to 4–51.
            default:
                // total
                paint.setColor(ChartColors.colorGray);
                valueHeight = (plotHeight - padding) * (totalValue / maxValue);
                canvas.drawRect(new Rect(barOffset, (int) (plotHeight - valueHeight), width - barOffset + 1, plotHeight), paint);
                // walk
                paint.setColor(ChartColors.colorGreen);
                valueHeight = (plotHeight - padding) * (walkValue / maxValue);
                canvas.drawRect(new Rect(barOffset + barWidth / 2, (int) (plotHeight - valueHeight), width - barOffset + 1 + barWidth / 2, plotHeight), paint);
                // run
                paint.setColor(ChartColors.colorBlue);
                valueHeight = (plotHeight - padding) * (runValue / maxValue);
                canvas.drawRect(new Rect(barOffset - barWidth / 2, (int) (plotHeight - valueHeight), width - barOffset + 1 - barWidth / 2, plotHeight), paint);
                break;
        }



        FormatHelper formatHelper = FormatHelper.getInstance();

        // day
        int day = c.get(Calendar.DAY_OF_MONTH);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // %02d pads single digits, so the 5th is drawn as "05", centered, one text line below the
        // plot.
        canvas.drawText(String.format("%02d", day), width / 2, plotHeight + textSize + padding, textPaint);

        // date label on the 1st, 10th and 20th
        if (day == 1 || day == 10 || day == 20)
        {
            String s = formatHelper.formatDate(date);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(s, marginLeft, textSize * 2 + plotHeight + padding, textPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A fixed 4 pixels, not converted from dp like the text metrics, so the gap between
        // columns does not grow with screen density.
        int margin = 4;
        plotWidth = w - margin * 2;

        // Half the plot width is used for each bar in the three-bar layout.
        barWidth = plotWidth / 2;

        marginLeft = (w - plotWidth) / 2;

        // Left edge that centers a bar of barWidth in the view. For example, (100-46)/2 = 27.
        barOffset = (w - barWidth) / 2;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setRunValue(double runValue) {
        this.runValue = runValue;
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }

    public void setWalkValue(double walkValue) {
        this.walkValue = walkValue;
    }
}
