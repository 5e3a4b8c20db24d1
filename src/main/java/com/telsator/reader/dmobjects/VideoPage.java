/*
 * Embeds a video on a page. On the first attach it builds a placeholder; autoplay items create the
 * player view and start at once, and other items start when the placeholder is tapped. Playback
 * runs through the reader's flip viewer, which holds one active video, so most actions check
 * isCurrentVideo first. Moving the player between page and fullscreen re-parents its view. Before
 * the move, position and playing state are saved and resumePending is set; onVideoViewPrepared
 * restores them, and onVideoViewDestroyed skips teardown while the flag is set. The controller
 * bar, with its progress updater and hide timer, exists only while controllerInflated is true.
 */
package com.telsator.reader.dmobjects;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.telsator.analytics.Analytics;
import com.telsator.analytics.VideoAnalytics;
import com.telsator.settings.AppSettings;
import com.telsator.digimagsolution.R;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.ReaderActivity;
import com.telsator.reader.ReaderUtils;
import com.telsator.reader.callback.VideoViewCallback;
import com.telsator.reader.gui.ControllerTouchListener;
import com.telsator.reader.gui.DMVideoView;
import com.telsator.sharedlibrary.Log;

public final class VideoPage extends LayoutItem implements VideoViewCallback {

    private String videoId;
    private boolean autoPlay;

    /**
     * Initially false. When true, the video switches to fullscreen once it is shown.
     */
    boolean autoFullscreen;
    /**
     * Set when the page is left and cleared on attach or a cancelled leave; while true,
     * updatePlayIcon leaves the icon unchanged.
     */
    private boolean pageHidden;
    /**
     * True from a fullscreen move until the next onVideoViewPrepared. During that span
     * onVideoViewDestroyed does not tear down, and the prepared callback restores the saved
     * position.
     */
    private boolean resumePending;
    /**
     * Captured just before pausing for a fullscreen move, and read back in onVideoViewPrepared.
     */
    private boolean wasPlaying;
    private int savedPosition;
    /**
     * Set on the first attach; a non-null value means the placeholder already exists, so later
     * attaches skip building it. release clears it.
     */
    private FrameLayout pageContainer;
    private ViewGroup initialView;
    private ImageView initialIcon;
    DMVideoView videoView;
    private ViewGroup controllerView;
    ViewGroup controlsContainer;
    private ImageView playPauseIcon;
    SeekBar progressBar;
    Handler handler;
    /**
     * The reader container while fullscreen, otherwise null; removeVideoView removes the player
     * from it.
     */
    private ViewGroup fullscreenParent;
    ProgressBarUpdater progressUpdater;
    VideoTimeoutHandler timeoutHandler;
    /**
     * Guards every use of progressUpdater and timeoutHandler, which exist only while the
     * controller is built.
     */
    private boolean controllerInflated = false;
    boolean fullscreen = false;
    /**
     * When false, createVideoView builds no controller and enterFullscreen builds it later.
     */
    private boolean showControls = true;

    public VideoPage(String name, int left, int top, int width, int height) {
        super(name, left, top, width, height);
    }

    /**
     * Seeks the active video to the given position if it lies within the video's duration.
     */
    static void seekTo(int position) {
        // Accepts 0 through the duration inclusive: with a 60000 duration, 61000 and -5 are
        // ignored. It acts on the flip viewer's current video, not on one particular page.
        if (position >= 0 && position <= ReaderActivity.getInstance().getFlipViewer().videoView.getDuration()) {
            ReaderActivity.getInstance().getFlipViewer().seekTo(position);
        }
    }

    /**
     * Leaves fullscreen mode.
     *
     * @param restore if the video should be put back onto the page; otherwise it is removed
     */
    private void leaveFullscreen(boolean restore) {
        // Progress updates stop during the move; onVideoViewPrepared runs one update once the view
        // is ready again.
        if (controllerInflated) {
            progressUpdater.stop();
        }
        // Reapplies the configured lock, undoing any orientation change made by enterFullscreen.
        MainFrame.getInstance().applyOrientationLock();

        if (restore) {
            resumePending = true;
            // State is saved only if the flip viewer is active or playing; otherwise wasPlaying
            // and savedPosition keep their earlier values.
            if (ReaderActivity.getInstance().getFlipViewer().isActive() || ReaderActivity.getInstance().getFlipViewer().isPlaying()) {
                wasPlaying = ReaderActivity.getInstance().getFlipViewer().isPlaying();
                savedPosition = ReaderActivity.getInstance().getFlipViewer().videoView.getCurrentPosition();
                ReaderActivity.getInstance().getFlipViewer().pause();
            }

            // Taken out of the reader container before being added to the page, as a view can have
            // only one parent.
            fullscreenParent.removeView(videoView);
            ((ImageView) videoView.findViewById(R.id.fullscreen)).setImageResource(R.drawable.maximize);

            // Same page rectangle that createVideoView uses.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
            layoutParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            videoView.setLayoutParams(layoutParams);
            pageContainer.addView(videoView);

            fullscreenParent = null;
            resumePending = true;
            fullscreen = false;
        } else {
            // fullscreen is still true here, so removeVideoView takes the player out of
            // fullscreenParent rather than the page container.
            removeVideoView();
        }
        // Both branches hide the page viewer and let the main frame restore its toolbars.
        ReaderActivity.getInstance().setPageViewerShown(false);
        MainFrame.getInstance().refreshToolbarVisibility();
    }

    /**
     * Shows the controller bar, or hides it when it is visible.
     */
    static void toggleControls(VideoPage video) {
        // Needs a built controller. Showing the bar first runs one progress update so it is
        // current, then schedules the auto-hide.
        if (video.controlsContainer.getVisibility() == View.VISIBLE) {
            video.hideControls();
        } else {
            video.progressUpdater.runNow();
            video.controlsContainer.setVisibility(View.VISIBLE);
            video.timeoutHandler.schedule();
        }
    }

    /**
     * Pauses the video when it is playing, otherwise starts it.
     */
    static void togglePlayback(VideoPage video) {
        // Counts as playing only when this is the active video and the flip viewer is active;
        // every other case starts playback.
        if (video.isCurrentVideo() && ReaderActivity.getInstance().getFlipViewer().isActive()) {
            video.trackPause();
        } else {
            video.trackPlay();
        }
        video.updatePlayIcon();
    }

    /**
     * Leaves fullscreen mode when in it, otherwise enters it.
     */
    static void toggleFullscreen(VideoPage video) {
        // Passing true puts the player back on the page instead of discarding it.
        if (video.fullscreen) {
            video.leaveFullscreen(true);
        } else {
            video.enterFullscreen();
        }
    }

    private void release() {
        // Clears the active video only when it is this one, so another page's video is left alone.
        if (isCurrentVideo()) {
            ReaderActivity.getInstance().getFlipViewer().setActiveVideo(null);
        }
        if (videoView != null) {
            removeVideoView();
        }

        timeoutHandler = null;
        progressUpdater = null;
        handler = null;
        initialIcon = null;
        initialView = null;
        // With pageContainer cleared, the next onPageAttach builds a new placeholder in the given
        // container.
        pageContainer = null;

        Analytics.getInstance();
        VideoAnalytics.trackClose(videoId);
    }

    /**
     * Updates the pause/play icon in the video controller.
     */
    private void updatePlayIcon() {
        // Check if the page is currently hidden.
        if (!pageHidden) {
            // Needs playPauseIcon, which exists only while the controller is built.
            if (isCurrentVideo() && ReaderActivity.getInstance().getFlipViewer().isActive()) {
                playPauseIcon.setImageResource(R.drawable.pause);
            } else {
                playPauseIcon.setImageResource(R.drawable.play);
            }
        }
    }

    /**
     * Starts playing the video.
     */
    final void trackPlay() {
        // Plays whatever video the flip viewer holds, so callers make this video active first.
        ReaderActivity.getInstance().getFlipViewer().play();
        Analytics.getInstance();
        VideoAnalytics.trackPlay(videoId.toString());
    }

    /**
     * Pauses the video.
     */
    final void trackPause() {
        // A pause event with the current position is tracked.
        ReaderActivity.getInstance().getFlipViewer().pause();
        Analytics.getInstance();
        // The position is read after pausing, so it is where playback stopped.
        VideoAnalytics.trackPause(videoId, ReaderActivity.getInstance().getFlipViewer().videoView.getCurrentPosition());
    }

    /**
     * Hides the controller bar.
     */
    final void hideControls() {
        // INVISIBLE keeps the bar's layout space, and the updater and timer stop while nothing is
        // shown.
        controlsContainer.setVisibility(View.INVISIBLE);
        progressUpdater.stop();
        timeoutHandler.cancel();
    }

    /**
     * Creates and adds the DMVideoView with layout to its parent.
     */
    final void createVideoView() {
        // Needs pageContainer from onPageAttach. The player covers the item's own rectangle on the
        // page.
        videoView = (DMVideoView) View.inflate(pageContainer.getContext(), R.layout.video, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
        layoutParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        videoView.setLayoutParams(layoutParams);

        if (showControls) {
            createController();
        }

        pageContainer.addView(videoView);
    }

    /**
     * Removes the videoView from its parent.
     */
    private void removeVideoView() {
        // The controller is dismantled first, and its fields are nulled together with
        // controllerInflated so later guards skip them.
        if (controllerInflated) {
            controllerView.setOnTouchListener(null);
            videoView.removeView(controllerView);
            timeoutHandler.cancel();
            progressUpdater.stop();

            timeoutHandler = null;
            progressUpdater = null;
            progressBar = null;
            playPauseIcon = null;
            controlsContainer = null;
            controllerView = null;

            controllerInflated = false;
        }

        // Removed from whichever parent the fullscreen flag says holds it.
        if (fullscreen) {
            if (fullscreenParent != null) {
                fullscreenParent.removeView(videoView);
            }
        } else if (pageContainer != null) {
            pageContainer.removeView(videoView);
        }

        // All move state is reset too, so a stale resumePending cannot block a later
        // onVideoViewDestroyed teardown.
        videoView = null;
        fullscreenParent = null;
        fullscreen = false;
        resumePending = false;
        wasPlaying = false;
        savedPosition = 0;
    }

    /**
     * Creates the video controller and hides its controls.
     */
    private void createController() {
        Log.debug("Video", "createController()");

        // Inflate the controller layout
        controllerView = (ViewGroup) View.inflate(pageContainer.getContext(), R.layout.video_controller, null);
        controlsContainer = (ViewGroup) controllerView.findViewById(R.id.controlsContainer);

        // Retrieve items in layout
        ImageView rewindIcon = (ImageView) controllerView.findViewById(R.id.rewind);
        playPauseIcon = (ImageView) controllerView.findViewById(R.id.playPause);
        ImageView forwardIcon = (ImageView) controllerView.findViewById(R.id.forward);
        ImageView fullscreenIcon = (ImageView) controllerView.findViewById(R.id.fullscreen);
        progressBar = (SeekBar) controllerView.findViewById(R.id.progressBar);

        // Set listeners
        controllerView.setOnClickListener(new ControllerClickListener(this));
        controllerView.setOnTouchListener(new ControllerTouchListener());
        rewindIcon.setOnClickListener(new RewindClickListener(this));
        playPauseIcon.setOnClickListener(new PlayPauseClickListener(this));
        forwardIcon.setOnClickListener(new FastForwardClickListener(this));
        fullscreenIcon.setOnClickListener(new VideoFullscreenClickListener(this));
        progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
        progressBar.setMax(100);

        progressUpdater = new ProgressBarUpdater(this);

        timeoutHandler = new VideoTimeoutHandler(this);

        // Controls start hidden; progressUpdater and timeoutHandler must already exist because
        // hideControls uses both.
        hideControls();

        videoView.addView(controllerView);

        // Set last, after the controller has been added to the player view.
        controllerInflated = true;
    }

    /**
     * Shows the initial display screen.
     */
    private void showInitialView() {
        if (initialView != null) {
            initialView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the initial play screen.
     */
    final void hideInitialView() {
        // No null check, so this runs only after onPageAttach has built the placeholder.
        initialView.setVisibility(View.INVISIBLE);
    }

    /**
     * Enables the icon layer.
     */
    private void enableInitialView() {
        if (initialView != null) {
            initialView.setEnabled(true);
            initialIcon.setEnabled(true);
        }
    }

    /**
     * Disables the icon layer.
     */
    private void disableInitialView() {
        if (initialView != null) {
            initialView.setEnabled(false);
            initialIcon.setEnabled(false);
        }
    }

    /**
     * Determines if this video was the one that was last triggered for playing.
     *
     * @return <code>true</code> if this was the last video started.
     */
    final boolean isCurrentVideo() {
        // Identity comparison with the flip viewer's single active video.
        return (ReaderActivity.getInstance().getFlipViewer().getActiveVideo() == this);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Implementation of VideoViewCallback interface.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isFullScreenPlaying() {
        return fullscreen;
    }

    @Override
    public void onVideoViewSuspended() {
        // Only the controller's timer and updates stop; the view and saved state stay.
        if (controllerInflated) {
            timeoutHandler.cancel();
            progressUpdater.stop();
        }
    }

    @Override
    public void onVideoViewError(int what, int extra) {
        Log.debug("Video", "onError()#what=" + what + "; extra=" + extra);

        // The player is discarded, not restored, and the placeholder is shown disabled so the
        // failed video cannot be tapped again.
        if (fullscreen) {
            leaveFullscreen(false);
        }
        removeVideoView();

        showInitialView();
        disableInitialView();

        ReaderActivity.getInstance().getFlipViewer().setActiveVideo(null);

        Toast toast = Toast.makeText(ReaderActivity.getInstance(), R.string.error_media_cannot_be_played, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onPageLoad(FrameLayout container) {
        // does nothing
        Log.debug("Video", "onPageLoad()");
    }

    @Override
    public void onPageAttach(FrameLayout container) {
        pageHidden = false;
        // The placeholder is built only once per container, even if the page is attached again.
        if (pageContainer == null) {
            pageContainer = container;
            handler = new Handler();

            // Create initial view.
            initialView = (ViewGroup) View.inflate(container.getContext(), R.layout.video_initial, null);
            initialIcon = (ImageView) initialView.findViewById(R.id.initialIcon);
            // Change icon if offline.
            if (!ReaderUtils.isLocalUrl(videoId) && !ReaderUtils.isNetworkAvailable()) {
                initialIcon.setImageResource(R.drawable.videodisabledicon);
                initialIcon.setEnabled(false);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
            layoutParams.setMargins(super.getLeft(), super.getTop(), 0, 0);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            initialView.setLayoutParams(layoutParams);
            initialView.setOnClickListener(new VideoInitialClickListener(this));
            // The placeholder starts hidden and disabled; the autoplay branch below keeps it that
            // way, and the other branch shows and enables it.
            disableInitialView();
            hideInitialView();
            container.addView(initialView);

            Analytics.getInstance();
            VideoAnalytics.trackInitialView(videoId, videoId.toString());
        }

        if (autoPlay)
        {
            createVideoView();
            // Made active before trackPlay, which plays whatever the flip viewer holds.
            ReaderActivity.getInstance().getFlipViewer().setActiveVideo(this, videoView);
            trackPlay();
            // Runs after createVideoView because enterFullscreen re-parents videoView.
            if (autoFullscreen) {
                // create full screen view if video is to open full screen
                enterFullscreen();
            }
        } else {
            showInitialView();
            enableInitialView();
        }
    }

    @Override
    public void onPageStart(FrameLayout container) {
        Log.debug("Video", "onPageVisible()");
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Initially false. When set to true the video opens in fullscreen once it is shown.
     */
    public void setAutoFullscreen(boolean autoFullscreen) {
        this.autoFullscreen = autoFullscreen;
    }

    @Override
    public void onPageBlur(FrameLayout container) {
        Log.debug("Video", "onPageNonVisible()");
    }

    public void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }

    @Override
    public void onPageDetach(FrameLayout container) {
        release();
    }

    @Override
    public void onPageRecycled(FrameLayout container) {
        Log.debug("Video", "onPageRecycled()");
        release();
    }

    @Override
    public void onPageLeave(FrameLayout container) {
        // The paused state is recorded here and cleared in onPageLeaveCancelled.
        pageHidden = true;

        // Pause the video if it is playing.
        if (isCurrentVideo()) {
            // trackPause also records the pause with analytics, unlike the plain pause used during
            // fullscreen moves.
            if (ReaderActivity.getInstance().getFlipViewer().isActive()) {
                trackPause();
            }
        }
        // Restored onto the page, so the player is there if the page comes back.
        if (fullscreen) {
            leaveFullscreen(true);
        }
    }

    @Override
    public void onPageLeaveCancelled(FrameLayout container) {
        // Update play/pause icon.
        pageHidden = false;
        // The icon update was skipped while hidden, so it is refreshed now.
        if (controllerInflated) {
            updatePlayIcon();
        }
    }

    @Override
    public final String getVideoId() {
        return videoId;
    }

    @Override
    public final void onVideoViewPrepared() {
        // For example, entering fullscreen while playing at 42000 saves true and 42000 and pauses.
        // Once the moved view is prepared, this seeks to 42000, updates the bar and resumes.
        if (resumePending) {
            ReaderActivity.getInstance().getFlipViewer().seekTo(savedPosition);
            progressUpdater.runNow();
            if (wasPlaying) {
                ReaderActivity.getInstance().getFlipViewer().resume();
            }
        }
        // Cleared in every case, so the restore runs once per move.
        resumePending = false;
        if (controllerInflated) {
            updatePlayIcon();
        }
    }

    @Override
    public final void onVideoViewDestroyed() {
        // While a move is pending this callback is ignored; otherwise the player is torn down and
        // the placeholder made tappable again.
        if (! resumePending) {
            if (fullscreen) {
                leaveFullscreen(false);
            }
            removeVideoView();

            showInitialView();
            enableInitialView();

            ReaderActivity.getInstance().getFlipViewer().setActiveVideo(null);

            if (controllerInflated) {
//        	  Remove listener before controller gets detached from parent
                timeoutHandler.cancel();
                progressUpdater.stop();
            }
        }
    }

    @Override
    public final void onVideoViewCompleted() {
        // Updates stop at the end, and the icon shows play once the flip viewer no longer reports
        // active.
        if (controllerInflated) {
            progressUpdater.stop();
            updatePlayIcon();
        }
    }

    @Override
    public final void onVideoViewStopped() {
        // leaveFullscreen(false) already removes the player, so only the non-fullscreen case
        // removes it directly.
        if (fullscreen) {
            leaveFullscreen(false);
        } else {
            removeVideoView();
        }
        showInitialView();
        enableInitialView();

        ReaderActivity.getInstance().getFlipViewer().setActiveVideo(null);
        // Starts the next play from the beginning.
        savedPosition = 0;
    }

    /**
     * Moves the video into fullscreen mode.
     */
    public final void enterFullscreen() {
        // Progress updates stop during the move; onVideoViewPrepared refreshes them.
        if (controllerInflated) {
            progressUpdater.stop();
        }

        boolean orientationLocked = (AppSettings.getString("Navigation.Orientation lock").equals("Landscape")
                                             || AppSettings.getString("Navigation.Orientation lock").equals("Portrait"));
        // Rotation is freed first, so the forced fullscreen orientation set below takes precedence
        // when both settings apply.
        if (orientationLocked) {
            if (AppSettings.getBoolean("Navigation.Allow fullscreen object rotation when locked", false)) {
                Log.debug("Reader", "ALEX: Set screenLock UNSPECIFIED");
                MainFrame.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        // Only the exact values "Landscape" or "Portrait" force an orientation; any other value
        // leaves it as set above.
        boolean forceLandscape = AppSettings.getString("Navigation.Force fullscreen video orientation").equals("Landscape");
        boolean forcePortrait = AppSettings.getString("Navigation.Force fullscreen video orientation").equals("Portrait");
        if (forceLandscape) {
            MainFrame.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (forcePortrait) {
            Log.debug("Reader", "ALEX: force video portrait full screen");
            MainFrame.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ReaderActivity.getInstance().setPageViewerShown(true);
        // Set before the player is moved, so an onVideoViewDestroyed fired by the move skips
        // teardown.
        resumePending = true;

        // State is captured only for this page's video, and only when it is active or playing.
        if (isCurrentVideo() && (ReaderActivity.getInstance().getFlipViewer().isActive() || ReaderActivity.getInstance().getFlipViewer().isPlaying())) {
            wasPlaying = ReaderActivity.getInstance().getFlipViewer().isPlaying();
            savedPosition = ReaderActivity.getInstance().getFlipViewer().videoView.getCurrentPosition();
            ReaderActivity.getInstance().getFlipViewer().pause();
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        videoView.setLayoutParams(layoutParams);
        pageContainer.removeView(videoView);

        // Remembered so leaveFullscreen and removeVideoView can take the player out of it.
        fullscreenParent = ReaderActivity.getInstance().getReaderContainer();
        fullscreenParent.addView(videoView);
        ReaderActivity.getInstance().getMainFrame().hideToolbars(true);
        fullscreen = true;

        // Ensures fullscreen always has a controller, even when showControls was false.
        if (!controllerInflated) {
            createController();
        }
        ((ImageView) videoView.findViewById(R.id.fullscreen)).setImageResource(R.drawable.minimize);
    }
}
