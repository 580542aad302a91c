/*
 * A CustomDialog holding a ten-step SeekBar whose progress is always one less than the value. The
 * caller sets it up with setPrefKey, setDefaultValue, setItem and addListener, then calls refresh
 * to load the saved value and refreshProgress to place the thumb. onClick, registered as the
 * positive listener, reads the thumb back, updates the item's summary and notifies the listeners.
 * Nothing in this class writes the preference back.
 */
package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a value from 1 to 10 (progress 0 to 9) for the preference prefKey. OK shows it in the
 * item's summary and passes it, as an Integer, to each listener's onSet.
 */
public class SeekBarDialog extends CustomDialog implements View.OnClickListener {
	private final View view;
	private final SeekBar seekBar;
	private final List<SettingItemListener> listeners = new ArrayList<SettingItemListener>();
	private String prefKey;
	private DeskSettingItemBaseView item;
	private int defaultValue;
	private int value;

	public SeekBarDialog(Context context, int id, String title) {
		super(context);
		// Inflated with no parent, so the root's layout params are dropped; the view is handed
		// over later through createContentView.
		view = LayoutInflater.from(context).inflate(R.layout.seek_bar_dialog, null);
		contentLayout = (LinearLayout) view.findViewById(R.id.dialog_content);
		titleView = (TextView) view.findViewById(R.id.title_name);
		titleView.setText(title);
		seekBar = (SeekBar) view.findViewById(R.id.dialog_seek_bar);
		// Max 9 gives progress 0 to 9, which the plus one in onClick maps to values 1 to 10.
		seekBar.setMax(9);
		positiveButton = (Button) view.findViewById(R.id.setting_dialog_ok_btn);
		negativeButton = (Button) view.findViewById(R.id.setting_dialog_cancel_btn);
		// Makes this dialog's own onClick the handler stored in positiveListener.
		positiveListener = this;
	}

	@Override
	public View createContentView() {
		return view;
	}

	public void setPrefKey(String prefKey) {
		this.prefKey = prefKey;
	}

	public void setItem(DeskSettingItemBaseView item) {
		this.item = item;
	}

	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void addListener(SettingItemListener listener) {
		listeners.add(listener);
	}

	/** Reads the saved value. */
	public void refresh() {
		// setPrefKey and setDefaultValue must come first; the default is used only when nothing is
		// stored under the key.
		value = CorePreferences.getInstance().getInt(prefKey, defaultValue);
	}

	/** Moves the bar to the value. */
	public void refreshProgress() {
		// Value 1 puts the thumb at progress 0 and value 10 at 9; SeekBar clamps a stored value
		// outside 1 to 10 to the nearest end.
		seekBar.setProgress(value - 1);
	}

	// OK
	public void onClick(View v) {
		// Overwrites value, so a later refreshProgress without refresh keeps the position that was
		// just confirmed.
		value = seekBar.getProgress() + 1;
		if (item != null) {
			// With no item set, the summary step is skipped and only the listeners hear the value.
			item.setSummary(getContext().getString(R.string.cur_value) + " " + value);
		}
		for (SettingItemListener listener : listeners) {
			// item may be null here and is passed on as it is; for example, a thumb at progress 4
			// sends Integer 5. What onSet returns is ignored.
			listener.onSet(item, Integer.valueOf(value));
		}
	}
}
