package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.resource.Styleable;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

/**
 * A settings row: its title (TITLE_VIEW index 3) over its summary (index 2).
 */
public class DeskSettingItemBaseView extends LinearLayout {
	private final TextView summaryView;

	public DeskSettingItemBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TITLE_VIEW);
		CharSequence title = a.getText(3);
		CharSequence summary = a.getText(2);
		a.recycle();
		inflate(context, R.layout.desk_setting_item, this);
		((TextView) findViewById(R.id.title_name)).setText(title);
		summaryView = (TextView) findViewById(R.id.item_summary);
		setSummary(summary);
	}

	public void setSummary(CharSequence summary) {
		summaryView.setText(summary);
	}
}
