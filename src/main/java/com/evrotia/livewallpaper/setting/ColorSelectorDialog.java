/*
 * Dialog for picking two hues, one per ball image, with a seek bar for each. It seeds both bars
 * from the hues stored in SettingsCache. Every bar change decodes the ball drawable afresh,
 * hue-rotates it through ImageUtils and keeps the new hue in a field. OK dismisses and passes both
 * field values to every registered ColorSelectedListener. Cancel only dismisses, and the reset
 * buttons move a bar back to its middle, which is hue 0. Nothing here writes the hues back to the
 * cache.
 */
package com.evrotia.livewallpaper.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.badlogic.gdx.graphics.Color;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ColorSelectorDialog extends Dialog implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorChangeListener {

	/**
	 * Current hues in degrees, -180..180. They are seeded in createContentView, updated on each
	 * bar change and read by confirm.
	 */
	private float outBallColor;
	private float innerBallColor;

	/**
	 * The list is created on the first add. Adding the same listener twice makes it notified
	 * twice.
	 */
	public void addListener(ColorSelectedListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<ColorSelectedListener>();
		}
		listeners.add(listener);
	}

	private List<ColorSelectedListener> listeners;
	private Context context;
	ImageButton resetOutBallButton;
	ImageButton resetInnerBallButton;
	ImageView outBallImageView;
	ImageView innerBallImageView;
	private SeekBar outBallSeekBar;
	private SeekBar innerBallSeekBar;

	public ColorSelectorDialog(Context context) {
		super(context, R.style.SettingDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a context, no content view is built or set.
		if (context != null) {
			View view = createContentView();
			if (view != null) {
				setContentView(view);
			}
		}
	}

	private View createContentView() {
		SettingsCache cache = SettingsCache.getInstance();
		// Both keys must hold non-null Float values in the cache; otherwise the cast or the
		// unboxing throws.
		float outBallColorValue = ((Float) cache.getValue("out_ball_color"))
				.floatValue();
		float innerBallColorValue = ((Float) cache.getValue("inner_ball_color"))
				.floatValue();
		// hue range -180..180 maps onto seek bar range 0..180
		int outBallProgress = (int) ((outBallColorValue + 180) / 2);
		// The cast truncates: hue 31 gives 105.5, stored as 105, which maps back to hue 30.
		int innerBallProgress = (int) ((innerBallColorValue + 180) / 2);

		// These exact values stand only until a bar change callback replaces them with the value
		// derived from progress.
		this.outBallColor = outBallColorValue;
		this.innerBallColor = innerBallColorValue;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.color_selector, null);

		Bitmap outBallImgSrc = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.out_ball_show);
		Bitmap innerBallImgSrc = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.inner_ball_show);
		resetOutBallButton = (ImageButton) view
				.findViewById(R.id.setting_img_reset_outball_color);
		resetInnerBallButton = (ImageButton) view
				.findViewById(R.id.setting_img_reset_inner_ball_color);

		outBallImageView = (ImageView) view
				.findViewById(R.id.setting_show_out_ball_img);
		outBallImageView.setImageBitmap(outBallImgSrc);
		innerBallImageView = (ImageView) view
				.findViewById(R.id.setting_show_inner_ball_img);
		innerBallImageView.setImageBitmap(innerBallImgSrc);

		this.outBallSeekBar = ((SeekBar) view
				.findViewById(R.id.setting_seek_bar_out_ball));
		// A max of 180 makes each step worth two degrees of hue: progress p means hue p*2-180.
		this.outBallSeekBar.setMax(180);
		// The listener is attached before setProgress so that a change to the bar's progress runs
		// onProgressChanged and draws the rotated preview.
		this.outBallSeekBar.setOnSeekBarChangeListener(this);
		outBallSeekBar.setProgress(outBallProgress);

		this.innerBallSeekBar = ((SeekBar) view
				.findViewById(R.id.setting_seek_bar_inner_ball));
		this.innerBallSeekBar.setMax(180);
		this.innerBallSeekBar.setOnSeekBarChangeListener(this);
		this.innerBallSeekBar.setProgress(innerBallProgress);

		// When progress is 0 and the bar already holds 0, setProgress is no change and fires no
		// callback. The preview is therefore rotated here directly, by -180 degrees.
		if (outBallProgress == 0) {
			Bitmap outBallImageSrcRotated = adjustBitmap(outBallImgSrc,
					outBallColorValue, 0);
			outBallImageView.setImageBitmap(outBallImageSrcRotated);
			// applyHueRotation has already recycled the source, so this check normally finds it
			// recycled.
			if (!outBallImgSrc.isRecycled()) {
				outBallImgSrc.recycle();
			}
		}
		if (innerBallProgress == 0) {
			Bitmap innerBallImageSrcRotated = adjustBitmap(innerBallImgSrc,
					innerBallColorValue, 0);
			innerBallImageView.setImageBitmap(innerBallImageSrcRotated);
			if (!innerBallImgSrc.isRecycled()) {
				innerBallImgSrc.recycle();
			}
		}
		view.findViewById(R.id.setting_dialog_ok_btn).setOnClickListener(this);
		view.findViewById(R.id.setting_dialog_cancel_btn)
				.setOnClickListener(this);
		this.resetOutBallButton.setOnClickListener(this);
		this.resetInnerBallButton.setOnClickListener(this);
		return view;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_dialog_cancel_btn:
			cancelSelection();
			break;
		case R.id.setting_dialog_ok_btn:
			confirm();
			break;
		case R.id.setting_img_reset_outball_color:
			// Progress 90 maps to hue 0. The resulting change callback redraws the preview and
			// resets the stored hue.
			this.outBallSeekBar.setProgress(90);
			break;
		case R.id.setting_img_reset_inner_ball_color:
			this.innerBallSeekBar.setProgress(90);
		}

	}

	private void cancelSelection() {
		dismiss();
	}

	/**
	 * Dismisses before notifying, and null entries are skipped. Bars the user never moved still
	 * report the hues seeded from the cache.
	 */
	private void confirm() {
		dismiss();
		if (listeners != null) {
			Iterator<ColorSelectedListener> it = listeners.iterator();
			while (it.hasNext()) {
				ColorSelectedListener listener = it.next();
				if (listener != null) {
					listener.onColorSelected(this.outBallColor,
							this.innerBallColor);
				}
			}
		}
	}

	@Override
	public void onColorChanged(boolean selectedColor, ColorItem oldColor,
			Color newColor, int direction) {
	}

	/**
	 * The angle comes from progress: progress 0 gives -180 degrees. ImageUtils recycles the input
	 * bitmap.
	 */
	private Bitmap adjustBitmap(Bitmap bitmap, float hue, int progress) {
		float color = progress * 2 - 180;
		bitmap = ImageUtils.applyHueRotation(bitmap, (int) color);
		return bitmap;
	}

	/**
	 * Runs for user drags and programmatic setProgress alike, since fromUser is not checked. The
	 * drawable is decoded anew each time because applyHueRotation recycles its input. For example,
	 * progress 45 stores hue -90 and shows a preview rotated by -90 degrees.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		if (seekBar != null) {
			int id = seekBar.getId();

			Resources res = context.getResources();
			switch (id) {
			case R.id.setting_seek_bar_out_ball:
				Bitmap outBallBitmap = BitmapFactory.decodeResource(res,
						R.drawable.out_ball_show);
				this.outBallColor = (progress * 2 - 180);
				Bitmap outBallRotateBitmap = ImageUtils.applyHueRotation(
						outBallBitmap, (int) this.outBallColor);
				outBallImageView.setImageBitmap(outBallRotateBitmap);
				break;
			case R.id.setting_seek_bar_inner_ball:
				Bitmap innerBallBitmap = BitmapFactory.decodeResource(res,
						R.drawable.inner_ball_show);
				this.innerBallColor = (progress * 2 - 180);
				Bitmap innerBallRotateBitmap = ImageUtils.applyHueRotation(
						innerBallBitmap, (int) this.innerBallColor);
				this.innerBallImageView.setImageBitmap(innerBallRotateBitmap);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
