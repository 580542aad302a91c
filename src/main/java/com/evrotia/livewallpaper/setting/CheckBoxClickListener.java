package com.evrotia.livewallpaper.setting;

import android.view.View;

import java.util.Iterator;

/**
 * Passes the checkbox state to the single listener first, then to each registered listener in
 * iteration order.
 */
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
    // The listeners collection must not be null. Its entries are cast to SettingItemListener.
    for (Iterator iterator = checkBoxView.listeners.iterator(); iterator.hasNext(); ((SettingItemListener)iterator.next()).onPreSet(checkBoxView, flag));
  }
  
  private final DeskSettingItemCheckBoxView checkBoxView;
}
