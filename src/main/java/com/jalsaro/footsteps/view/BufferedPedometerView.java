/*
 * Renders a decorative background once into an off-screen bitmap and then copies that bitmap onto
 * the canvas on each draw. The bitmap is built from the colour scheme in two layers. The lower
 * layer is a vertical fade from a transparent primary colour to the shadow colour. Over it sits a
 * shape whose top edge is a downward-bulging arc near mid-height, filled with an accent-to-primary
 * gradient. The bitmap is rebuilt when the size changes or a scheme is set, but only once a scheme
 * and a positive size both exist.
 */
package com.jalsaro.footsteps.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalsaro.footsteps.ChartColors;

public
class BufferedPedometerView
    extends FrameLayout
{

  public BufferedPedometerView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // FrameLayout skips onDraw by default, and clearing this flag is what lets the cached bitmap
    // appear.
    setWillNotDraw(false);
  }

  private ChartColors.ColorScheme colorScheme = null;
  private
  Paint paint;
  private Bitmap bitmap;

  @Override
  protected void onDraw(Canvas canvas) {
    // bitmap stays null until a scheme and a positive size have both been seen, so nothing is
    // drawn before then.
    if(null != bitmap) {
      canvas.drawBitmap(bitmap, 0, 0, paint);
    }
  }

  private void buildBitmap(int w, int h) {
    ShapeDrawable bg = new ShapeDrawable(new RectShape());

    // With alpha 0 the top of the fade lets the primary colour from setBackgroundColor show
    // through.
    int topColor = ColorUtils.setAlphaComponent(colorScheme.primaryColor, 0);
    int bottomColor = colorScheme.shadowColor;
    LinearGradient gradient = new LinearGradient(0, 0, 0, h, topColor, bottomColor, Shader.TileMode.CLAMP);
    Paint paint = bg.getPaint();
    paint.setShader(gradient);
    paint.setDither(true);
    bg.setBounds(0, 0, w, h+0);
    bg.setDither(true);

    final float horizontalPadding = 0.37f;
    final float verticalPadding = 0.054f;

    Path path = new Path();
    // Sweeping -180 from 180 traces the lower half of an oval wider than the view. For w=100 and
    // h=200 the oval is (-37, -5.4, 137, 105.4), so the edge dips to y≈105 at the centre and meets
    // the view sides higher up.
    path.arcTo(new RectF(-w * horizontalPadding, h * -verticalPadding / 2, w * (1 + horizontalPadding), h * (1 + verticalPadding) / 2), 180, -180, true);

    // These lines run down the right edge, across the bottom and up the left side, enclosing the
    // region under the arc.
    path.lineTo(w, h);
    path.lineTo(0, h);
    path.lineTo(0, h / 2);

    ShapeDrawable fg = new ShapeDrawable(new PathShape(path, w, h));
    fg.setIntrinsicHeight(h);
    fg.setIntrinsicWidth(w);

    float[] hsl = new float[3];
    ColorUtils.colorToHSL(colorScheme.accentColor, hsl);

    int topColorLighter = colorScheme.accentColor;
    bottomColor = colorScheme.primaryColor;
    // The gradient spans 0.5h to 0.815h, and CLAMP keeps pure accent above and pure primary below.
    gradient = new LinearGradient(0, h * .5f, 0, h * .815f, topColorLighter, bottomColor, Shader.TileMode.CLAMP);
    fg.getPaint().setShader(gradient);
    fg.setBounds(0, 0, w, h+0);
    fg.setDither(true);

    // ARGB_8888 keeps the alpha needed by the transparent top of the fade.
    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    if(null != bitmap) {
      Canvas c = new Canvas(bitmap);
      bg.draw(c);
      fg.draw(c);

      // Filtering is off because the bitmap is drawn unscaled at the origin.
      this.paint = new Paint();
      this.paint.setAntiAlias(false);
      this.paint.setFilterBitmap(false);
      this.paint.setDither(true);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Both checks are required: buildBitmap dereferences colorScheme, and Bitmap.createBitmap
    // rejects zero sizes.
    if(colorScheme != null
        && w > 0 && h > 0)
    {
      setBackgroundColor(colorScheme.primaryColor);
      buildBitmap(w, h);
    }
  }

  public void setColorScheme(ChartColors.ColorScheme colorScheme) {
    this.colorScheme = colorScheme;
    setBackgroundColor(this.colorScheme.primaryColor);

    // A view that is already laid out may not get another onSizeChanged, so the bitmap is rebuilt
    // here.
    if(getWidth() > 0 && getHeight() > 0) {
      buildBitmap(getWidth(), getHeight());
    }
  }

  public ChartColors.ColorScheme getColorScheme() {
    return colorScheme;
  }
}
