/*
 * Draws the grid behind the history bar chart: horizontal lines from the bottom of the plot area
 * up to its top, then vertical lines spaced the same distance apart. A band of three text heights
 * plus padding at the bottom stays free of horizontal lines for the labels that the other graph
 * views draw there. The setters only store values and do not call invalidate, so the caller must
 * trigger a redraw after changing the color or tick count.
 */
package com.jalsaro.footsteps.history.graph;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.jalsaro.util.DisplayUtils;

public class GraphBackgroundView extends View {

    private double tick = 1.0;
    private double tickCount = 10.0;
    private int gridColor;

    public GraphBackgroundView(Context context) {
        super(context);
    }

    public GraphBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public GraphBackgroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The path is one full-height line at x=0, and the canvas is moved to redraw it further left
     * each time. The loop draws tickCount+3 lines at x = width + lineSpace - k*lineSpace. For
     * example, a width of 300, a spacing of 20 and 10 ticks give lines at x = 320, 300, …, 80.
     */
    private void drawVerticalLines(Canvas canvas) {
        canvas.save();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridColor);
        paint.setStrokeWidth(1f);

        int textSize = DisplayUtils.dpToPx(getContext(), 13f);
        int padding = DisplayUtils.dpToPx(getContext(), 4f);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(0, height);

        float tickCount = (float) this.tickCount;
        // Here padding is subtracted twice, so the vertical spacing is plotHeight/tickCount for
        // this smaller height.
        int plotHeight = height - padding - textSize * 3 - padding;
        double lineSpace = (double) plotHeight / (double) tickCount;
        lineSpace = (float) lineSpace;

        canvas.translate(width + 2 * (float) lineSpace, 0); // start all the way over
        for (int i = 0; i <= (int) this.tickCount + 2; i++) {
            canvas.translate(-(float) lineSpace, 0);
            canvas.drawPath(path, paint);
        }

        canvas.restore();

    }


    public int getGridColor() {
        return gridColor;
    }

    public double getTick() {
        return tick;
    }

    public double getTickCount() {
        return tickCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // save and restore wrap the translations, so drawVerticalLines starts from an untranslated
        // canvas.
        canvas.save();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridColor);
        paint.setStrokeWidth(1f);

        int textSize = DisplayUtils.dpToPx(getContext(), 13f);
        int padding = DisplayUtils.dpToPx(getContext(), 4f);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);

        float tickCount = (float) this.tickCount;
        // The baseline of the plot. For example, a height of 200 px, a 39 px text size and 12 px
        // padding give 200-12-117 = 71.
        int plotHeight = height - padding - textSize * 3;
        // The spacing divides the plot height minus the top padding, so the last line lands one
        // padding below the top edge. For example, (71-12)/10 = 5.9 px gives lines at y = 71,
        // 65.1, …, 12.
        double lineSpace = (double) (plotHeight - padding) / (double) tickCount;
        lineSpace = (float) lineSpace;

        canvas.translate(0, plotHeight); // start on the bottom
        // Runs tickCount+1 times, so both the bottom and top bounds get a line.
        for (int i = 0; i <= (int) this.tickCount; i++) { // tickCount + 1 for the upper bound not in the loop
            canvas.drawPath(path, paint);
            canvas.translate(0, -(float) lineSpace);
        }

        canvas.restore();

        drawVerticalLines(canvas);

    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setTick(double tick) {
        this.tick = tick;
    }

    public void setTickCount(double tickCount) {
        this.tickCount = tickCount;
    }
}
