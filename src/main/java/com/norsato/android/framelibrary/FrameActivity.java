/*
 * Runs a full-screen photo editor that places a picture inside a decorative frame over a
 * background, and lets the user move, scale, rotate, mirror, crop, blur and apply effects to it
 * before saving or sharing. onCreate loads the launch picture into baseBitmap, which also serves
 * as the first background, then decodes the chosen frame's overlay and mask and builds FrameView,
 * whose resetLayout derives every drawing matrix from the screen size and the banner and footer
 * heights. Gestures and toolbar buttons then change imageMatrix and call applyStickerMatrices, so
 * text and sticker views stay aligned with the picture. baseBitmap and sourceBitmap can be the
 * same object, so several replacement paths compare them before recycling. Saving goes through
 * SaveImageTask, whose exportBitmap redraws the same layers into a file and then finishes, shares
 * or opens a result screen.
 */
package com.norsato.android.framelibrary;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import beauty.plus.camera.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norsato.android.activity.SaveActivity;
import com.norsato.android.adapter.FrameAdapter;
import com.norsato.android.ads.AdUnitIds;
import com.norsato.android.canvas.CanvasData;
import com.norsato.android.canvas.CanvasMatrix;
import com.norsato.android.canvas.TextController;
import com.norsato.android.canvas.TextData;
import com.norsato.android.canvas.TextItemView;
import com.norsato.android.imageloading.AdPolicy;
import com.norsato.android.imageloading.BaseAsyncTask;
import com.norsato.android.d.CropFragment;
import com.norsato.android.data.FrameRepository;
import com.norsato.android.image.BitmapLoader;
import com.norsato.android.image.ImagePicker;
import com.norsato.android.squareartlibrary.BitmapCrop;
import com.norsato.android.squareartlibrary.FullEffectFragment;
import com.norsato.android.squareartlibrary.SquareArtData;
import com.norsato.android.stickerlibrary.StickerController;
import com.norsato.android.stickerlibrary.StickerData;
import com.norsato.android.stickerlibrary.StickerView;
import com.norsato.android.e.ScreenUtils;
import com.norsato.android.widget.DecorableView;
import com.norsato.android.widget.GestureRotator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;
import permissions.dispatcher.PermissionRequest;

/**
 * The annotation tells lint that the class may use level-13 APIs such as Display.getSize; onCreate
 * still checks the version at run time before calling it.
 */
@TargetApi(13)
public class FrameActivity extends FragmentActivity {

    protected static final String TAG = "FrameActivity";
    /**
     * Unselected icons for the four footer tabs, indexed like tabButtons in selectTab: button_pip,
     * button_pip_layout, button_pip_blender and button_pip_blur. WHITE_TAB_ICONS must keep the
     * same order, because selectTab uses one index for both arrays.
     */
    private static final int[] PINK_TAB_ICONS = {R.drawable.ic_frame_pic_pink,
            R.drawable.square_tools_pink, R.drawable.collage_border_pink,
            R.drawable.collage_blur_pink,} ;
    private final static int[] WHITE_TAB_ICONS = {R.drawable.ic_frame_pic_white,
            R.drawable.square_tools, R.drawable.collage_border,
                R.drawable.collage_blur} ;
    ImagePicker imagePicker;
    /**
     * Request code for SaveActivity; any return from it, whatever the result code, runs the
     * interstitial check in onActivityResult.
     */
    private final int REQUEST_SAVE    = 357;

    /**
     * Action codes carried from the save buttons to SaveImageTask: 4 saves and closes, 5 shares to
     * one app, 3 opens the save screen. The task compares them with ==, so the three values must
     * stay distinct.
     */
    int               ACTION_SAVE                 = 4;

    int               ACTION_SHARE                = 5;

	int               ACTION_OPEN                 = 3;

    /**
     * Request codes for the two chooser launches; onActivityResult copies the matching one into
     * pendingRequest so PickerCallback knows which bitmap to replace.
     */
    final private int REQUEST_PICK_BACKGROUND     = 221;
    final private int REQUEST_PICK_FOREGROUND     = 443;

    private FrameAdapter frameAdapter;
    ArrayList<FrameItem> frameItems;
    FrameView frameView;
    AlertDialog dialog;
    StickerController stickerController;
    Button[] tabButtons;
    TextController textController;
    float headerHeight;
    float footerHeight;
    /**
     * onCrop hands the rectangle to FrameView.cropImage, which replaces the picture, then drops
     * the fragment's bitmap reference, since cropImage may just have recycled that bitmap, and
     * removes the fragment.
     */
    CropFragment.CropListener cropListener = new CropFragment.CropListener() {
        @Override
        public void onCancel() {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

        @Override
        public void onCrop(int left, int top, int right, int bottom) {
            frameView.cropImage(left, top, right, bottom);
            cropFragment.setBitmap((Bitmap) null);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }
    };
    /**
     * Created or found by ensureEffectFragment; afterwards it is shown and hidden, not removed.
     */
    FullEffectFragment effectFragment;
    SquareArtData squareArtData;

    /**
     * Loaded in onCreate and assigned to the flipper on each change by switchPanel.
     */
    private Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight;
    private CropFragment cropFragment;
    /**
     * bannerHeight is the smart banner's pixel height, used by resetLayout; footerViewHeight is
     * the footer's measured height and stays 0 until the first layout pass.
     */
    private float bannerHeight;
    private int footerViewHeight;

    @BindView(R.id.pip_blur_text)
    TextView blurText;
    @BindView(R.id.pip_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.pip_main_layout)
    RelativeLayout mainLayout;
    AdView adView;

    /**
     * sourceBitmap is the background drawn behind the frame, baseBitmap the picture the user
     * moves, frameBitmap the black mask that clips it and overlayBitmap the decoration drawn on
     * top. On launch sourceBitmap and baseBitmap are the same object.
     */
    Bitmap sourceBitmap, frameBitmap, overlayBitmap, baseBitmap;
    @BindView(R.id.sticker_view_container)
    FrameLayout textAndStickerViewContainer;

    @BindView(R.id.pip_view_flipper)
    ViewFlipper viewFlipper;

    /**
     * imageMatrix places the picture, frameMatrix the background, overlayMatrix the mask and
     * sourceMatrix the overlay; FrameView.resetLayout rebuilds all four, and they are null until
     * it first runs.
     */
    Matrix imageMatrix, frameMatrix, sourceMatrix, overlayMatrix;
    /**
     * processedBitmap is the blurred or effect-processed version of baseBitmap; it is drawn
     * instead of baseBitmap while non-null, not recycled and blendMode is 0 or 2.
     */
    Bitmap blurredBitmap, processedBitmap;
    private InterstitialAd interstitialAd;
    /**
     * Longest side used when decoding the launch picture; onCreate overwrites it with the MAX_SIZE
     * extra.
     */
    int maxSize = 600;
    private RecyclerView.LayoutManager frameLayoutManager;

    /**
     * Filled in onCreate before FrameView is built, because the view's constructor and resetLayout
     * size everything from them.
     */
    int screenHeight = 0;
    int screenWidth = 0;

    /**
     * Draws bitmap shifted by (-x, -y) into a w x h bitmap. Any area outside it stays transparent.
     */
    public static Bitmap cropBitmap (Bitmap bitmap, int x, int y, int w, int h, boolean filter)
    {
        // Example: an 800x600 bitmap with x 100, y 0, w 600 and h 600 yields its middle 600x600
        // square; a w wider than the bitmap leaves transparent columns at the right.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(bitmap, -x, -y, paint);
        return result;
    }

    /**
     * Replaces the background: decodes the file at half of maxSize, crops it to its centred
     * square, then blurs it with a radius that grows with its size.
     */
    private void loadSourceBitmap (String path, int maxSize) {
	    // On launch sourceBitmap is the same object as baseBitmap, the picture still on screen, so
	    // it is recycled only when it is a separate background.
	    if (sourceBitmap != null && sourceBitmap != baseBitmap) sourceBitmap.recycle();
        // When the decode yields null, nothing below runs.
        Bitmap bitmap = BitmapLoader.loadBitmap(path, maxSize / 2);
		if (bitmap != null) {
			sourceBitmap = bitmap;
			Bitmap cropped = null;
			// Centre crop on the shorter side. Example: 800x600 gives an x offset of 400 - 300 =
			// 100 and a 600x600 square; a square input leaves cropped null and keeps the bitmap as
			// decoded.
			if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
	            cropped = cropBitmap(sourceBitmap, (sourceBitmap.getWidth()/2 - sourceBitmap.getHeight()/2), 0, sourceBitmap.getHeight(), sourceBitmap.getHeight(), false);
			} else if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
	            cropped = cropBitmap(sourceBitmap, 0, (sourceBitmap.getHeight()/2 - sourceBitmap.getWidth()/2), sourceBitmap.getWidth(), sourceBitmap.getWidth(), false);
	        }
			// The uncropped decode is recycled once the square copy has taken its place.
			if (cropped != null && sourceBitmap != cropped) {
				if (sourceBitmap != null) sourceBitmap.recycle();
				sourceBitmap = cropped;
			}

			if (blurredBitmap != null) blurredBitmap.recycle();
			blurredBitmap = null;

            // The expression reduces to 9 per 400 pixels of width, rounded: 400 gives 9, 800 gives
            // 18, and 50 gives 1.125, rounded to 1, which the floor below raises to 2.
            int intensity = Math.round((float) Math.sqrt((sourceBitmap.getWidth() * sourceBitmap.getWidth()) / (400.0f * 400.0f)) * 9);

            if (intensity < 2) {
                intensity = 2;
            }
			if (appContext != null) {
				BlurFactor params = new BlurFactor();
				params.width = sourceBitmap.getWidth();
				params.height = sourceBitmap.getHeight();
				params.radius = intensity;
				sourceBitmap = Blur.of(appContext, sourceBitmap, params);
			}
		}
	}

    /**
     * Returns an opaque all-black bitmap the size of the input and recycles the input, so the
     * caller must not touch the argument afterwards. For frame masks this means only the mask's
     * size reaches the SRC_IN step in drawContent.
     */
    private Bitmap makeBlackCopy (Bitmap bitmap) {
	    Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(copy);
		canvas.drawColor(Color.BLACK);
		bitmap.recycle();
	    return copy;
	 }

    /**
     * Returning from SaveActivity shows the interstitial, unless AdPolicy reports ad-free, before
     * the result code is checked, so it also runs when the save screen returns RESULT_CANCELED.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_SAVE) {
			if (!AdPolicy.isAdFree(appContext)) {
				BitmapLoader.showInterstitial(null, interstitialAd, this, "FRAME_ACT");
			}
		}

        if (resultCode != RESULT_OK) {
            return;
        }
        // imagePicker is set only by initImagePicker, so if the activity was recreated while the
        // chooser was open it is null here and is rebuilt with the callback attached.
        if (imagePicker == null) {
            initImagePicker();
        }
        if (requestCode == REQUEST_PICK_FOREGROUND) {
            // pendingRequest is set before handleResult so that PickerCallback, when the picker
            // reports an image, reads which slot the image fills.
            pendingRequest = REQUEST_PICK_FOREGROUND;

            imagePicker.handleResult(data);

        }
        if (requestCode == REQUEST_PICK_BACKGROUND) {
            pendingRequest = REQUEST_PICK_BACKGROUND;

            imagePicker.handleResult(data);
        }
    }

    /**
     * Creates a fresh picker bound to this activity and the shared pickerListener; called before
     * each chooser launch and on a result when none exists.
     */
    void initImagePicker () {
        imagePicker = new ImagePicker(this);
        imagePicker.setCallback(pickerListener);
    }

    /**
     * Passed to the text and sticker controllers as their host activity.
     */
    FragmentActivity activityContext = this;

    /**
     * Shows or hides the effect panel only when it is not already in that state, with
     * commitAllowingStateLoss so the change is not refused after state has been saved. The
     * container is raised every time so the panel stays above views raised later. effectFragment
     * must already exist; onCreate creates it through ensureEffectFragment.
     */
    void toggleEffectFragment(boolean show) {
		if (show && effectFragment.isHidden()) {
			getSupportFragmentManager().beginTransaction().show(effectFragment).commitAllowingStateLoss();
		}
		if (!show && effectFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
		}
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

	/**
	 * Shows a progress dialog, renders and writes the image with exportBitmap, then acts on the
	 * written path according to the action code.
	 */
	private class SaveImageTask extends BaseAsyncTask<Object, Object, Object> {

        /**
         * 0 matches none of the action codes, so a task started without arguments only writes the
         * file and runs the media scan.
         */
        int saveAction = 0;
        ProgressDialog progressDialog;
        String path = null;

        @Override
        protected Object doInBackground(Object... objects) {
            if (objects != null) {
                // The action arrives as the first execute argument, boxed as an Integer by
                // startSaveTask.
                saveAction = (Integer) objects[0];
            }
            path = frameView.exportBitmap();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Dismissing may throw if the dialog's window is already gone; the exception is
            // ignored so the result is still handled.
            try {
                if (progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();
            } catch (Exception ex) {

            }
            // Nothing was written: the editor says so and stays open.
            if (path == null) {
                Toast.makeText(appContext, getString(R.string.save_image_lib_image_not_saved_message), Toast.LENGTH_LONG).show();
                return;
            }
            // Save: confirms with a toast naming the directory, asks the media scanner to index
            // the file and closes the editor.
            if (saveAction == ACTION_SAVE) {
                super.onPostExecute(o);
                Toast toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_lib_image_saved_message), getString(R.string.directory)),  Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                new MediaScanner(getApplicationContext(), new File(path), null);
                finish();
            }

            else if (saveAction == ACTION_SHARE) {
                // Share targets a single app package; if startActivity throws, for instance
                // because that app is not installed, the user is told and sent to the save screen
                // instead.
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast toast = Toast.makeText(appContext, getString(R.string.no_instagram_app), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    openSaveScreen(path);
                }
            }
            else if (saveAction == ACTION_OPEN) {
                openSaveScreen(path);
            }
            new MediaScanner(getApplicationContext(), new File(path), null);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage("Saving image ...");
            progressDialog.show();
        }
    }
    /**
     * Starts a new task on each call; action becomes objects[0] in doInBackground and is expected
     * to be ACTION_OPEN, ACTION_SAVE or ACTION_SHARE.
     */
    public void startSaveTask (int action) {
        new SaveImageTask().execute(action);
    }

    /**
     * The argument is a drawable resource id; the decoded mask is swapped for a black copy of the
     * same size and recycled inside makeBlackCopy.
     */
    Bitmap decodeFrame(int index) {
        return makeBlackCopy(BitmapFactory.decodeResource(getResources(), index));
    }

    ImagePicker.ImagePickerCallback pickerListener = new PickerCallback();

    /**
     * Applies a picked image according to pendingRequest: a foreground pick replaces baseBitmap
     * and discards processedBitmap, a background pick goes through loadSourceBitmap. Either way
     * the layout is rebuilt and pendingRequest cleared.
     */
    class PickerCallback implements ImagePicker.ImagePickerCallback {
        @Override
        public void onImagePicked () {
            // size comes from ScreenUtils for 600 in COMPLEX_UNIT_DIP; the background branch
            // passes it to loadSourceBitmap, which decodes at half of it.
            int size = ScreenUtils.applyDimension(appContext, TypedValue.COMPLEX_UNIT_DIP, 600.0f);
            String path = imagePicker.imagePath;
            if (pendingRequest == REQUEST_PICK_FOREGROUND) {
                Bitmap bitmap = BitmapLoader.loadBitmap(path, size);
                // A failed decode leaves the current picture untouched and clears the pending
                // request.
                if (bitmap == null) {
                    pendingRequest = -1;
                    return;
                }
                // The background may still be the same object, and it stays.
                if (baseBitmap != null && baseBitmap != sourceBitmap) baseBitmap.recycle();
                baseBitmap = bitmap;
                // The old processed version belongs to the replaced picture, so it is released and
                // drawContent falls back to baseBitmap.
                if (processedBitmap != null) processedBitmap.recycle();
                processedBitmap = null;
                if (frameView != null) {
                    frameView.resetLayout();
                    frameView.invalidate();
                }
                // Cleared here so the background check below does not also run for this pick.
                pendingRequest = -1;
            }
            if (pendingRequest == REQUEST_PICK_BACKGROUND) {
                loadSourceBitmap(path, size);
            }
            if (frameView != null) {
                frameView.resetLayout();
                frameView.invalidate();
            }
            pendingRequest = -1;
        }
    }

    /**
     * Index 0 keeps the current mask and overlay bitmaps and only resets the layout, so
     * resetLayout still finds a non-null frameBitmap. Any other index, clamped to the last item,
     * decodes that item's overlay and, through decodeFrame, its mask, recycling the previous ones
     * first.
     */
    private void showFrame(int index) {
        if (index < 0) index = 0;
        if (index == 0) {
            currentFrame = index;
            if (frameView != null) {
                frameView.resetLayout();
                frameView.invalidate();
            }
            return;
        }
        // Example: with 10 items an index of 15 becomes 9.
        currentFrame = index > (frameItems.size() - 1) ? (frameItems.size() - 1) : index;
        if (overlayBitmap != null) overlayBitmap.recycle();
        overlayBitmap = BitmapFactory.decodeResource(getResources(), frameItems.get(currentFrame).overlayResId);
        if (frameBitmap != null) frameBitmap.recycle();
        frameBitmap = decodeFrame(frameItems.get(currentFrame).maskResId);

        if (frameView != null) {
            frameView.resetLayout();
            frameView.invalidate();
        }
        // Reached only for real frames; the index 0 path returns before this notification.
        ScreenUtils.notifyFrameChanged(appContext);
    }

    final int DEFAULT_MODE = 1;

    Matrix tempMatrix = new Matrix(), resetMatrix = new Matrix();
    /**
     * Fills the shared tempMatrix with imageMatrix followed by an identity, which leaves a copy of
     * imageMatrix, and returns that same object. Every call overwrites it, so the result must be
     * used at once; applyStickerMatrices reads tempMatrix directly for this reason.
     */
    Matrix computeDisplayMatrix() {
        tempMatrix.reset();
        resetMatrix.reset();
        tempMatrix.set(imageMatrix);
        tempMatrix.postConcat(resetMatrix);

        return tempMatrix;
    }

    /**
     * For each text or sticker view in the container, builds a matrix from its stored canvas
     * matrix followed by tempMatrix, so the item follows the picture's move, scale and rotation;
     * items without a view matrix are left alone. Every child must be a DecorableView or the cast
     * fails. Every caller in this class passes computeDisplayMatrix(), which is tempMatrix itself.
     */
    void applyStickerMatrices(Matrix matrix) {
		if (matrix == null || textAndStickerViewContainer == null) return;
        if (textAndStickerViewContainer.getChildCount() > 0)
        {
            int count = textAndStickerViewContainer.getChildCount();
            for (int n = 0; n < count; n++) {

                DecorableView sticker = (DecorableView) textAndStickerViewContainer
                        .getChildAt(n);
                CanvasData stickerData = sticker.getData();
                CanvasMatrix viewMatrix = stickerData.getViewMatrix();
                if (viewMatrix != null) {
                    sticker.setMatrix(viewMatrix);
                    CanvasMatrix canvasMatrix = new CanvasMatrix(stickerData.getCanvasMatrix());
                    canvasMatrix.postConcat(tempMatrix);
                    sticker.setMatrix(canvasMatrix);
                    sticker.postInvalidate();
                }
            }
        }
    }

	/**
	 * Dispatches clicks by view id. Tab buttons select flipper panels 0 to 3, while sticker, text
	 * and adjustment first switch to panel 4. Straighten buttons pass FrameView.applyTransform
	 * codes: 3 and 2 rotate left and right, 4 and 5 mirror, 0 resets. An id matched by none of
	 * these goes to the effect fragment while it is visible.
	 */
	public void myClickHandler (View view) {
		int id = view.getId();
		if (id == R.id.button_pip_replace) {
			// PickSourceListener acts on positions 0 and 1; choosing Cancel at position 2 only
			// closes the list.
			CharSequence[] items = {
					getString(R.string.bp_lib_foreground),
					getString(R.string.bp_lib_background),
					"Cancel"
					};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.bp_lib_select_image));
			builder.setItems(items, new PickSourceListener());
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (id == R.id.button_pip_sticker) {
			// set stickers
			switchPanel(4);
			if (stickerController != null) stickerController.addSticker(activityContext, textAndStickerViewContainer, stickerContainerId);
		} else if (id == R.id.button_pip_text) {
			// set text
			switchPanel(4);
			if (textController != null) textController.addText(activityContext, textAndStickerViewContainer, textContainerId);
		} else if (id == R.id.button_pip_adj) {
			switchPanel(4);
			refreshEffectFragment();
		} else if (id == R.id.button_pip) {
            switchPanel(0);
        } else if (id == R.id.button_save_pip_image) {
            // The toolbar save passes ACTION_OPEN, while the cancel dialog's save passes
            // ACTION_SAVE.
            FrameSaver.saveWithPermissionCheck(this, ACTION_OPEN);
        } else if (id == R.id.button_cancel_pip_image) {
            showCancelDialog();
        } else if (id == R.id.button_pip_layout) {
            switchPanel(1);
        }
        else if (id == R.id.button_straighten_rotate_left) {
            frameView.applyTransform(3);
        } else if (id == R.id.button_straighten_rotate_right) {
            frameView.applyTransform(2);
        } else if (id == R.id.button_straighten_flip_horizontal) {
            frameView.applyTransform(4);
        } else if (id == R.id.button_straighten_flip_vertical) {
            frameView.applyTransform(5);
        }
        else if (id == R.id.nocrop_center) {
            frameView.applyTransform(0);
        } else if (id == R.id.button_pip_crop) {
            showCropFragment();
        } else if (id == R.id.button_pip_blur) {
            switchPanel(3);
        } else if (id == R.id.button_pip_blender) {
            switchPanel(2);
        } else if (effectFragment != null && effectFragment.isVisible()) {
            effectFragment.myClickHandler(view);
        }
	}

    /**
     * The banner resumes after super.onResume and, in onPause, is paused before super.onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause () {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Containers for the sticker picker and text editor fragments; onCreate raises both and the
     * controllers receive these ids.
     */
    int stickerContainerId = R.id.sticker_grid_fragment_container;
    int textContainerId = R.id.pip_text_view_fragment_container;

     /**
      * Runs only while effectFragment is null. A fragment kept by the manager under FULL_FRAGMENT
      * is reused and given the current picture; otherwise a new one is added with the launch
      * extras. Both paths end with the fragment hidden and this activity's callback attached.
      */
     void ensureEffectFragment() {
        if (effectFragment == null) {
            effectFragment = (FullEffectFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (effectFragment == null) {
                effectFragment = new FullEffectFragment();
                effectFragment.setArguments(getIntent().getExtras());
                try {
                    getSupportFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container, effectFragment, "FULL_FRAGMENT").commitAllowingStateLoss();
                } catch (Exception e) {
                }
            } else {
                effectFragment.setBitmap(baseBitmap, squareArtData);
            }

            try {
                getSupportFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
            } catch (Exception e){

            }

            // onApply stores the output as processedBitmap, which drawContent then shows in place
            // of baseBitmap, and copies the settings through setEffectData so the next
            // refreshEffectFragment reopens with them.
            effectFragment.setEffectCallback(new FullEffectFragment.EffectCallback() {
                @Override
                public void onCancel() {
                    toggleEffectFragment(false);
                    frameView.postInvalidate();
                }

                @Override
                public void onApply(Bitmap result, SquareArtData data) {
                    processedBitmap = result;
                    frameView.setEffectData(data);
                    frameView.postInvalidate();
                    getSupportFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
                    frameView.postInvalidate();
                }
            });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    /**
     * Hands the fragment the unprocessed picture and the last applied settings, then shows it;
     * ensureEffectFragment must have run first.
     */
    public void refreshEffectFragment() {
        effectFragment.setBitmap(baseBitmap, squareArtData);
        toggleEffectFragment(true);
    }

    /**
     * Raises the crop container and offers the picture drawContent currently shows, the processed
     * version under the same blendMode test, so crop coordinates refer to what the user sees. A
     * fragment found under crop_fragment is reused, and the listener is set on both paths.
     */
    void showCropFragment () {
        FrameLayout fl = (FrameLayout) findViewById(R.id.crop_fragment_container);

        fl.bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setListener(cropListener);
            if (processedBitmap != null && !processedBitmap.isRecycled() && (blendMode == 0 || blendMode == 2)) {
                cropFragment.setBitmap(processedBitmap);
            } else {
                cropFragment.setBitmap(baseBitmap);
            }
            cropFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
        } else {
            cropFragment.setListener(cropListener);
            if (processedBitmap != null && !processedBitmap.isRecycled() && (blendMode == 0 || blendMode == 2)) {
                cropFragment.setBitmap(processedBitmap);
            } else {
                cropFragment.setBitmap(baseBitmap);
            }
        }
    }

    /**
     * Only assigns; the previous background is not recycled here.
     */
    public void setSourceBitmap (Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_main);
        ButterKnife.bind(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Fixed header and footer sizes in pixels; at a density of 3 they are 276 and 420.
        // footerHeight shrinks FrameView's view height and headerHeight offsets the no-frame
        // layout.
        headerHeight = 92.0f * dm.density;
        footerHeight = 140.0f * dm.density;

        Bundle bundle = getIntent().getExtras();
        String path = bundle.getString("selectedImagePath");
        // Launch extras: the picture path, its decode limit and an optional frame position.
        this.maxSize = bundle.getInt("MAX_SIZE");
        baseBitmap = BitmapLoader.loadBitmap(path, maxSize);

        // FrameView's constructor reads baseBitmap's size, so without a decodable picture the
        // editor reports the error and closes.
        if (baseBitmap == null) {
            Toast toast = Toast.makeText(appContext, getString(R.string.bp_save_image_lib_loading_error_message),  Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }
        // The launch picture also serves as the first background, so the two fields start as the
        // same object.
        setSourceBitmap(baseBitmap);

        WindowManager wm = getWindowManager();
        // Display.getSize needs API 13; older versions use getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }

        mRecyclerView.setHasFixedSize(true);
        frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(frameLayoutManager);
        // resetLayout reads frameItems.get(currentFrame) even for index 0, so the list must not be
        // empty.
        frameItems = new ArrayList<FrameItem>();
        loadFrameItems();
        frameAdapter = new FrameAdapter(frameItems);
        frameAdapter.setListener(new FrameSelectListener());
        // Runs before FrameView exists, so it only decodes the default frame's bitmaps, which the
        // view's constructor needs for resetLayout and isWideImage.
        showFrame(currentFrame);
        mRecyclerView.setAdapter(frameAdapter);

        // Caller positions are shifted by one because index 0 is the no-frame entry; the default
        // of -1 selects frame 1. Example: selected_position 3 selects and scrolls to item 4.
        int selectedPosition = bundle.getInt("selected_position", -1);
        if (selectedPosition == -1) {
             frameAdapter.selectFrame(1, false);
        } else {
            frameAdapter.selectFrame(selectedPosition + 1, false);
            frameLayoutManager.scrollToPosition(selectedPosition + 1);
        }

        // Must be known before FrameView is constructed, because the constructor's resetLayout
        // uses it to centre the frame vertically.
        bannerHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        frameView = new FrameView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.addView(frameView, layoutParams);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_right);
        // Opens on panel 0 and highlights its tab.
        switchPanel(0);

        // load ads
        adView = new AdView(this);
        adView.setAdUnitId(AdUnitIds.getBannerId(this));
        adView.setAdSize(AdSize.SMART_BANNER);
        FrameLayout fl = (FrameLayout) findViewById(R.id.fml_frame_sp);
        fl.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());

        // Loaded now and shown from onActivityResult when the save screen returns, unless AdPolicy
        // reports ad-free.
        interstitialAd=new InterstitialAd(appContext);
        interstitialAd.setAdUnitId(AdUnitIds.getInterstitialId(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // prepare for stickers
        textAndStickerViewContainer.bringToFront();
    	textAndStickerViewContainer.setOnHierarchyChangeListener(new HierarchyListener());
        
        // bringToFront moves a view to the top of its parent's drawing order, so among views
        // sharing a parent each later call ends above the earlier ones; this sequence stacks the
        // stickers, panels, footer, header and fragment containers over frameView.
        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        final View footer = findViewById(R.id.pip_footer);
        final ViewTreeObserver viewTreeObserver = footer.getViewTreeObserver();
        // The footer's height is only known after layout, so it is read in the first global layout
        // pass and the listener then removes itself; removeGlobalOnLayoutListener is the name
        // before API 16. Until then resetLayout uses the header_height dimension.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    footer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                FrameActivity.this.footerViewHeight = footer.getHeight(); //height is ready
            }
        });
        footer.bringToFront();

        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(textContainerId).bringToFront();
        textController = new TextController();

        findViewById(stickerContainerId).bringToFront();
        stickerController = new StickerController();
        // After recreation the controllers reconnect to the text and sticker views restored into
        // the container.
        if (savedInstanceState != null) {
            if (textController != null) {
                textController.reattach(activityContext, textAndStickerViewContainer, textContainerId);
            }
            if (stickerController != null) {
                stickerController.reattach(activityContext, textAndStickerViewContainer);
            }
        }
        ((SeekBar) findViewById(R.id.skb_pip_foreground)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar) findViewById(R.id.skb_pip_background)).setOnSeekBarChangeListener(seekBarListener);
        ((SeekBar) findViewById(R.id.pip_blur_seek_bar)).setOnSeekBarChangeListener(seekBarListener);

        // squareArtData must exist before ensureEffectFragment, which passes it to a reused
        // fragment.
        squareArtData = new SquareArtData();
        ensureEffectFragment();
    }

    boolean firstLaunch = true;

    /**
     * The positive button requests a save with ACTION_SAVE, the negative one only closes the
     * dialog, and the neutral one finishes the editor without saving.
     */
    private void showCancelDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        builder.setMessage(getString(R.string.bp_save_image_lib_save_image_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FrameSaver.saveWithPermissionCheck(FrameActivity.this, ACTION_SAVE);
                    }
                })
                .setNegativeButton(getString(R.string.negative_dialog_button), new NoOpClickListener())
                .setNeutralButton(getString(R.string.bp_save_image_lib_save_no), new FinishClickListener());

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shared by the foreground, background and blur seek bars; only onStopTrackingTouch acts, so
     * blurring and redrawing happen once per release instead of on every step.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            int progress = seekBar.getProgress();
            if (id == R.id.skb_pip_background) {
                // Progress is used directly as paint alpha: the background bar sets the mask's
                // paint, fading the framed picture with it, and the foreground bar sets the paint
                // of the overlay, or of the picture when no frame is shown.
                frameView.backgroundPaint.setAlpha(progress);
                frameView.postInvalidate();
            }
            else if (id == R.id.skb_pip_foreground) {
                frameView.foregroundPaint.setAlpha(progress);
                frameView.postInvalidate();
            } else if (id == R.id.pip_blur_seek_bar) {
                // Four steps of progress per blur level, clamped to 0 to 25: progress 37 gives
                // 9.25, shown and applied as 9, and 120 gives 30, capped at 25.
                float ratio = (float) progress / 4.0f;
                if (ratio > 25.0f)
                    ratio = 25.0f;
                if (ratio < 0.0f)
                    ratio = 0.0f;
                blurText.setText("" + ((int) ratio));
                frameView.applyBlur((int) ratio);
            }
        }

    };

    /**
     * Copies the entries of FrameRepository.frames in order, so adapter positions and currentFrame
     * index the same list.
     */
    private void loadFrameItems () {
        for (FrameItem item : FrameRepository.frames) {
            frameItems.add(item);
        }
    }

    /**
     * -1 means no picker result is awaited; otherwise it holds one of the two pick request codes.
     */
    private int pendingRequest = -1;
    int currentFrame = 1; // 0 is no frame

    /**
     * processedBitmap is drawn and offered for cropping only when blendMode is 0 or 2; it starts
     * at 2.
     */
    int blendMode = 2;
    /**
     * Forwards permission results to FrameSaver together with this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FrameSaver.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * The dialog closes on its own when a button is pressed, so this handler adds nothing.
     */
    class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick (DialogInterface dialog, int which) {

        }
    }

    class FinishClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            FrameActivity.this.finish();
        }
    }

    /**
     * Draws the editor canvas and handles its gestures. resetLayout derives all matrices from
     * screen and bitmap sizes; touch, scale and rotation handlers then change only imageMatrix,
     * and each change re-aligns the stickers. exportBitmap reuses drawContent to render the same
     * layers offscreen.
     */
    class FrameView extends View {

        /**
         * Passed to ScreenUtils.getSaveSize when exporting.
         */
        int maxDimension = 1280;
        RectF imageRect = new RectF();
        RectF originalRect = new RectF();

        /**
         * -1 means no pointer is tracked for dragging.
         */
        private int activePointerId = -1;

        /**
         * offsetX and offsetY are the screen position of the scaled overlay's top-left corner;
         * viewWidth and viewHeight are the area set by updateSize.
         */
        float offsetX, offsetY, lastX, lastY, viewWidth, viewHeight, edgeRatio = 0.05f;
        /**
         * The mask's rectangle on screen, set by resetLayout; a drag moves the picture only when
         * it starts inside it.
         */
        RectF touchBounds = new RectF();

        float imageWidth, imageHeight;

        float contentWidth;

        /**
         * updateSize and resetLayout need the activity's screen sizes and bitmaps, and resetLayout
         * creates imageMatrix, which the gesture handlers and guides then use.
         */
        public FrameView (Context context) {
            super(context);

            foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            contentWidth = screenWidth;
            updateSize();
            resetLayout();
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

            imageWidth = baseBitmap.getWidth();
            imageHeight = baseBitmap.getHeight();

            gestureDetector =  new GestureRotator(rotationListener);

            contentRect.set(0, 0,   imageWidth ,   imageHeight);
            // Dash length is a fortieth of the screen width and the stroke a sixth of that: 1080
            // pixels gives 27-pixel dashes 4.5 pixels thick. Non-positive results fall back to 5.
            float lineLength = (screenWidth / 40.0f);
            if (lineLength <= 0) lineLength = 5;

            float lineWidth = lineLength / 6.0f;
            if (lineWidth <= 0) lineWidth = 5;
            guidePaint.setStrokeWidth(lineWidth);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{lineLength, lineLength}, 0));
            guidePaint.setStyle(Paint.Style.STROKE);
            resetGuides();
        }

        /**
         * Builds a vertical and a horizontal line through the picture's centre in its own pixels,
         * each reaching a fifth of the size past both edges; for 1000x800 the vertical line runs
         * at x 500 from y -160 to 960. drawContent maps them through imageMatrix so they turn with
         * the picture.
         */
        private void resetGuides() {
            verticalLine.reset();
            horizontalLine.reset();
            verticalLine.moveTo(imageWidth / 2.0f, -imageHeight / 5.0f);
            verticalLine.lineTo(imageWidth / 2.0f, imageHeight * 6.0f / 5.0f);

            horizontalLine.moveTo(-imageWidth / 5.0f, imageHeight / 2.0f);
            horizontalLine.lineTo(imageWidth * 6.0f / 5.0f, imageHeight / 2.0f);
        }

        RectF layerRect = new RectF();

        /**
         * With a frame, the background (sourceBitmap) is drawn first, then the saveLayer isolates the
         * mask step. frameBitmap is drawn first in the layer, then the
         * photo with maskPaint (SRC_IN), so the photo keeps only the pixels where the frame layer
         * is opaque. Restoring the layer composites that result. The overlay is drawn afterwards,
         * unmasked, so it sits on top.
         */
        private void drawContent (Canvas canvas) {
            if (currentFrame != 0) {
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) canvas.drawBitmap(sourceBitmap, frameMatrix, null);
                // saveLayer bounds are in the canvas's current coordinates, so during export this
                // screen-sized rectangle is mapped through the export translate and scale.
                layerRect.set(0,0,screenWidth,screenHeight);
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    int layer = canvas.saveLayer(layerRect, null, Canvas.MATRIX_SAVE_FLAG|Canvas.CLIP_SAVE_FLAG|Canvas.HAS_ALPHA_LAYER_SAVE_FLAG|Canvas.FULL_COLOR_LAYER_SAVE_FLAG|Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    // backgroundPaint carries the background bar's alpha, so lowering it makes the
                    // mask, and through SRC_IN the picture inside it, translucent.
                    canvas.drawBitmap(frameBitmap, overlayMatrix, backgroundPaint);
                    if (baseBitmap != null && !baseBitmap.isRecycled()) {
                        // Shows processedBitmap when it is valid and blendMode is 0 or 2,
                        // otherwise baseBitmap; both are placed with imageMatrix.
                        canvas.drawBitmap((processedBitmap != null && !processedBitmap.isRecycled() && (blendMode == 0 || blendMode == 2) ? processedBitmap : baseBitmap), imageMatrix, maskPaint);
                    }
                    canvas.restoreToCount(layer);
                }
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(overlayBitmap, sourceMatrix, foregroundPaint);
                }

            } else {
                // Without a frame only the picture is drawn, with foregroundPaint, so the
                // foreground bar controls its opacity.
                if (baseBitmap != null && !baseBitmap.isRecycled()) {
                    canvas.drawBitmap((processedBitmap != null && !processedBitmap.isRecycled() && (blendMode == 0 || blendMode == 2) ? processedBitmap : baseBitmap), imageMatrix, foregroundPaint);
                }
            }
            // The guides are recomputed from the untransformed lines on each draw, so they follow
            // rotation and scaling.
            if (showGuides) {
                verticalLine.transform(imageMatrix, verticalGuide);
                horizontalLine.transform(imageMatrix, horizontalGuide);
                canvas.drawPath(verticalGuide, guidePaint);
                canvas.drawPath(horizontalGuide, guidePaint);
            }
        }

        /**
         * imageRect becomes the picture's on-screen bounds and originalRect its unscaled size; the
         * stickers are then re-aligned to the new imageMatrix.
         */
        private void updateBounds () {
            imageRect.set(0,0,baseBitmap.getWidth(),baseBitmap.getHeight());
            imageMatrix.mapRect(imageRect);

            originalRect.set(0,0,baseBitmap.getWidth(),baseBitmap.getHeight());

            applyStickerMatrices(computeDisplayMatrix());
        }

        @Override
        public void onDraw(final Canvas canvas) {
            drawContent(canvas);
        }

        private ScaleGestureDetector scaleDetector;

        /**
         * Gesture angle at which the last rotation was applied; a turn is the difference from it.
         */
        float lastAngle = 0;

        /**
         * outside is decided on ACTION_DOWN; angleTolerance is the snapping window in degrees.
         */
        boolean showGuides = false, outside = true;
        float angleTolerance = 4;
        /**
         * Snaps to right angles: when the picture sits at 0, ±90 or ±180 degrees and the gesture
         * has moved less than angleTolerance since lastAngle, nothing turns and the guides show.
         * Otherwise the predicted angle decides the guides, and the picture turns by the change
         * since lastAngle about its own centre. Example: at 0 with lastAngle 0, a gesture angle of
         * 3 holds still, while 4.5 rotates by -4.5 and stores 4.5 as lastAngle.
         */
        GestureRotator.RotationListener rotationListener = new GestureRotator.RotationListener() {
            @Override
            public void onRotate(GestureRotator detector) {
                float currentAngle = detector.getAngle();
                float matrixAngle = getAngle(imageMatrix);
                // getAngle rounds to whole degrees, so small floating-point drift still compares
                // equal to these values.
                if ((matrixAngle == 0 || matrixAngle == 90 || matrixAngle == 180 || matrixAngle == -180 || matrixAngle == -90) && (Math.abs(lastAngle - currentAngle) < angleTolerance)) {
                    showGuides = true;
                } else {
                    // matrixAngle - lastAngle + currentAngle is the angle after the pending turn;
                    // within 4 degrees of a right angle the guides show, but the turn is still
                    // applied.
                    if ((Math.abs((matrixAngle - lastAngle + currentAngle)) < angleTolerance) || (Math.abs(90.0f - (matrixAngle - lastAngle + currentAngle)) < angleTolerance) || (Math.abs(180.0f - (matrixAngle - lastAngle + currentAngle)) < angleTolerance) || (Math.abs(-180.0f - (matrixAngle - lastAngle + currentAngle)) < angleTolerance) || (Math.abs(-90.0f - (matrixAngle - lastAngle + currentAngle)) < angleTolerance))
                        showGuides = true;
                    else
                        showGuides = false;
                    PointF center = getContentCenter();
                    imageMatrix.postRotate((lastAngle - currentAngle), center.x, center.y);
                    lastAngle = currentAngle;
                    invalidate();
                }
            }
        };

        float[] tempPoint = new float[2];
        float[] centerCoords = new float[2];
        PointF centerPoint = new PointF();
        /**
         * Centre of the mask on screen, the pivot for pinch scaling. It returns the shared
         * tempPoint array, overwritten by the next call, and needs frameBitmap and overlayMatrix
         * to exist.
         */
        float[] getImageCenter () {
            tempPoint[0] = frameBitmap.getWidth() / 2.0f;
            tempPoint[1] = frameBitmap.getHeight() / 2.0f;
            overlayMatrix.mapPoints(tempPoint);
            return tempPoint;
        }

        /**
         * Centre of the picture on screen, the pivot for rotation and the straighten buttons;
         * returns the shared centerPoint.
         */
        PointF getContentCenter () {
            if (centerPoint == null) centerPoint = new PointF();
            if (centerCoords == null) centerCoords = new float [2];
            centerCoords[0] = imageWidth / 2.0f;
            centerCoords[1] = imageHeight / 2.0f;
            imageMatrix.mapPoints(centerCoords);
            centerPoint.set(centerCoords[0], centerCoords[1]);
            return centerPoint;
        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            /**
             * Each event's factor is clamped to 0.1 to 5 before scaling about the mask's centre,
             * and both branches do the same. Returning true makes the detector measure the next
             * factor from this event.
             */
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        float[] coords = getImageCenter();
                        float scale = Math.max(0.1f, Math.min(factor, 5.0f));
                        imageMatrix.postScale(scale, scale, coords[0], coords[1]);
                        updateBounds();
                        invalidate();
                    } else {
                        float[] coords = getImageCenter();
                        float scale = Math.max(0.1f, Math.min(factor, 5.0f));
                        imageMatrix.postScale(scale, scale, coords[0], coords[1]);
                        updateBounds();
                        invalidate();
                    }

                return true;
            }
        }

        private GestureRotator   gestureDetector;

        /**
         * Both detectors see every event first, even without a frame. With no frame the method
         * then returns false, which on ACTION_DOWN tells Android not to deliver the rest of the
         * gesture, so dragging works only while a frame is shown.
         */
        @Override
        public boolean onTouchEvent(final MotionEvent event) {

            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);

            if (currentFrame == 0) return false;

            final int action = event.getAction();

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();
                    lastX = x;
                    lastY = y;
                    activePointerId = event.getPointerId(0);
                    // A drag counts only if it starts inside touchBounds; outside then holds for
                    // the whole gesture.
                    if (x < touchBounds.left || x > touchBounds.right || y < touchBounds.top || y > touchBounds.bottom) {
                        // outside of image content
                        outside = true;
                    } else {
                        outside = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE: {

                    if (!outside) {
                        // Moves by the delta since the tracked pointer's last event. Example: from
                        // (100, 200) to (110, 195) translates imageMatrix by 10 and -5.
                        final int pointerIndex = event.findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex);
                        final float y = event.getY(pointerIndex);
                        final float dx = x - lastX;
                        final float dy = y - lastY;

                        imageMatrix.postTranslate(dx, dy);
                        updateBounds();

                        lastX = x;
                        lastY = y;
                        invalidate();
                    } else {
                        // Returning false here skips the sticker update and redraw at the end.
                        return false;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    showGuides = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting a finger ends a rotation, so lastAngle restarts at 0 for the next
                    // one and the guides disappear.
                    lastAngle = 0;
                    showGuides = false;
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);

                    // If the tracked finger lifted, dragging continues with the other of the first
                    // two pointers, from its current position, so the picture does not jump.
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        final float x = event.getX(newPointerIndex);
                        final float y = event.getY(newPointerIndex);

                        lastX = x;
                        lastY = y;
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            // Every handled event re-aligns the stickers to imageMatrix and schedules a redraw.
            applyStickerMatrices(computeDisplayMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Cover fit: scales by the larger ratio so width x height fills viewWidth x viewHeight,
         * then centres it at offsetX, offsetY. Example: 500x1000 in a 1080x1500 view scales by
         * max(2.16, 1.5) = 2.16 to 1080x2160, so ty is offsetY - 330.
         */
        void fitMatrix (Matrix matrix, float width, float height) {
            matrix.reset();
            float scale = Math.max(viewWidth / width, viewHeight / height);
            float tx = offsetX + (viewWidth - (width * scale)) / 2.0f;
            float ty = offsetY + (viewHeight - (height * scale)) / 2.0f;
            matrix.postScale(scale, scale);
            matrix.postTranslate(tx, ty);
        }

        /**
         * The pivot is the picture's centre before the operation. Codes: 0 rebuilds the layout, 1
         * cover-fits the picture to the mask's size, 2 and 3 rotate by +90 and -90, 4 and 5 mirror
         * horizontally and vertically. Any other code changes nothing but still re-aligns and
         * redraws.
         */
        public void applyTransform(int operation) {
            PointF center = getContentCenter();
            if (operation == 0) {
               resetLayout();
            } else if (operation == 1) {
                fitMatrix(imageMatrix, frameBitmap.getWidth(), frameBitmap.getHeight());
            } else if (operation == 3) {
                rotationDegrees -= 90;
                imageMatrix.postRotate(-90.0f, center.x, center.y);
            } else if (operation == 2) {
                rotationDegrees += 90;
                imageMatrix.postRotate(90.0f, center.x, center.y);
            } else if (operation == 4) {
                imageMatrix.postScale(-1, 1, center.x, center.y);
            } else if (operation == 5) {
                imageMatrix.postScale(1, -1, center.x, center.y);
            }
            applyStickerMatrices(computeDisplayMatrix());
            postInvalidate();
        }

        /**
         * True when the overlay, scaled to contentWidth, fits within contentHeight, so width
         * limits the frame. Example: contentWidth 1080 and a 540x800 overlay give scale 2 and
         * height 1600; with contentHeight 1400 the result is false. Needs contentHeight from
         * resetLayout and a non-null overlayBitmap.
         */
        public boolean isWideImage () {
            float matrixScale = contentWidth / overlayBitmap.getWidth();
            return contentHeight >= overlayBitmap.getHeight() * matrixScale;
        }
        /**
         * frameScale is the overlay's screen scale and contentHeight the vertical space for it,
         * both set in resetLayout.
         */
        private float frameScale, contentHeight;

        public int blurLevel = 0;

        /**
         * The view area is the full screen width by the screen height minus the fixed footer: a
         * 1920-pixel screen with a 420-pixel footer gives 1500.
         */
        void updateSize () {
            viewWidth = screenWidth;
            viewHeight = screenHeight - footerHeight;
            resetGuides();
        }

        /**
         * Coordinates are in baseBitmap pixels. The end point is clamped to the picture but the
         * start is not, and a non-positive width or height leaves everything unchanged. Example: a
         * 1000x800 picture cropped to (100, 50, 1200, 900) becomes 900x750 after clamping.
         */
        public void cropImage (int startX, int startY, int endX, int endY) {
            Bitmap bitmap = baseBitmap;
            if (endX > imageWidth) endX = (int) imageWidth;
            if (endY > imageHeight) endY = (int) imageHeight;

            int width = endX - startX;
            if (width > 0) {
                int height = endY - startY;
                if (height > 0) {
                    // BitmapCrop serves versions before API 12; newer ones use
                    // Bitmap.createBitmap.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                        baseBitmap = BitmapCrop.crop(bitmap, startX, startY, width, height, false);
                    } else {
                        baseBitmap = Bitmap.createBitmap(bitmap, startX, startY, width, height);
                    }
                    // Bitmap.createBitmap may return the source object itself, and the background
                    // may be the old bitmap too, so it is recycled only when it is neither.
                    if (bitmap != baseBitmap && bitmap != sourceBitmap)
                        bitmap.recycle();
                    // The processed picture, which is the one shown, is cropped the same way.
                    if (processedBitmap != null && !processedBitmap.isRecycled()) {
                        bitmap = processedBitmap;
                        processedBitmap = Bitmap.createBitmap(bitmap, startX, startY, width, height);
                        if (bitmap != processedBitmap) bitmap.recycle();
                    }
                    imageHeight = baseBitmap.getHeight();
                    imageWidth = baseBitmap.getWidth();
                    contentRect.set(0, 0,  imageWidth ,   imageHeight);
                    updateSize();
                    resetGuides();
                    // The layout is rebuilt for the new size, which also drops any rotation,
                    // scaling or drag.
                    applyTransform(0);

                }
            }
        }

        /**
         * Running total of the straighten rotations; resetLayout sets it back to 0.
         */
        private int rotationDegrees = 0;

        /**
         * Rebuilds every matrix from scratch and returns early until mask, picture and background
         * all exist. Frame mode covers the mask with the picture, scales everything by frameScale
         * and places it at the frame's offset; no-frame mode fits the picture inside the view
         * below the header.
         */
        public void resetLayout() {
            if (frameBitmap == null || baseBitmap == null || sourceBitmap == null) return;
            imageWidth = baseBitmap.getWidth();
            imageHeight = baseBitmap.getHeight();

            updateSize();

            rotationDegrees = 0;

            contentWidth = screenWidth;

            // ratio is the cover scale of the picture over the mask. Example: a 500x500 mask and a
            // 1000x750 picture give max(0.5, 0.667) = 0.667, so the picture becomes about 667x500
            // and overflows only sideways.
            float frameWidth = frameBitmap.getWidth(), frameHeight = frameBitmap.getHeight();
            float sourceWidth = baseBitmap.getWidth(), sourceHeight = baseBitmap.getHeight();
            float ratio = Math.max(frameWidth / sourceWidth, frameHeight / sourceHeight);

            // Uses the header_height dimension until the footer's measured height arrives.
            float footerHeight = footerViewHeight == 0 ? getResources().getDimension(R.dimen.header_height) : footerViewHeight;
            // Space for the frame: screen height minus padding, banner, header and footer.
            // isWideImage below reads it, so it must be set first.
            contentHeight = screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - bannerHeight - (getResources().getDimension(R.dimen.header_height)) - footerHeight;

            // Width-limited frames fill the screen width, and offsetX is 0 because updateSize set
            // viewWidth to screenWidth. Height-limited ones are centred: a 1080 screen with a
            // 540-wide overlay at scale 1.5 gives 540 - 405 = 135. For offsetY, a 1920 screen, a
            // 150 banner and an 800-tall overlay at 1.5 give 1035 - 600 = 435.
            if (isWideImage()) {
                frameScale = contentWidth / overlayBitmap.getWidth();
                offsetX = (int) ((screenWidth - viewWidth) / 2.0f);
            } else {
                frameScale = contentHeight / overlayBitmap.getHeight();
                offsetX = screenWidth / 2.0f - overlayBitmap.getWidth() * frameScale / 2.0f;
            }
            // Centres the scaled overlay vertically about the middle of the screen, including the
            // banner's height.
            offsetY = (screenHeight + bannerHeight) / 2.0f - overlayBitmap.getHeight() * frameScale / 2.0f;

            if (currentFrame == 0) {
                // Fit inside the view. Example: 2000x1000 in 1080x1500 scales by min(0.54, 1.5) =
                // 0.54 to 1080x540, placed 480 pixels below headerHeight.
                float scale = Math.min(viewWidth / sourceWidth, viewHeight / sourceHeight);
                if (imageMatrix == null) imageMatrix = new Matrix();
                imageMatrix.reset();
                imageMatrix.postScale(scale, scale);
                // center
                float offsetY = headerHeight + (viewHeight - (scale * sourceHeight)) / 2.0f;
                imageMatrix.postTranslate((viewWidth - (sourceWidth * scale)) / 2.0f, offsetY);
            } else {
                if (imageMatrix == null) imageMatrix = new Matrix();
                imageMatrix.reset();
                imageMatrix.postScale(ratio, ratio);

            }
            // center
            float dx = -((sourceWidth * ratio - frameWidth) / 2.0f);
            // dx and dy centre the covering picture over the mask in mask pixels; with the 500x500
            // example above, dx = -(667 - 500) / 2, about -83, and dy = 0. They are scaled by
            // frameScale when applied.
            float dy = -((sourceHeight * ratio - frameHeight) / 2.0f);
            // The overlay is scaled by frameScale with its top-left corner at offsetX, offsetY.
            sourceMatrix = new Matrix();
            sourceMatrix.reset();
            sourceMatrix.postScale(frameScale, frameScale);
            sourceMatrix.postTranslate(offsetX, offsetY);

            // The background is scaled to the content width and shares the overlay's corner, so a
            // square background is contentWidth tall as well.
            ratio = contentWidth / sourceBitmap.getWidth();
            frameMatrix = new Matrix();
            frameMatrix.reset();
            frameMatrix.postScale(ratio, ratio);
            frameMatrix.postTranslate(offsetX, offsetY);

            overlayMatrix = new Matrix();
            overlayMatrix.reset();
            overlayMatrix.postScale(frameScale, frameScale);

            if (currentFrame != 0) {
                imageMatrix.postScale(frameScale, frameScale);
            }
            // The mask and the picture are shifted by the frame item's own offset, scaled like the
            // overlay. Example: an offset of (20, 30) at frameScale 1.5 moves them 30 and 45
            // pixels from the overlay's corner.
            float ox = offsetX + frameItems.get(currentFrame).offsetX * frameScale, oy = offsetY + frameItems.get(currentFrame).offsetY * frameScale;
            overlayMatrix.postTranslate(ox, oy);

            if (currentFrame != 0) {
                // With post-concatenation the picture gets its cover scale, then frameScale, then
                // the item offset plus the scaled centring offsets.
                imageMatrix.postTranslate(ox + dx * frameScale, oy + dy * frameScale);
            }

            // touchBounds becomes the mask's screen rectangle, which onTouchEvent uses to accept
            // drags.
            touchBounds.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
            overlayMatrix.mapRect(touchBounds);

            applyStickerMatrices(computeDisplayMatrix());


            imageMatrix.getValues(matrixValues);
        }

        float[] matrixValues = new float[9];

        Path verticalLine = new Path(), horizontalLine = new Path();

        private RectF contentRect = new RectF();

        /**
         * foregroundPaint draws the overlay, or the picture without a frame; backgroundPaint draws
         * the mask; maskPaint uses SRC_IN so the picture keeps only the pixels the mask covers.
         */
        Paint  foregroundPaint,  backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG), maskPaint;

        Path verticalGuide = new Path(), horizontalGuide = new Path();
        Paint guidePaint = new Paint();

        final static double TO_DEGREES = 57.29577951308232;
        /**
         * TO_DEGREES is 180 / pi. The angle is atan2 of the skew-x and scale-x entries, rounded to
         * whole degrees; for a pure rotation these hold -sin and cos, so postRotate(90) reads back
         * as -90.
         */
        float getAngle (Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            return Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * TO_DEGREES);
        }

        /**
         * Renders the on-screen frame area into a new bitmap whose longer side is getSaveSize's
         * value. Example: a 1000x1250 area with a save size of 1280 gives matrixScale 1.024 and a
         * 1024x1280 file. This runs from SaveImageTask.doInBackground, off the UI thread. It
         * returns the file's path, or null when the file could not be written.
         */
        private String exportBitmap() {
            float ox, oy, matrixScale;
            Bitmap output;

            int saveSize = ScreenUtils.getSaveSize(appContext, maxDimension);

            // No frame: the output covers the fitted picture's on-screen rectangle, as resetLayout
            // computes it, rescaled so its longer side equals saveSize.
            if (currentFrame == 0) {
                float sourceWidth = baseBitmap.getWidth();
                float sourceHeight = baseBitmap.getHeight();
                float scale = Math.min(viewWidth / sourceWidth, viewHeight / sourceHeight);
                float scaledWidth = sourceWidth * scale;
                ox = (viewWidth - scaledWidth) / 2.0f;
                float scaledHeight = sourceHeight * scale;
                oy = headerHeight + (viewHeight - scaledHeight) / 2.0f;
                int ow = (int) scaledWidth;
                int oh = (int) scaledHeight;
                matrixScale = (float) saveSize / Math.max(oh, ow);
                int width = (int) (ow * matrixScale);
                int height = (int) (oh * matrixScale);
                // A zero computed size falls back to the on-screen size, because createBitmap
                // rejects zero dimensions.
                output = Bitmap.createBitmap(width > 0 ? width : ow, height > 0 ? height : oh, Bitmap.Config.ARGB_8888);
            } else {
                // Frame: the output's origin is the overlay's top-left corner; width-limited
                // frames use the overlay's fit scale in the view, others frameScale.
                ox = this.offsetX;
                oy = this.offsetY;
                float overlayWidth = overlayBitmap.getWidth();
                float overlayHeight = overlayBitmap.getHeight();
                float scale;
                if (isWideImage()) {
                    scale = Math.min(viewWidth / overlayWidth, viewHeight / overlayHeight);
                } else {
                    scale = frameScale;
                }
                int ow = (int) (overlayWidth * scale);
                int oh = (int) (overlayHeight * scale);
                matrixScale = (float) saveSize / Math.max(oh, ow);
                int width = (int) (ow * matrixScale);
                int height = (int) (oh * matrixScale);
                output = Bitmap.createBitmap(width > 0 ? width : ow, height > 0 ? height : oh, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(output);
            Matrix temp = new Matrix();
            temp.reset();
            // Translate first, then scale: the screen point (ox, oy) lands on the output's origin
            // and distances grow by matrixScale.
            temp.postTranslate(-ox, -oy);
            temp.postScale(matrixScale, matrixScale);
            canvas.setMatrix(temp);
            drawContent(canvas);

            // Text and stickers are redrawn from their data after their canvas matrix plus the
            // same translate and scale; other view types are skipped.
            for (int n = 0; n < textAndStickerViewContainer.getChildCount(); n++)
            {
                temp = new Matrix();
                View view = textAndStickerViewContainer.getChildAt(n);
                if (view instanceof StickerView) {
                    StickerView stickerView = (StickerView) view;
                    StickerData stickerData = stickerView.getStickerData();
                    temp.set(stickerData.getCanvasMatrix());
                    temp.postTranslate(-ox, -oy);
                    temp.postScale(matrixScale, matrixScale);
                    canvas.setMatrix(temp);
                    if (stickerView.bitmap != null && !stickerView.bitmap.isRecycled()) {
                        canvas.drawBitmap(stickerView.bitmap, stickerData.xPos, stickerData.yPos, stickerView.paint);
                    }
                } else if (view instanceof TextItemView){
                    TextItemView textItemView = (TextItemView) view;
                    TextData data = textItemView.getTextData();
                    // Text using the default matrix starts from identity, so only the export
                    // translate and scale apply.
                    if (!data.useDefaultMatrix()) {
                        temp.set(data.getCanvasMatrix());
                    }
                    temp.postTranslate(-ox, -oy);
                    temp.postScale(matrixScale, matrixScale);
                    canvas.setMatrix(temp);
                    TextController.drawText(canvas, data, screenWidth);
                }
            }
            // keep transparency when the foreground or background layer is not fully opaque
            boolean withAlpha = frameView.foregroundPaint.getAlpha() < 255 || frameView.backgroundPaint.getAlpha() < 255;
            // The path is the external storage root, the directory string and the current time in
            // milliseconds, with .png when alpha is kept and .jpg otherwise; mkdirs creates
            // missing folders.
            String filePath = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + (withAlpha ? ".png" : ".jpg");
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            // try-with-resources closes the stream on every path; a write failure returns null,
            // which onPostExecute reports while leaving the editor open.
            try (OutputStream outputStream = new FileOutputStream(file.getPath())) {
                if (withAlpha)
                    output.compress(Bitmap.CompressFormat.PNG, 100, outputStream); //PNG image support alpha channel
                else
                    output.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                filePath = null;
            } catch (IOException e) {
                e.printStackTrace();
                filePath = null;
            }
            // The offscreen bitmap is released whether or not the write succeeded.
            output.recycle();
            return filePath;
        }

        /**
         * blurLevel remembers the last level applied. Repeating it does nothing, and since it
         * starts at 0, an initial level of 0 is skipped too.
         */
        public void applyBlur (int level) {
            // Blurs baseBitmap, not the current processedBitmap, so a blur replaces an applied
            // effect's output rather than stacking on it. Negative levels count as 0.
            if (level < 0) level = 0;
            if (blurLevel == level) return;

            BlurFactor params = new BlurFactor();
            params.width = baseBitmap.getWidth();
            params.height = baseBitmap.getHeight();
            params.radius = level;
            processedBitmap = Blur.of(appContext, baseBitmap, params);
            blurLevel = level;
            postInvalidate();
        }

        /**
         * Stores a new SquareArtData built from the applied data in the activity's field, which
         * refreshEffectFragment hands back to the fragment.
         */
        void setEffectData (SquareArtData data) {
            squareArtData = new SquareArtData(data);
        }
    }

    /**
     * Does nothing for a null path. Otherwise opens SaveActivity with the file, folder name, share
     * text and ad flags, for a result under REQUEST_SAVE, so returning runs the interstitial
     * check.
     */
    void openSaveScreen (String path) {
        Intent intent = new Intent(appContext, SaveActivity.class);
        if (path == null) return;
        intent.putExtra("imagePath", path);
        intent.putExtra("folder", getString(R.string.directory));
        intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
        intent.putExtra("should_show_ads", !AdPolicy.isAdFree(appContext));
        intent.putExtra("show_inter_ad", true);
        startActivityForResult(intent, REQUEST_SAVE);
    }

    /**
     * Modes 0 to 4 show the flipper child of the same index; 0 to 3 also highlight the matching
     * tab and 4 clears the highlight, even when the panel is already shown. Mode 0 slides in from
     * the left and mode 4 from the right; mode 1 from the right only when leaving 0; modes 2 and 3
     * from the left only when leaving 4. Other modes do nothing.
     */
    void switchPanel (int mode) {
        if (viewFlipper == null) return;
        int currentIndex = viewFlipper.getDisplayedChild();
        if (mode == 0) {
            selectTab(0);
            if (currentIndex == 0) return;
            viewFlipper.setInAnimation(slideInLeft);
            viewFlipper.setOutAnimation(slideOutRight);
            viewFlipper.setDisplayedChild(0);
        }
        if (mode == 1) {
            selectTab(1);
            if (currentIndex == 1) return;
            if (currentIndex == 0) {
                viewFlipper.setInAnimation(slideInRight);
                viewFlipper.setOutAnimation(slideOutLeft);
            } else {
                viewFlipper.setInAnimation(slideInLeft);
                viewFlipper.setOutAnimation(slideOutRight);
            }
            viewFlipper.setDisplayedChild(1);
        }
        if (mode == 2) {
            selectTab(2);
            if (currentIndex == 2) return;
            if (currentIndex == 4) {
                viewFlipper.setInAnimation(slideInLeft);
                viewFlipper.setOutAnimation(slideOutRight);
            } else {
                viewFlipper.setInAnimation(slideInRight);
                viewFlipper.setOutAnimation(slideOutLeft);
            }
            viewFlipper.setDisplayedChild(2);
        }
        if (mode == 3) {
            selectTab(3);
            if (currentIndex == 3) return;
            if (currentIndex == 4) {
                viewFlipper.setInAnimation(slideInLeft);
                viewFlipper.setOutAnimation(slideOutRight);
            } else {
                viewFlipper.setInAnimation(slideInRight);
                viewFlipper.setOutAnimation(slideOutLeft);
            }
            viewFlipper.setDisplayedChild(3);
        }
        else if (mode == 4) {
            selectTab(-1);
            if (currentIndex == 4) return;
            viewFlipper.setInAnimation(slideInRight);
            viewFlipper.setOutAnimation(slideOutLeft);
            viewFlipper.setDisplayedChild(4);
        }
    }

    /**
     * Every view added to the text and sticker container must be a DecorableView; each gets a
     * touch-up listener that passes the current display matrix to its CanvasData for later
     * composition in applyStickerMatrices.
     */
    class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            DecorableView decorableView = (DecorableView) child;
            decorableView.setOnDecorateViewTouchUp(new DecorateTouchListener());
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }

        class DecorateTouchListener implements DecorableView.DecorateTouchUpListener {
            @Override
            public void onTouchUp(CanvasData canvasData) {
                canvasData.updateMatrix(computeDisplayMatrix());
            }
        }
    }

    /**
     * Buttons are looked up once, in the order of the icon arrays. The previous tab gets its plain
     * background, pink icon and dim text back, then the new one gets the red background, white
     * icon and white text; -1 leaves none selected, and indexes above 3 are out of range.
     */
    private void selectTab(int index) {
        if (tabButtons == null) {
            tabButtons = new Button[4];
            tabButtons[0] = (Button) findViewById(R.id.button_pip);
            tabButtons[1] = (Button) findViewById(R.id.button_pip_layout);
            tabButtons[2] = (Button) findViewById(R.id.button_pip_blender);
            tabButtons[3] = (Button) findViewById(R.id.button_pip_blur);
        }
        if (selectedTab >= 0) {
            tabButtons[selectedTab].setBackgroundResource(R.drawable.collage_footer_button);
            tabButtons[selectedTab].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, PINK_TAB_ICONS[selectedTab]), null, null);
            tabButtons[selectedTab].setTextColor(ContextCompat.getColor(this, R.color.black_30));
        }
        if (index >= 0) {
            tabButtons[index].setBackgroundResource(R.color.red_main);
            tabButtons[index].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, WHITE_TAB_ICONS[index]), null, null);
            tabButtons[index].setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        selectedTab = index;
    }

    private int selectedTab = -1;
    Context appContext = this;

    /**
     * Recreates the controllers and container if needed, then restores the text items; stickers
     * were reattached in onCreate.
     */
    @Override
    public void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (textController == null) {
            textController = new TextController();
        }
        if (stickerController == null) {
            stickerController = new StickerController();
        }
        if (textAndStickerViewContainer == null) {
            textAndStickerViewContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            textAndStickerViewContainer.bringToFront();
        }
        if (textController != null) {
            textController.restoreState(activityContext, savedInstanceState, textAndStickerViewContainer, textContainerId, null);
        }
    }

    /**
     * Releases the four bitmap fields and the banner before super.onDestroy.
     */
    @Override
    public void onDestroy () {
        if (sourceBitmap != null)
            sourceBitmap.recycle();
        sourceBitmap = null;
        if (frameBitmap != null)
            frameBitmap.recycle();
        frameBitmap = null;
        if (overlayBitmap != null)
            overlayBitmap.recycle();
        overlayBitmap = null;
        if (baseBitmap != null)
             baseBitmap.recycle();
        baseBitmap = null;
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    /**
     * Rebuilds the frame only when the position changes or the adapter asks for a scroll update.
     */
    class FrameSelectListener implements FrameAdapter.OnFrameSelectedListener {
        @Override
        public void onFrameSelected(final int position, boolean updateScroll) {
            if (currentFrame != position || updateScroll) {
                showFrame(position);
            }
        }
    }

    /**
     * Back closes the top-most layer first: crop, text editing, the text fragment, stickers, a
     * selected item, then the effect panel, each handler consuming the press when it returns true.
     * Otherwise it returns to panel 4, and from panel 4 it asks whether to save.
     */
    @Override
    public void onBackPressed() {
        if (stickerController == null) {
            stickerController = new StickerController();
        }
        if (textController == null) {
            textController = new TextController();
        }
        if (cropFragment != null && cropFragment.isVisible()) {
            cropFragment.cancel();
        } else  if (textController != null && textController.onBackPressed(activityContext)) {

        } else if (textController != null && textController.dismissFragment(activityContext)) {

        } else if (stickerController != null && stickerController.onBackPressed()) {

        } else if (textController != null && textAndStickerViewContainer != null && TextController.clearSelection(textAndStickerViewContainer)) {

        } else if (effectFragment != null && effectFragment.isVisible()) {
		// The fragment gets the first chance to handle back; only when it declines is it hidden.
		if (!effectFragment.handleBackPressed())
			toggleEffectFragment(false);
        } else if (viewFlipper.getDisplayedChild() != 4) {
            switchPanel(4);
        } else {
            showCancelDialog();
        }
    }

    /**
     * Choice 0 (foreground) is tagged REQUEST_PICK_FOREGROUND and choice 1 (background)
     * REQUEST_PICK_BACKGROUND. Both open the same image chooser; PickerCallback uses the tag to
     * decide which bitmap to replace.
     */
    class PickSourceListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick (DialogInterface dialog, int which) {
            if (which == 0) {
                Intent intent = new Intent();
// Show only images, no videos or anything else
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
// Always show the chooser (if there are multiple options available)
                initImagePicker();
                // initImagePicker just ran, so onActivityResult finds a picker with the callback
                // attached; the result arrives under REQUEST_PICK_FOREGROUND.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_FOREGROUND);
            }
            if (which == 1) {
                Intent intent = new Intent();
                // Show only images, no videos or anything else
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
// Always show the chooser (if there are multiple options available)
                initImagePicker();
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_BACKGROUND);
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Text state is written into the bundle before super so that it is saved with the rest of
        // the state.
        if (textController != null) textController.saveState(savedInstanceState, textAndStickerViewContainer, null);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The positive button lets the permission request continue and the negative one cancels it;
     * setCancelable(false) keeps the dialog from being dismissed without a choice.
     */
    public void showPermissionDialog(final PermissionRequest callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				callback.proceed();
			}
		}).setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				callback.cancel();
			}
		}).setTitle(R.string.permission_education_title).setCancelable(false).setMessage(R.string.permission_write_storage_rationale);
		builder.show();
	}

	/**
	 * Connects in its constructor, scans the file once connected and disconnects when the scan
	 * completes.
	 */
	final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		public MediaScanner(Context context, File file, String mimeType) {
			// The absolute path is stored before connecting because onMediaScannerConnected reads
			// it.
			this.path = file.getAbsolutePath();
			connection = new MediaScannerConnection(context, this);
			connection.connect();
		}
		@Override
		public void onMediaScannerConnected() {
			connection.scanFile(path, mimeType);
		}
		@Override
		public void onScanCompleted(String path, Uri uri) {
			connection.disconnect();
		}
		private String path;
		private String mimeType;
		private MediaScannerConnection connection;
	}
}
