/*
 * Base dialog whose subclasses build the view in createContentView and fill in contentLayout,
 * titleView and the two buttons. onCreate then sizes contentLayout, hooks the buttons to
 * dismissing wrappers and shows the view. A null view from createContentView leaves the dialog
 * without content.
 */
package com.evrotia.livewallpaper.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

public class CustomDialog extends Dialog {
	public LinearLayout contentLayout;
	public TextView titleView;
	public Button positiveButton;
	public View.OnClickListener positiveListener;
	public Button negativeButton;
	public View.OnClickListener negativeListener;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = createContentView();
		if (view != null) {
			adjustLayoutWidth(this.contentLayout, this.context);
			bindButtons();
			setContentView(view);
		}
	}

	/**
	 * Returns null here, which makes onCreate skip sizing, binding and setContentView.
	 */
	public View createContentView() {
		return null;
	}

	/**
	 * Width is the shorter screen side minus the padding dimension; for example, 1080x1920 with 60
	 * px padding gives 1020. contentLayout must already have layout params.
	 */
	public static void adjustLayoutWidth(LinearLayout contentLayout,
			Context context) {
		if ((contentLayout != null) && (context != null)) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int realWidth = metrics.widthPixels;
			int realHeight = metrics.heightPixels;
			if (realWidth > realHeight) {
				realWidth = realHeight;
			}
			int padding_w = (int) context.getResources().getDimension(
					R.dimen.dialog_padding_width);
			realWidth -= padding_w;
			ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
			params.width = realWidth;
		}
	}

	@Override
	public void setTitle(int resId) {
		if (this.titleView != null)
			this.titleView.setText(resId);
	}

	/**
	 * Either button may be missing. Each button that is present gets a wrapper that calls the
	 * matching listener field at click time and then dismisses.
	 */
	public void bindButtons() {
		if (this.positiveButton != null)
			this.positiveButton.setOnClickListener(new PositiveClickListener(
					this));
		if (this.negativeButton == null)
			return;
		this.negativeButton.setOnClickListener(new NegativeClickListener(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected CustomDialog(Context context) {
		super(context, R.style.SettingDialog);
		this.context = context;
	}
}
