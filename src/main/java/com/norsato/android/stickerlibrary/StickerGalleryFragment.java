/*
 * Shows a grid of stickers grouped by category, a side drawer listing the categories, and a header
 * counting picks against a cap of twelve. onCreateView fills the drawer from loadNavItems. Once
 * the activity exists, the grid is built from stickerGroups, which joins downloaded pack ids and
 * built-in pattern ids, and the drawer opens after a short delay. Choosing another category swaps
 * the grid's array, while tapping a sticker toggles both its selectCount and its place in
 * selectedStickers. OK clears every selectCount, then delivers the picks to the SelectionListener,
 * or hides the fragment when none is set.
 */
package com.norsato.android.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import beauty.plus.camera.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norsato.android.helper.StickerPackHelper;
import com.norsato.android.pattern.StickerPatterns;

import java.util.ArrayList;
import java.util.List;

public class StickerGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    @BindView(R.id.layout_gallery_fragment_drawer)
    DrawerLayout drawerLayout;
    @BindView(R.id.textView_header)
    TextView headerText;
    @BindView(R.id.sticker_nav_drawer)
    ListView navList;
    @BindView(R.id.progress_download)
    View progressBar;
    @BindView(R.id.toggle_button)
    ImageView toggleButton;
    @BindView(R.id.grid_content_layout)
    LinearLayout mLlBackground;
    /**
     * Caps selectedCount plus selectedStickers.size(); it is also formatted into the header text
     * and the limit dialog.
     */
    final int selectionLimit = 12;
    Sticker[][] stickerGroups;
    StickerGridAdapter adapter;
    GridView gridView;
    StickerCategory[] navItems;
    /**
     * Gates delivery on OK: picks are handed over only when this is zero or less, and the 30 s
     * timeout acts only while it is positive.
     */
    int pendingLoads = 0;
    /**
     * Holds the last clicked drawer position, which counts the header row, so it is compared
     * against raw list positions.
     */
    int currentGroup = defaultGroup;
    /**
     * Right edge of the toggle button on screen, in pixels; 0 means not yet measured, and the
     * slide handler then measures on demand.
     */
    int toggleEndX = 0;
    Context context;
    SelectionListener listener;
    Animation slideInAnim;
    Animation slideOutAnim;
    Activity activity;
    float toggleOffsetX = 0;
    View.OnClickListener menuClickListener = new MenuClickListener();
    List<Sticker> selectedStickers = new ArrayList<>();
    private Unbinder unbinder;
    /**
     * Picks counted outside this fragment, passed in through updateHeaderCount; both the header
     * and the limit check add it to selectedStickers.size().
     */
    int selectedCount = 0;

    /**
     * Needs the fragment's view, so it can only run after onCreateView. The grid always starts on
     * group defaultGroup, and stickerGroups is built here if it has not been loaded yet.
     */
    private void setupGrid() {
        gridView = (GridView) getView().findViewById(R.id.gridView);
        if (stickerGroups == null)
            loadStickerGroups();
        adapter = new StickerGridAdapter(context, stickerGroups[defaultGroup], gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    private void loadStickerGroups() {
        // Rows are laid out packs first, then patterns: with 3 pack rows and 5 pattern rows,
        // stickerGroups has 8 rows, 0–2 from packIds and 3–7 from StickerPatterns.stickerIds. A
        // null packIds gives packCount 0, so only pattern rows are filled.
        int[][] packIds = StickerPackHelper.getStickerIds();
        int packCount = (packIds != null) ? packIds.length : 0;
        stickerGroups = new Sticker[packCount + StickerPatterns.stickerIds.length][];

        fillStickerGroups(0, packCount, packIds);
        fillStickerGroups(packCount, stickerGroups.length, StickerPatterns.stickerIds);
    }

    /**
     * start and end index the destination rows, while sourceRow walks the source from 0. end -
     * start must not exceed ids.length, or the read overruns. A null source leaves the rows
     * untouched.
     */
    private void fillStickerGroups(int start, int end, int[][] ids) {
        if (ids == null) return;

        int sourceRow = 0;
        for (int i = start; i < end; i++) {
            // Each id gets a fresh Sticker, so no two rows share Sticker objects and selectCount
            // is tracked per cell.
            int length = ids[sourceRow].length;
            stickerGroups[i] = new Sticker[length];
            for (int j = 0; j < length; j++) {
                stickerGroups[i][j] = new Sticker(ids[sourceRow][j]);
            }
            sourceRow++;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
        // Fills the @BindView fields from the inflated view; the Unbinder is kept so onDestroyView
        // can release them.
        unbinder = ButterKnife.bind(this, v);
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
        headerText.setText(String.format(getString(R.string.bp_sticker_items_selected_zero), selectionLimit));
        v.findViewById(R.id.imb_fragment_sticker_menu).setOnClickListener(menuClickListener);

        if ("NorsaToCamera".equals("FontStudioOverlay"))
            mLlBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.bp_sticker_bar_background_font_studio_project));

        v.findViewById(R.id.sticker_gallery_ok).setOnClickListener(menuClickListener);

        slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_in_left_galler_toggle);
        slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_out_left_gallery_toggle);
        // setFillAfter keeps each animation's end state instead of snapping back when it finishes.
        slideInAnim.setFillAfter(true);
        slideOutAnim.setFillAfter(true);

        toggleButton.setOnTouchListener(new ToggleTouchListener());
        // Posting defers measurement until after layout, when getLocationOnScreen and getWidth
        // return real values.
        toggleButton.post(new MeasureToggleTask());

        loadNavItems();
        NavListAdapter navListAdapter = new NavListAdapter(getActivity(), navItems);
        // The header is added before setAdapter and is not selectable, which moves every category
        // down one position.
        navList.addHeaderView(inflater.inflate(R.layout.layout_sticker_header, null, false), null, false);
        navList.setAdapter(navListAdapter);
        navList.setItemChecked(defaultGroup + 1, true); //+1 for the header offset
        navList.setOnItemClickListener(new NavItemClickListener());
        drawerLayout.setDrawerListener(new DrawerCallback());
        return v;
    }

    @Override
    public void onAttach(Activity host) {
        super.onAttach(host);
        // Captured here, before onCreateView runs, because loadNavItems and grid setup read
        // context.
        context = getActivity();
        activity = getActivity();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, all cells are rebound so the check marks match
        // selectCount, which OK or toggleDrawer may have reset while it was hidden.
        if (gridView != null && !hidden) {
            adapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    void measureToggleButton() {
        // For example, a left edge at 0 and a width of 96 give toggleEndX 96.
        int[] location = new int[2];
        toggleButton.getLocationOnScreen(location);
        toggleEndX = location[0] + toggleButton.getWidth();
    }

    public void toggleDrawer() {
        // When drawerLayout.isDrawerOpen(Gravity.LEFT) is true, every pick is dropped and the listener is
        // told. listener must already be set in that case.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            // Clearing every selectCount as well as the list keeps both records of the picks in
            // step; notifyDataSetChanged then redraws the marks.
            for (Sticker[] group : stickerGroups) {
                for (Sticker s : group) {
                    s.selectCount = 0;
                }
            }
            selectedStickers.clear();
            adapter.notifyDataSetChanged();
            listener.onSelectionCleared();
        } else
            drawerLayout.openDrawer(navList);
    }

    void loadNavItems() {
        // Built only once; later calls keep the first array, including its badge flags.
        if (navItems == null) {
            StickerCategory[] tmp = StickerPackHelper.getCategories(context);
            int con = 0;
            if (tmp != null) {
                con = tmp.length;
                // Eleven built-in categories follow the downloaded ones: with 4 downloaded,
                // navItems has 15 entries and the built-ins sit at 4–14.
                navItems = new StickerCategory[con + 11];
                for (int i = 0; i < tmp.length; i++)
                    navItems[i] = tmp[i];
            } else
                navItems = new StickerCategory[11];
            navItems[con + 0] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_accessory), R.drawable.list_sticker_cat_face_014, 101);
            navItems[con + 1] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_cat_face), R.drawable.list_sticker_dog_face_004, 102);
            navItems[con + 2] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_dog_face), R.drawable.list_sticker_cute_07, 103);
            navItems[con + 3] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_emoji), R.drawable.list_sticker_emoji_36, 104);
            navItems[con + 4] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_monster), R.drawable.list_sticker_flower_crown_18, 105);
            navItems[con + 5] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_glasses), R.drawable.list_sticker_glasses_18, 106);
            navItems[con + 6] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_hat), R.drawable.list_sticker_hair_10, 107);
            navItems[con + 7] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_flower_crown), R.drawable.list_sticker_hat_22, 108);
            navItems[con + 8] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_rainbow), R.drawable.list_sticker_love_14, 109);
            navItems[con + 9] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_text), R.drawable.list_sticker_sparkles_12, 110);
            navItems[con + 10] = new StickerCategory(context.getString(R.string.bp_sticker_navigation_name_list_others), R.drawable.list_sticker_text_26, 111);

            // Badges are set only when no downloaded categories exist, so indexes 3, 4 and 9 are
            // then the built-in entries con + 3, con + 4 and con + 9.
            if (tmp == null) {
                navItems[9].showBadge = true;
                navItems[4].showBadge = true;
                navItems[3].showBadge = true;
            }
        }
    }

    void prepareExtras() {

    }

    /**
     * Stores the outside count and refreshes the header, which is skipped once the views are
     * unbound. The sum is taken as ints before the string is joined, evaluating left to right: 2
     * and 3 give "5" followed by the formatted text.
     */
    public void updateHeaderCount(int selCount) {
        this.selectedCount = selCount;
        if (null != headerText)
            headerText.setText(selectedCount + selectedStickers.size() + String.format(getString(R.string.bp_sticker_items_selected), selectionLimit));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Grid setup happens here because it looks up the grid through getView().
        setupGrid();
        prepareExtras();
        // Opens the drawer 600 ms after the activity is created; the task checks again for unbound
        // views.
        if (drawerLayout != null)
            drawerLayout.postDelayed(new OpenDrawerTask(), 600);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The cap stops only new picks: with selectedCount 4 and 8 stickers in the list the sum is
        // 12, so an unselected sticker brings up the dialog, while a selected one can still be
        // removed. position indexes adapter.stickers directly because the grid has no header row.
        if ((selectedCount + selectedStickers.size()) >= selectionLimit && adapter.stickers[position].selectCount == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(String.format(getString(R.string.bp_sticker_choose_limit), selectionLimit));
            builder.setPositiveButton("OK", new DialogDismissListener());
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // selectCount toggles between 0 and 1 here.
        if (adapter.stickers[position].selectCount == 0) {
            adapter.stickers[position].selectCount++;
        } else {
            adapter.stickers[position].selectCount = 0;
        }

        // The tapped cell's check mark is changed directly, so the change shows without rebinding
        // the grid.
        ImageView imageSelection = (ImageView) itemView.findViewById(R.id.image_view_item_selected);
        if (imageSelection.getVisibility() == View.INVISIBLE && adapter.stickers[position].selectCount == 1)
            imageSelection.setVisibility(View.VISIBLE);
        if (imageSelection.getVisibility() == View.VISIBLE && adapter.stickers[position].selectCount == 0)
            imageSelection.setVisibility(View.INVISIBLE);

        final Sticker sticker = adapter.stickers[position];
        if (adapter.stickers[position].selectCount == 1) {
            selectedStickers.add(adapter.stickers[position]);
        } else {
            // Matches by reference, not equals, and removes only the first match.
            for (int i = 0; i < selectedStickers.size(); i++) {
                if (selectedStickers.get(i) == sticker) {
                    selectedStickers.remove(i);
                    break;
                }
            }
        }
        headerText.setText(selectedCount + selectedStickers.size() + String.format(getString(R.string.bp_sticker_items_selected), selectionLimit));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields, which is why later callbacks test drawerLayout,
        // headerText and progressBar for null.
        unbinder.unbind();
    }

    /**
     * onStickersSelected receives the picks in the order they were added; onSelectionCleared
     * follows toggleDrawer dropping them.
     */
    public interface SelectionListener {
        void onStickersSelected(Sticker[] stickers);

        void onSelectionCleared();
    }

    class ToggleTouchListener implements View.OnTouchListener {

        /**
         * Any touch event, down or move alike, opens the drawer; returning true consumes it, so no
         * click handling on the button runs.
         */
        public boolean onTouch(View view, MotionEvent event) {
            drawerLayout.openDrawer(navList);
            return true;
        }
    }

    class NavItemClickListener implements ListView.OnItemClickListener {

        public void onItemClick(
                AdapterView<?> parent, View itemView, int position, long id) {
            // The drawer closes on every click, even when the same category is chosen again.
            drawerLayout.closeDrawer(navList);
            if ("NorsaToCamera".equals("FontStudioOverlay"))
                mLlBackground.setBackgroundColor(position == 1 ?
                        ContextCompat.getColor(context, R.color.bp_sticker_bar_background_font_studio_project) :
                        ContextCompat.getColor(context, R.color.bp_sticker_bar_background));

            // Choosing the current category leaves the grid as it is; the first category row, at
            // position 1, shows stickerGroups[0].
            if (currentGroup != position) {
                if (stickerGroups == null)
                    loadStickerGroups();
                adapter.setStickers(stickerGroups[position - 1]);//-1 for the header offset
                gridView.smoothScrollToPosition(0);
                adapter.notifyDataSetChanged();
            }
            currentGroup = position;
        }

    }

    class DrawerCallback extends DrawerLayout.SimpleDrawerListener {

        @Override
        public void onDrawerStateChanged(int newState) {
            if (newState == DrawerLayout.STATE_SETTLING) {
                drawerLayout.isDrawerOpen(Gravity.LEFT);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @SuppressLint("NewApi")
        @Override
        public void onDrawerSlide(
                View drawerView, float slideOffset) {


            if (toggleEndX <= 0)
                measureToggleButton();
            // Shifts the toggle left in step with the drawer: toggleEndX 96 and slideOffset 0.5
            // give x −48, and fully open gives −96.
            toggleOffsetX = -slideOffset * toggleEndX;
            // setX exists only from API 11, so older devices leave the button where it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                toggleButton.setX(toggleOffsetX);
            }

        }

        @SuppressLint("NewApi")
        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }

    }

    /**
     * Run through toggleButton.post so the measurement happens after the first layout pass.
     */
    class MeasureToggleTask implements Runnable {
        public void run() {
            measureToggleButton();
        }
    }

    class MenuClickListener implements View.OnClickListener {

        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.imb_fragment_sticker_menu)
                toggleDrawer();

            if (id == R.id.sticker_gallery_ok) {
                // Posts the timeout on a new Handler for this thread. It runs even when delivery
                // already happened, but acts only while pendingLoads is positive.
                new Handler().postDelayed(new TimeoutRunnable(), 30000);

                // Every selectCount is reset before the copy, so the delivered Sticker objects
                // carry selectCount 0 and the grid starts empty next time.
                for (Sticker[] group : stickerGroups) {
                    for (Sticker s : group) {
                        s.selectCount = 0;
                    }
                }

                // The array is filled before the list is cleared, so it keeps the picks.
                final Sticker stickers[] = new Sticker[selectedStickers.size()];
                for (int i = 0; i < stickers.length; i++) {
                    stickers[i] = selectedStickers.get(i);
                }

                selectedStickers.clear();

                // With no listener the gallery is only hidden, and nothing is delivered.
                if (listener == null) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .hide(StickerGalleryFragment.this)
                            .commitAllowingStateLoss();
                    return;
                }

                // While pendingLoads is positive, nothing is delivered here and the fragment stays
                // shown; if it is still positive after 30 s, the timeout hides the fragment.
                if (pendingLoads <= 0) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.INVISIBLE);
                    if (listener != null)
                        listener.onStickersSelected(stickers);
                    else
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .hide(StickerGalleryFragment.this)
                                .commitAllowingStateLoss();
                }
            }

        }

        /**
         * Fires 30 s after OK and acts only if pendingLoads is still positive. getActivity() is checked
         * because it may return null by then.
         */
        class TimeoutRunnable implements Runnable {
            public void run() {
                if (pendingLoads > 0) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.INVISIBLE);
                    if (getActivity() != null)
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .hide(StickerGalleryFragment.this)
                                .commitAllowingStateLoss();
                }
            }
        }
    }

    class OpenDrawerTask implements Runnable {
        public void run() {
            // The views are unbound when the screen was left before this ran.
            if (drawerLayout != null)
                drawerLayout.openDrawer(navList);
        }
    }

    class DialogDismissListener implements DialogInterface.OnClickListener {
        /**
         * Left empty: pressing an AlertDialog button dismisses the dialog by itself.
         */
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Static, so it is shared by every instance. It picks the grid's first group and, plus one,
     * the checked drawer row.
     */
    public static int defaultGroup = 0;
}
