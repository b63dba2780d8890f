/*
 * Builds a vertical layout of a colour preview above four SeekBars. Each bar's listener writes
 * straight into the shared hsv array or the alpha field and then repaints the preview. OK reads
 * that same state through getColor at the moment it is pressed. The bars are filled from the
 * starting colour before their listeners are attached, so opening the dialog changes nothing until
 * a bar is moved.
 */
package com.talvofen.foscamalarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Tab2's colour picker: bars for hue, saturation, value and opacity above a preview. OK hands the
 * ARGB colour to the listener. The second argument carries the starting opacity in its colour
 * channels, as Tab2 builds it from the stored "opacity" (for example #888888 for 88).
 */
public class HSVColorPickerDialog extends AlertDialog {

	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}

	/**
	 * Hue in degrees from 0 to 360, and saturation and value from 0 to 1, as Color.colorToHSV and
	 * Color.HSVToColor use them.
	 */
	private final float[] hsv = new float[3];
	private int alpha;
	private final View preview;

	public HSVColorPickerDialog(Context context, int initialColor, int opacity, final OnColorSelectedListener listener) {
		super(context);
		Color.colorToHSV(initialColor, hsv);
		alpha = Color.red(opacity);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 16, 32, 16);
		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
		addBar(layout, "Hue", 360, Math.round(hsv[0]), 0);
		// Saturation and value are shown as whole percent: 0.5 becomes 50, and moving the bar to
		// 50 stores 50 / 100f = 0.5 again.
		addBar(layout, "Saturation", 100, Math.round(hsv[1] * 100), 1);
		addBar(layout, "Value", 100, Math.round(hsv[2] * 100), 2);
		addBar(layout, "Opacity", 255, alpha, 3);
		setView(layout);
		// Paints the starting colour, since no bar listener has fired yet.
		updatePreview();

		setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.colorSelected(getColor());
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	private void addBar(LinearLayout layout, String label, int max, int value, final int part) {
		TextView text = new TextView(getContext());
		text.setText(label);
		layout.addView(text);
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		// The progress is set before the listener below is attached, so these rounded starting
		// values never overwrite the exact hsv values.
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				switch (part) {
					case 0: hsv[0] = progress; break;
					case 1: hsv[1] = progress / 100f; break;
					case 2: hsv[2] = progress / 100f; break;
					case 3: alpha = progress; break;
				}
				updatePreview();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		layout.addView(bar);
	}

	private int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	private void updatePreview() {
		preview.setBackgroundColor(getColor());
	}
}
