/*
 * setStateDrawables takes the normal drawable first and the pressed drawable second.
 */
package com.talvetro.gamecenter.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * A top-bar button whose background shows one drawable while pressed and another otherwise.
 */
final class PressableButton extends Button
{
  PressableButton(Context paramContext)
  {
    super(paramContext);
  }

  final void setStateDrawables(Drawable paramDrawable1, Drawable paramDrawable2)
  {
    StateListDrawable localStateListDrawable = new StateListDrawable();
    localStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, paramDrawable2);
    // States are matched in the order added, so the pressed entry goes first. The empty state set
    // matches every state and must come last, or it would hide the pressed look.
    localStateListDrawable.addState(new int[0], paramDrawable1);
    setBackgroundDrawable(localStateListDrawable);
  }
}
