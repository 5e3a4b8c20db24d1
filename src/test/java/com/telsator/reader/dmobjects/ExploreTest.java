package com.telsator.reader.dmobjects;

import static com.telsator.reader.Reading.*;

import android.view.View;
import android.view.ViewGroup;

import com.telsator.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ExploreTest {
	static void dump(View v, String ind) {
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		int[] at = new int[2]; v.getLocationInWindow(at);
		System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + (v.isClickable() ? " C" : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
	@Test
	public void explore() throws Exception {
		ReaderActivity r = open();
		goTo(2, 0);
		System.out.println("page " + issue().getArticleIndex() + "," + issue().getPageOffset() + " item " + item("mv1").getLeft() + "," + item("mv1").getTop());
		dump(r.getPageContainer(), "");
		ShadowLog.stream = System.out;
		tap("mv1");
		dump(r.getPageContainer(), "");
	}
}
