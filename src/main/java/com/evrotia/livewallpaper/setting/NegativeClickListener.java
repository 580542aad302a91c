/*
 * Click wrapper for a dialog's negative button: it runs the dialog's negativeListener if one is
 * set, then always dismisses.
 */
package com.evrotia.livewallpaper.setting;

import android.view.View;

class NegativeClickListener
  implements View.OnClickListener
{
  NegativeClickListener(CustomDialog d)
  {
    this.dialog = d;
  }
  
  public void onClick(View v)
  {
    if (this.dialog.negativeListener != null)
      this.dialog.negativeListener.onClick(v);
    this.dialog.dismiss();
  }
  
  private final CustomDialog dialog;
}
