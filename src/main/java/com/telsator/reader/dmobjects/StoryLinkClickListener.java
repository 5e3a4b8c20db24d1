/*
 * When clicked, jumps the reader to the owner's item and page. If ReaderActivity has no instance,
 * the click does nothing.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.ReaderActivity;
import com.telsator.sharedlibrary.Log;

final class StoryLinkClickListener implements View.OnClickListener {

	private StoryLink owner;

	StoryLinkClickListener(StoryLink owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Log.debug("Reader", "StoryLink#onClick()");
		ReaderActivity reader = ReaderActivity.getInstance();
		if(reader != null){
			// pageIndex is 1-based here and gotoArticle takes a 0-based index.
			reader.gotoArticle(owner.itemId, owner.pageIndex - 1);
		}
	}
}
