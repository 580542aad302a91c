/*
 * Builds a settings page header from the TITLE_VIEW attributes. It inflates its layout into
 * itself, then fills in an optional image, title text and divider height. Tapping the back area
 * closes the hosting Activity, and the view registers itself as that area's click listener.
 */
package com.evrotia.livewallpaper.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.resource.Styleable;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

/**
 * 
 * 类描述: 设置页面标题View，点击返回区域关闭当前Activity
 * 
 */
public class DeskSettingPageTitleView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Kept so onClick can cast it to Activity. The view must therefore be created with an Activity
	 * context, or the back tap throws ClassCastException.
	 */
	private Context context;

	private LinearLayout backLayout;

	private TextView titleName;

	public DeskSettingPageTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TITLE_VIEW);
		Drawable imageDrawable = a.getDrawable(R.styleable.TitleView_titleImage);
		CharSequence nameText = a.getText(R.styleable.TitleView_titleText);
		// -1 marks an absent lineHeight attribute; in that case the divider keeps the height its
		// layout gives it.
		int cutLineHeight = a.getDimensionPixelSize(R.styleable.TitleView_lineHeight, -1);
		a.recycle();

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children here and returns this view,
		// so the later findViewById calls, including the one on this, search the same tree.
		View myTitleView = mInflater.inflate(R.layout.desk_setting_page_title_view, this);

		ImageView titleImage = (ImageView) myTitleView.findViewById(R.id.title_image);
		// Image and text are set only when the attribute is present; otherwise the layout's own
		// image and text stay.
		if (imageDrawable != null) {
			titleImage.setImageDrawable(imageDrawable);
		}

		titleName = (TextView) myTitleView.findViewById(R.id.title_name);
		if (nameText != null) {
			titleName.setText(nameText);
		}

		// 裁剪线宽
		if (cutLineHeight != -1) {
			ImageView cutLine = (ImageView) myTitleView.findViewById(R.id.line);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cutLine.getLayoutParams();
			params.height = cutLineHeight;
		}

		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout :
				((Activity) context).finish();
				break;

			default :
				break;
		}
	}
}
