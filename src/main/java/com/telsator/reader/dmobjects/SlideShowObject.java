/*
 * Shows a swipeable image gallery at the item's position on a page, with a slideshow icon pinned
 * to its bottom-left corner. onPageAttach builds both views, onPageStart resets the fullscreen
 * flag, onPageBlur returns the gallery to its first item, and detach or recycle drops the view
 * references. Clicking any gallery item toggles fullscreen. The gallery moves into the reader
 * container and fills it, then moves back into the page container the icon still sits in, with the
 * saved in-page layout. The adapter is told to refresh after each switch, and the page viewer is
 * shown only while fullscreen.
 */
package com.telsator.reader.dmobjects;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.settings.AppSettings;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.Log;

import java.util.ArrayList;

public final class SlideShowObject extends LayoutItem implements AdapterView.OnItemClickListener {
    private FlingGallery gallery;
    private PageGalleryAdapter adapter;
    /**
     * Keeps the in-page size and position so onItemClick can restore the gallery after fullscreen.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Stays in the page container while the gallery is fullscreen, so its parent is where the
     * gallery is put back.
     */
    private ImageView iconView;
    private boolean fullscreen;
    /**
     * Returned as-is by getItems, so callers read and change this same list.
     */
    private ArrayList items;

    public SlideShowObject(String id, int x, int y, int w, int h) {
        super(id, x, y, w, h);

        items = new ArrayList<>();
    }

    /**
     * The gallery's adapter is detached only when iconView is set. A second call, such as detach
     * followed by recycle, finds iconView null and only clears the already-null fields.
     */
    private void resetViews() {
        if (iconView != null) {
            iconView.setImageDrawable(null);
            gallery.setAdapter(null);
            iconView = null;

        }

        adapter = null;
        layoutParams = null;
        gallery = null;
    }

    /**
     * Returns all items.
     */
    public ArrayList getItems() {
        return items;
    }

    @Override
    public void onPageAttach(FrameLayout container) {
        Log.debug("SlideShow", "onPageSelected()");

        //setup the FlingGallery with appropriate layout
        layoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
        // With TOP|LEFT gravity, the left and top margins act as absolute offsets inside the
        // FrameLayout.
        layoutParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        gallery = new FlingGallery(container.getContext());
        gallery.setBackgroundDrawable(null);
        gallery.setLayoutParams(layoutParams);
        gallery.setUnselectedAlpha(1.0f);

        //create & add the adapter
        adapter = new PageGalleryAdapter(this, scaleX, scaleY);
        gallery.setAdapter(adapter);
        
        gallery.setOnItemClickListener(this);

        //add to page
        container.addView(gallery);

        //get the icon
        Resources resources = container.getContext().getResources();
        Drawable slideshowIcon = resources.getDrawable(R.drawable.slideshowicon);

        iconView = new ImageView(container.getContext());
        iconView.setImageDrawable(slideshowIcon);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Puts the icon's bottom edge on the gallery's bottom edge: top margin = top + height -
        // icon height. For example, top 100, height 300 and icon 40 give 360, so the icon ends at
        // 400.
        params.setMargins(super.getLeft(), super.getTop() + super.getHeight() - slideshowIcon.getMinimumHeight(), 0, 0);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        iconView.setLayoutParams(params);
        container.addView(iconView);
    }

    @Override
    public void onPageStart(FrameLayout container) {
        Log.debug("SlideShow", "onPageVisible()");
        // Reset fullscreen to default value
        fullscreen = false;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public void onPageBlur(FrameLayout container) {
        Log.debug("SlideShow", "pageOutOfView()");
        //make sure the gallery starts with first option selected
        if (gallery != null) {
            Log.debug("SlideShow", "Set selection to 0");
            gallery.setSelection(0);
        }
    }

    @Override
    public void onPageDetach(FrameLayout container) {
        resetViews();
    }

    @Override
    public void onPageRecycled(FrameLayout container) {
        resetViews();

        Log.debug("SlideShow", "destruct()");
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Flipped first, so the rest of the method treats true as entering fullscreen and false as
        // leaving it.
        fullscreen = !(fullscreen);

        // Only the exact values "Landscape" and "Portrait" count as locked; any other value leaves
        // orientation untouched both ways.
        boolean orientationLocked = (AppSettings.getString("Navigation.Orientation lock").equals("Landscape")
                                             || AppSettings.getString("Navigation.Orientation lock").equals("Portrait"));

        if (fullscreen) {
            if (orientationLocked) {
                // Rotation is freed only when the setting allows it, but leaving fullscreen
                // reapplies the lock whenever one is set.
                if (AppSettings.getBoolean("Navigation.Allow fullscreen object rotation when locked", false)) {
                    Log.debug("SlideShow", "Set screenLock UNSPECIFIED");
                    MainFrame.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
            ReaderActivity.getInstance().getMainFrame().hideToolbars(true);
            // Hidden rather than removed, so the icon keeps its parent for the return path.
            iconView.setVisibility(View.INVISIBLE);

            FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            ((ViewGroup) gallery.getParent()).removeView(gallery);
            // The gallery was taken out of its parent just before, because an Android view can
            // belong to only one parent at a time.
            ReaderActivity.getInstance().getReaderContainer().addView(gallery);
            gallery.setLayoutParams(fullscreenParams);
        } else {
            if (orientationLocked) {
                MainFrame.getInstance().applyOrientationLock();
            }

            Log.debug("SlideShow", "SlideShow fullscreen close");
            ((ViewGroup) gallery.getParent()).removeView(gallery);
            ((ViewGroup) iconView.getParent()).addView(gallery);
            // Restores the in-page layout built in onPageAttach.
            gallery.setLayoutParams(layoutParams);

            iconView.setVisibility(View.VISIBLE);
            // The gallery was just appended on top of the icon, so the icon is raised again.
            iconView.bringToFront();

            MainFrame.getInstance().refreshToolbarVisibility();
        }

        //call so that views resized.
        adapter.notifyDataSetChanged();

        //call so that next/prev arrows show
        ReaderActivity.getInstance().setPageViewerShown(fullscreen);
    }

    /**
     * Loading, leaving and a cancelled leave need no work here; views are built in onPageAttach
     * and cleared on detach or recycle.
     */
    @Override
    public void onPageLoad(FrameLayout container) {
    }

    @Override
    public void onPageLeave(FrameLayout container) {
    }

    @Override
    public void onPageLeaveCancelled(FrameLayout container) {
    }
}
