package com.telsator.reader;

import android.widget.SeekBar;

/** The seekbar listener for the scrubber. */
final class ScrubberChangeListener implements SeekBar.OnSeekBarChangeListener
{
	/** The page viewer to delegate to. */
	private PageViewer pageViewer;

	/**
	 * Constructor.
	 * @param pageViewer The page viewer to delegate to.
	 */
	ScrubberChangeListener(final PageViewer pageViewer)
	{
		this.pageViewer = pageViewer;
	}

	/**
	 * Only user drags move the gallery. Progress set by syncSelection arrives with fromUser false,
	 * so there is no loop back. If progress equals the start position, neither branch runs.
	 */
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// If progress changed by user interaction (and not by us):
		if (fromUser)
		{
			// Set page in the gallery and it will render the scrubbed page.
			if (pageViewer.scrubStartProgress < progress)
			{
				// Slide to the right.
				pageViewer.pageGallery.setSelection(progress);
			}
			else if (pageViewer.scrubStartProgress > seekBar.getProgress())
			{
				// Slide to the left.
				pageViewer.pageGallery.setSelection(progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
		pageViewer.scrubStartProgress = seekBar.getProgress();
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
		// The start position is only read during a drag, so it is reset once the drag ends.
		pageViewer.scrubStartProgress = 0;
	}
}
