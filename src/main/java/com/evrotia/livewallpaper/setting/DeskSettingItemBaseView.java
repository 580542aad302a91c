/*
 * A compound LinearLayout that reads its title and summary from XML attributes, inflates
 * desk_setting_item into itself and fills the two TextViews. Subclasses append their own widgets
 * after this, and setSummary changes only the summary view.
 */
package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.resource.Styleable;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

/**
 * A settings row: its title over its summary.
 */
public class DeskSettingItemBaseView extends LinearLayout {
	private final TextView summaryView;

	public DeskSettingItemBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TITLE_VIEW);
		CharSequence title = a.getText(R.styleable.TitleView_titleText);
		CharSequence summary = a.getText(R.styleable.TitleView_summaryText);
		// Both texts are copied out before recycle, because the TypedArray must not be read after
		// it is recycled.
		a.recycle();
		// Inflating with this view as root attaches the layout's children, so the findViewById
		// calls below can find them.
		inflate(context, R.layout.desk_setting_item, this);
		((TextView) findViewById(R.id.title_name)).setText(title);
		summaryView = (TextView) findViewById(R.id.item_summary);
		// A missing attribute gives null text, which leaves the summary empty.
		setSummary(summary);
	}

	public void setSummary(CharSequence summary) {
		summaryView.setText(summary);
	}
}
