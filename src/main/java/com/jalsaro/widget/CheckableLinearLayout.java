/*
 * Adds a checked state to a LinearLayout so that state-list drawables on it can react to checking.
 * The checkable flag decides whether any extra state is added at all, and the checked flag picks
 * which set is added. Changing either flag calls refreshDrawableState, which leads back into
 * onCreateDrawableState.
 */
package com.jalsaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public
class CheckableLinearLayout
    extends LinearLayout
    implements android.widget.Checkable
{
  //
  //=========================================================
  // private
  //=========================================================
  //
  private static final int[ ] CHECKABLE_STATE = new int[ ]
  {
      android.R.attr.state_checkable
  };

  /**
   * state_checkable is also in the checked set, so selectors keyed on checkable still match when
   * the layout is checked.
   */
  private static final int[ ] CHECKED_STATE = new int[ ]
  {
      android.R.attr.state_checkable,
      android.R.attr.state_checked
  };

  private boolean checkable = false;
  private boolean checked = false;

  //
  //=========================================================
  // public
  //=========================================================
  //
  public CheckableLinearLayout(Context context) {
    super(context);
  }

  public CheckableLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public int[ ] onCreateDrawableState(int extraSpace) {
    if(checkable) {
      // Two extra slots are reserved because the larger merged set holds two states, and
      // mergeDrawableStates fills the spare slots at the end.
      final int[ ] drawableState = super.onCreateDrawableState(extraSpace + 2);

      if(isChecked()) {
        mergeDrawableStates(drawableState, CHECKED_STATE);
      }
      else {
        mergeDrawableStates(drawableState, CHECKABLE_STATE);
      }

      return drawableState;
    }

    // When the layout is not checkable, the checked flag is still stored but adds no state.
    return super.onCreateDrawableState(extraSpace);
  }

  public void setCheckable(boolean checkable) {
    this.checkable = checkable;
    refreshDrawableState();
  }

  @Override
  public void setChecked(boolean checked) {
    // Skipping an unchanged value avoids a needless drawable refresh.
    if(checked != this.checked) {
      this.checked = checked;
      refreshDrawableState();
    }
  }

  @Override
  public void toggle() {
    // Toggling works even when the layout is not checkable, and the result becomes visible once
    // setCheckable(true) is called.
    setChecked(! checked);
  }
}
