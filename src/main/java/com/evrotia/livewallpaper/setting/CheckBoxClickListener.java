/*
 * Click handler for a checkbox setting row. On each click it reads the box's checked state and
 * reports it through onPreSet, first to the row's single listener and then to each listener in its
 * collection.
 */
package com.evrotia.livewallpaper.setting;

import android.view.View;

class CheckBoxClickListener
  implements View.OnClickListener
{
  CheckBoxClickListener(DeskSettingItemCheckBoxView c)
  {
    checkBoxView = c;
  }
  
  public void onClick(View v)
  {
    boolean flag = checkBoxView.checkBox.isChecked();
    if (checkBoxView.listener != null) 
      checkBoxView.listener.onPreSet(checkBoxView, flag);
    // The listeners collection must not be null.
    for (SettingItemListener itemListener : checkBoxView.listeners)
      itemListener.onPreSet(checkBoxView, flag);
  }
  
  private final DeskSettingItemCheckBoxView checkBoxView;
}
