/*
 * Robolectric tests for CdsConnector, used through the facade's client against the stub content
 * server. One test shows the configuration is fetched once and the same object is still served
 * after the server stops. The other shows that a server refusal and an unreachable server both
 * reach callers as RPCException with their codes.
 */
package com.telsator.digimagkiosk.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alralor.si.AppHost;
import com.telsator.digimagkiosk.communication.rpc.GetConfigurationResponse;
import com.telsator.digimagkiosk.communication.rpc.RPCException;
import com.telsator.digimagkiosk.kioskfacade.KioskFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cds.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class CdsConnectorTest {

	@Before
	public void setUp() {
		AppHost.reset();
	}

	@Test
	public void configurationIsFetchedOnceAndKept() throws Exception {
		AppHost.start(null);
		CdsConnector client = KioskFacade.getInstance().getClient();
		GetConfigurationResponse configuration = client.getConfiguration();
		assertTrue(client.hasConfiguration());
		assertEquals("http://localhost:8089/pages/privacy.html", configuration.getPrivacy());
		ContentServer.stop();
		// The server is stopped before the second call, so the result must be the kept object;
		// assertSame checks identity, not equality.
		assertSame(configuration, client.getConfiguration());
	}

	@Test
	public void serverErrorsAndUnreachableServerReachTheCallersAsRPCException() throws Exception {
		AppHost.start(null);
		try {
			KioskFacade.getInstance().getClient().getDownloadInfo(2);
			fail("issue 2 is not bought");
		} catch (RPCException e) {
			// The server's refusal reaches the caller as code 4013 with its message.
			assertEquals(4013, e.getCode());
			assertEquals("Issue 2 is not yours", e.getMessage());
		}
		ContentServer.stop();
		RPCException[] error = new RPCException[1];
		KioskFacade.getInstance().loadIssues(false, true, (issues, e) -> error[0] = e);
		AppHost.idleUntil("the load fails", () -> error[0] != null);
		// An unreachable server yields code 1007 through the load callback, the same code the
		// store page answers once the server stops.
		assertEquals(1007, error[0].getCode());
	}
}
