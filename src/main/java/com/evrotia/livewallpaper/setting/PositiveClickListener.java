/*
 * Click wrapper for a dialog's positive button: it runs the dialog's positiveListener if one is
 * set, then always dismisses.
 */
package com.evrotia.livewallpaper.setting;

import android.view.View;

class PositiveClickListener
  implements View.OnClickListener
{
  PositiveClickListener(CustomDialog d)
  {
    this.dialog = d;
  }
  
  public void onClick(View v)
  {
    if (this.dialog.positiveListener != null)
      this.dialog.positiveListener.onClick(v);
    this.dialog.dismiss();
  }
  
  private final CustomDialog dialog;
}
