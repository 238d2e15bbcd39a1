/*
 * Hosts a TiltView built from the source and result bitmaps, wires the three mode buttons and the
 * OK and cancel buttons to one click listener, and reports the outcome through TiltListener.
 * setBitmaps, setTiltState and setListener store fields that onCreateView reads, so they must be
 * called before the view is created. Pressing a mode button changes the controller's mode and
 * highlights that button, and OK hands the controller's current state to the listener.
 */
package com.norsato.android.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import beauty.plus.camera.R;

import com.norsato.android.tilt.TiltState.TiltMode;

public class TiltFragment extends Fragment {

	public interface TiltListener {
		public void onConfirm(TiltState tiltState);
		public void onCancel();
	}

	/**
	 * Every clickable view in the fragment shares this one listener, which branches on the view
	 * id.
	 */
	class TiltClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.tilt_button_none) {
				tiltView.tiltController.setMode(TiltMode.NONE);
				selectMode(TiltMode.NONE);
			} else if (id == R.id.tilt_button_radial) {
				tiltView.tiltController.setMode(TiltMode.RADIAL);
				selectMode(TiltMode.RADIAL);
			} else if (id == R.id.tilt_button_linear) {
				tiltView.tiltController.setMode(TiltMode.LINEAR);
				selectMode(TiltMode.LINEAR);
			} else if (id == R.id.tilt_ok) {
				// The state reported is the controller's live state, not the tiltState field
				// passed to setTiltState.
				listener.onConfirm(tiltView.tiltController.tiltState);
			} else if (id == R.id.tilt_cancel) {
				if(listener != null)
					listener.onCancel();
			}
		}

	}

	public Bitmap sourceBitmap, resultBitmap;
	TiltView tiltView;
	OnClickListener clickListener = new TiltClickListener();
	Button[] tiltButtons = new Button[3];

	TiltListener listener;

	TiltState tiltState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_tilt, container, false);
		// The display size is passed to TiltView along with the bitmaps and the initial state.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		tiltView = new TiltView(getActivity(), sourceBitmap, resultBitmap, display.getWidth(), display.getHeight(), tiltState);
		LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		((FrameLayout)root.findViewById(R.id.tilt_view_container)).addView(tiltView, params);
		Button noneBtn = (Button) root.findViewById(R.id.tilt_button_none);
		noneBtn.setOnClickListener(clickListener);
		Button radialBtn = (Button) root.findViewById(R.id.tilt_button_radial);
		radialBtn.setOnClickListener(clickListener);
		Button lineBtn = (Button) root.findViewById(R.id.tilt_button_linear);
		lineBtn.setOnClickListener(clickListener);

		// The array order none, radial, linear must match TiltMode.getIndex(), because selectMode
		// uses that index to pick the button.
		tiltButtons[0] = noneBtn;
		tiltButtons[1] = radialBtn;
		tiltButtons[2] = lineBtn;

		// The highlighted button comes from the supplied state if there is one, otherwise from the
		// state the controller already holds.
		if (tiltState != null) {
			selectMode(tiltState.mode);
		} else if (tiltView != null && tiltView.tiltController != null && tiltView.tiltController.tiltState != null) {
			selectMode(tiltView.tiltController.tiltState.mode);
		}

		View okBtn = root.findViewById(R.id.tilt_ok);
		okBtn.setOnClickListener(clickListener);
		View cancelBtn = root.findViewById(R.id.tilt_cancel);
		cancelBtn.setOnClickListener(clickListener);
		return root;
	}

	public void setBitmaps(Bitmap src, Bitmap result) {
		sourceBitmap = src;
		resultBitmap = result;
	}

	public void setTiltState(TiltState tiltState) {
		this.tiltState = tiltState;
	}

	public void setListener(TiltListener listener) {
		this.listener = listener;
	}

	/**
	 * Resets all three buttons to the normal selector and then gives only the chosen mode's button
	 * the pressed colour, so exactly one button looks selected.
	 */
	private void selectMode(TiltState.TiltMode mode) {
		for (Button btn : tiltButtons) {
			btn.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
		}
		tiltButtons[mode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
	}

	/**
	 * Cancels with the same callback as the cancel button and does nothing when no listener has
	 * been set.
	 */
	public void cancel() {
		if (listener != null) {
			listener.onCancel();
		}
	}
}
