/*
 * Runs a photo crop screen over a bitmap handed in by the caller. Each time the fragment resumes
 * it builds a CropView for that bitmap and centres it in a container. It also wires eleven mode
 * buttons and the ok, apply and cancel buttons to one shared click listener. A mode tap changes
 * the CropView's mode and highlights the matching button. Apply and cancel report to the
 * CropListener, so setBitmap and setListener must both run before the fragment resumes and the
 * user taps.
 */
package com.norsato.android.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import beauty.plus.camera.R;

/**
 * Fragment for Photo Crop
 */
public class CropFragment extends Fragment {

    /**
     * Rebuilt at every onResume(), so it is null until the first resume and is then replaced on
     * each later one.
     */
    CropView cropView;
    String path;
    String outputPath;
    Context context;
    Button[] buttons;
    /**
     * Set to true in onResume() and never reset to false in this class.
     */
    boolean ready = false;
    Bitmap bitmap;
    android.app.Activity activity;
    CropListener listener;

    public interface CropListener {
        void onCrop(int left, int top, int right, int bottom);

        void onCancel();
    }

    /**
     * One instance handles all fourteen wired views: eleven mode buttons plus ok, apply and
     * cancel.
     */
    View.OnClickListener clickListener = new ButtonClickListener();

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            myClickHandler(view);
        }
    }

    /**
     * Ignored until onResume() has set ready, so no callback fires before the crop view and buttons
     * exist.
     */
    private void onCancelClick() {
        if (ready) {
            listener.onCancel();
        }
    }

    private void onApplyClick() {
        if (ready) {
            // The four edges are read from the crop view at the moment of the tap, in the order
            // left, top, right, bottom.
            listener.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
        }
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
                                          android.os.Bundle savedInstanceState) {
        // Declares that this fragment takes part in the options menu of its host.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // Both fields come from getActivity() rather than from the parameter, and they hold the
        // same object.
        context = getActivity();
        this.activity = getActivity();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike onCancelClick(), this does not check ready, so it calls the listener even before the
     * first resume.
     */
    public void cancel() {
        listener.onCancel();
    }

    /**
     * Restyles all eleven buttons as unselected, then highlights the one at num. num must be 0 to
     * 10, and buttons must already be filled by onResume().
     */
    void selectButton(int num) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setBackgroundResource(R.drawable.crop_border);
            buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
        buttons[num].setBackgroundResource(R.drawable.crop_border_selected);
        buttons[num].setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
    }

    /**
     * Maps each mode button to the same zero-based index for both the crop view mode and the
     * highlight. For example, button4 gives mode 3 and highlights buttons[3]. The ok and apply
     * buttons share one path, and ids that match none of these are ignored.
     */
    public void myClickHandler(android.view.View view) {
        if(view.getId()==R.id.button1)
        {
            cropView.setMode(0);
            selectButton(0);
        }
        else if(view.getId()==R.id.button2)
        {
            cropView.setMode(1);
            selectButton(1);
        }
        else if(view.getId()==R.id.button3)
        {
            cropView.setMode(2);
            selectButton(2);
        }
        else if(view.getId()==R.id.button4)
        {
            cropView.setMode(3);
            selectButton(3);
        }
        else if(view.getId()==R.id.button5)
        {
            cropView.setMode(4);
            selectButton(4);
        }
        else if(view.getId()==R.id.button6)
        {
            cropView.setMode(5);
            selectButton(5);
        }
        else if(view.getId()==R.id.button7)
        {
            cropView.setMode(6);
            selectButton(6);
        }
        else if(view.getId()==R.id.button8)
        {
            cropView.setMode(7);
            selectButton(7);
        }
        else if(view.getId()==R.id.button9)
        {
            cropView.setMode(8);
            selectButton(8);
        }
        else if(view.getId()==R.id.button10)
        {
            cropView.setMode(9);
            selectButton(9);
        }
        else if(view.getId()==R.id.button11)
        {
            cropView.setMode(10);
            selectButton(10);
        }
        else if(view.getId()==R.id.button_ok || view.getId()==R.id.button_apply_action)
        {
            onApplyClick();
        }
        else if(view.getId()==R.id.button_cancel_action)
        {
            onCancelClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both are cleared on every resume, so the crop view is built from the bitmap with a null
        // path.
        path = null;
        outputPath = null;

        ready = true;

        // Sized from the full screen width and height in pixels, and fed with whatever bitmap
        // setBitmap() last stored.
        cropView = new CropView(context, path, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, bitmap, 1);
        RelativeLayout rl = (RelativeLayout)getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParam.addRule(RelativeLayout.CENTER_HORIZONTAL, android.widget.RelativeLayout.TRUE);
        rlParam.addRule(RelativeLayout.CENTER_VERTICAL, android.widget.RelativeLayout.TRUE);
        // The view made at an earlier resume goes, so the container holds only this one.
        rl.removeAllViews();
        rl.addView(cropView, rlParam);

        // The order of this array must match the indexes used in myClickHandler(), or the
        // highlight would land on the wrong button.
        buttons = new Button[11];
        buttons[0] = (Button)getView().findViewById(R.id.button1);
        buttons[1] = (Button)getView().findViewById(R.id.button2);
        buttons[2] = (Button)getView().findViewById(R.id.button3);
        buttons[3] = (Button)getView().findViewById(R.id.button4);
        buttons[4] = (Button)getView().findViewById(R.id.button5);
        buttons[5] = (Button)getView().findViewById(R.id.button6);
        buttons[6] = (Button)getView().findViewById(R.id.button7);
        buttons[7] = (Button)getView().findViewById(R.id.button8);
        buttons[8] = (Button)getView().findViewById(R.id.button9);
        buttons[9] = (Button)getView().findViewById(R.id.button10);
        buttons[10] = (Button)getView().findViewById(R.id.button11);

        for (Button button : buttons) {
            button.setOnClickListener(clickListener);
        }

        Button crop_ok_button = (Button)getView().findViewById(R.id.button_ok);
        crop_ok_button.setOnClickListener(clickListener);

        View crop_apply_button = getView().findViewById(R.id.button_apply_action);
        crop_apply_button.setOnClickListener(clickListener);

        View crop_cancel_button = getView().findViewById(R.id.button_cancel_action);
        crop_cancel_button.setOnClickListener(clickListener);

        // Every resume restarts at the first mode, so a mode chosen before the fragment paused is
        // not kept.
        selectButton(0);
        cropView.setMode(0);
    }

}
