package com.telsator.digimagkiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alralor.si.AppHost;
import com.alralor.si.DigiMag;
import com.telsator.digimagkiosk.communication.CdsConnector;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;
import com.telsator.mainframe.MainFrame;
import com.telsator.reader.ReaderActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DMArgumentHandlerTest {

	@Before
	public void setUp() {
		AppHost.reset();
		ShadowLog.stream = System.out;
	}

	@Test
	public void intentShowsLibraryDownloadsAndOpensTheIssue() throws Exception {
		Intent intent = new Intent(MainFrame.INTENT_ACTION_DOWNLOAD_OPEN_ISSUE_BY_ID).putExtra(MainFrame.INTENT_EXTRA_ISSUEID, 1);
		DigiMag digiMag = AppHost.start(intent);
		assertNotNull(digiMag.getActivityManager().getActivity("4"));
		AppHost.idleUntil("the issue opens", () -> ReaderActivity.getInstance() != null);
		assertEquals(CdsConnector.getIssueDirectory(1), ReflectionHelpers.getField(ReaderActivity.getInstance(), "issuePath"));
		assertTrue(new File(CdsConnector.getIssueDirectory(1), "magazine.xml").isFile());
		assertEquals("installed", KioskFacade.getInstance().getIssue(1).getIssueState());
	}
}
