package com.norsato.android.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Opens the text screen and keeps the texts placed on the photo.
 */
public class TextController {

    static final String TAG = "text_lib";
    ViewGroup container;

    /**
     * Shows the text screen in containerId; its OK puts the text into container.
     */
    public void addText(FragmentActivity activity, ViewGroup container, int containerId) {
        this.container = container;
        TextLibFragment fragment = new TextLibFragment();
        fragment.controller = this;
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, TAG).commit();
    }

    /**
     * Puts the written text on the photo and closes the text screen.
     */
    void onOk(FragmentActivity activity, TextData data) {
        addView(activity, container, data);
        dismissFragment(activity);
    }

    static void addView(FragmentActivity activity, ViewGroup container, TextData data) {
        container.addView(new TextItemView(activity, data), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public boolean onBackPressed(FragmentActivity activity) {
        return dismissFragment(activity);
    }

    /**
     * Closes the text screen if it is open and says whether it was.
     */
    public boolean dismissFragment(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) return false;
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        return true;
    }

    /**
     * Unselects every selected text or sticker and says whether one was.
     */
    public static boolean clearSelection(ViewGroup container) {
        boolean selected = false;
        for (int n = 0; n < container.getChildCount(); n++) {
            View child = container.getChildAt(n);
            selected |= child.isSelected();
            child.setSelected(false);
        }
        return selected;
    }

    /**
     * Puts the data of the texts in container into bundle, under key or a key of its own.
     */
    public void saveState(Bundle bundle, ViewGroup container, String key) {
        ArrayList<TextData> texts = new ArrayList<>();
        for (int n = 0; n < container.getChildCount(); n++) {
            if (container.getChildAt(n) instanceof TextItemView) {
                texts.add(((TextItemView) container.getChildAt(n)).getTextData());
            }
        }
        bundle.putParcelableArrayList(key == null ? TAG : key, texts);
    }

    /**
     * Puts the texts that saveState kept back into container, with their fonts loaded again.
     */
    public void restoreState(FragmentActivity activity, Bundle bundle, ViewGroup container, int containerId, String key) {
        ArrayList<TextData> texts = bundle.getParcelableArrayList(key == null ? TAG : key);
        for (TextData data : texts) {
            data.typeface = TypefaceLoader.load(activity, data.font);
            addView(activity, container, data);
        }
    }

    /**
     * Hooks a text screen that the activity has recreated up to this controller and container.
     */
    public void reattach(FragmentActivity activity, ViewGroup container, int containerId) {
        this.container = container;
        TextLibFragment fragment = (TextLibFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment != null) fragment.controller = this;
    }

    /**
     * Sets paint to the text's style and returns the text's area with its background. Its first
     * place is centred on (screenWidth / 2, screenWidth) in screen coordinates.
     */
    static RectF measure(TextData data, Paint paint, int screenWidth) {
        paint.setTypeface(data.typeface);
        paint.setTextSize(screenWidth / 10f);
        paint.setTextAlign(Paint.Align.values()[data.align]);
        float width = 0, pad = screenWidth / 40f;
        String[] lines = data.message.split("\n");
        for (String line : lines) width = Math.max(width, paint.measureText(line));
        float w = width / 2 + pad, h = lines.length * paint.getFontSpacing() / 2 + pad;
        return new RectF(screenWidth / 2f - w, screenWidth - h, screenWidth / 2f + w, screenWidth + h);
    }

    /**
     * Draws the text's background and its lines, each aligned within the widest one.
     */
    public static void drawText(Canvas canvas, TextData data, int screenWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = measure(data, paint, screenWidth);
        float pad = screenWidth / 40f;
        float x = rect.left + pad + data.align * (rect.width() / 2 - pad);
        float y = rect.top + pad - paint.ascent();
        paint.setColor(data.bgColor);
        canvas.drawRect(rect, paint);
        paint.setColor(data.color);
        for (String line : data.message.split("\n")) {
            canvas.drawText(line, x, y, paint);
            y += paint.getFontSpacing();
        }
    }
}
