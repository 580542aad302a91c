/*
 * Header view for the settings screen: it reads the title text and an optional text size from the
 * TITLE_VIEW attributes and applies them to a TextView inflated into itself.
 */
package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.resource.Styleable;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

/**
 * 
 * 类描述: 设置界面标题View
 * 
 */
public class DeskSettingTitleView extends RelativeLayout {
	
	private TextView titleView;

	public DeskSettingTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Shares the TITLE_VIEW attributes with the page title; the text size is read only here,
		// with a default from resources.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TITLE_VIEW);
		CharSequence titleText = a.getText(R.styleable.TitleView_titleText);
		// Falls back to desk_setting_title_text_default_size when titleTextSize is absent;
		// getDimension returns pixels in both cases.
		float textSize = a.getDimension(R.styleable.TitleView_titleTextSize, context.getResources().getDimension(
				R.dimen.desk_setting_title_text_default_size));
		a.recycle();

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myTitleView = mInflater.inflate(R.layout.desk_setting_title_view, this);
		titleView = (TextView) myTitleView.findViewById(R.id.title_name);
		// A missing titleText yields null, which the TextView shows as empty text.
		titleView.setText(titleText);
		// setTextSize(float) takes scaled-pixel units, so the pixel dimension is passed through
		// ScreenUtil.pxToDp first.
		titleView.setTextSize(ScreenUtil.pxToDp(textSize));
	}
}
