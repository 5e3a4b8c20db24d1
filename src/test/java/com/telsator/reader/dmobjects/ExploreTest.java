package com.telsator.reader.dmobjects;

import static com.telsator.reader.Reading.*;

import android.view.View;
import android.view.ViewGroup;

import com.telsator.reader.ReaderActivity;
import com.telsator.reader.gui.PageScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ExploreTest {
	@Test
	public void explore() throws Exception {
		ReaderActivity r = open();
		goTo(1, 0);
		PageScrollView area = find(r.getPageContainer(), PageScrollView.class);
		System.out.println("scroll " + area.getScrollY() + " h " + area.getHeight() + " child " + area.getChildAt(0).getHeight());
		for (int i = 0; i < 3; i++) {
			swipe(area, 0, -250, false);
			System.out.println("scroll " + area.getScrollY() + " page " + issue().getArticleIndex() + "," + issue().getPageOffset());
		}
		View sl = ((ViewGroup) area.getChildAt(0)).getChildAt(0);
		int[] at = new int[2];
		sl.getLocationInWindow(at);
		System.out.println("sl at " + at[0] + "," + at[1] + " " + sl.getWidth() + "x" + sl.getHeight() + " clickable " + sl.isClickable());
		tap(sl);
		System.out.println("page " + issue().getArticleIndex() + "," + issue().getPageOffset());
	}
}
