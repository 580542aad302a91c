/*
 * Extends the base row with a CheckBox appended after the inflated title and summary. The box
 * handles no clicks of its own, so every tap reaches the row's onClick, which changes the box
 * first and then passes the event to a CheckBoxClickListener built around this view. setListener
 * keeps a single listener and replaces any earlier one, while setCheckListener adds to a list.
 */
package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings row ending in a check box. A click on the row toggles the box and tells listener,
 * then listeners, through CheckBoxClickListener.
 */
public class DeskSettingItemCheckBoxView extends DeskSettingItemBaseView implements
		View.OnClickListener {
	final CheckBox checkBox;
	SettingItemListener listener;
	/**
	 * Grows with every setCheckListener call and is never cleared here; if the same listener is
	 * added twice, it appears twice.
	 */
	final List<SettingItemListener> listeners = new ArrayList<SettingItemListener>();
	/**
	 * Built with this row, so it can read checkBox, listener and listeners when a click arrives.
	 */
	private final CheckBoxClickListener clickListener = new CheckBoxClickListener(this);

	public DeskSettingItemCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkBox = new CheckBox(context);
		// The row takes the clicks.
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		addView(checkBox);
		setOnClickListener(this);
	}

	public void onClick(View v) {
		// The toggle comes before the click listener runs, so that listener sees the new checked
		// state.
		checkBox.toggle();
		clickListener.onClick(v);
	}

	public void setListener(SettingItemListener listener) {
		this.listener = listener;
	}

	public void setCheckListener(SettingItemListener listener) {
		listeners.add(listener);
	}

	public void setChecked(boolean checked) {
		// Changes the box directly without going through onClick or clickListener, so it is meant
		// for setting the initial state quietly.
		checkBox.setChecked(checked);
	}
}
