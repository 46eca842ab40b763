/*
 * Checks behaviour the started server runs on its own timers: sessions dropped without alive
 * calls, logins removed when re-authentication fails, kept receivers discarded when unused, and
 * timers and event waits stopped on shutdown. Each test reaches the server through the static
 * helpers of SJsessionTestServer and waits in real time against the short times configured there.
 */
package lanvivan.session.server;

import static lanvivan.session.server.SJsessionTestServer.*;
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import lanvivan.session.common.exception.SJsessionReceiveInstanceException;
import lanvivan.session.common.receive.inf.SJsessionReceiveInterface;
import lanvivan.session.server.store.manager.SJsessionEventManager;

/**
 * The parts that run by themselves on the started server: timeout, re-authentication,
 * receive keep time and shutdown (the test settings poll every second).
 */
@SuppressWarnings("unchecked")
public class SJsessionServerTest
{
	@Test(timeout = 30000)
	public void sessionTimesOutWithoutAlive() throws Exception
	{
		SJsessionReceiveInterface notified = receiver("StorageNavigator2");
		SJsessionReceiveInterface rmi = receiver("RMI");
		// Both logins go through the RMI receiver, whose session timeout the test server sets
		// short; only the second one is kept alive.
		HashMap<String, Object> silent = login(rmi, "admin", "admin123");
		Object kept = login(rmi, "admin", "admin123").get("GLOBALSESSIONID");
		Object gsid = silent.get("GLOBALSESSIONID");

		// About four seconds of alive calls that list only the kept session, well past the short
		// timeout, so the silent one must be dropped.
		for(int i = 0; i < 8; i++)
		{
			rmi.alive_session(gsidMap("GLOBALSESSIONID_ALIVE_LIST", new ArrayList<Object>(List.of(kept))));
			Thread.sleep(500);
		}
		assertNull(session(rmi, gsid));
		assertEquals(List.of("RMI"), apps(rmi, kept));

		boolean deleted = false;
		// Polls the other receiver until an INFO_DEL event for the dropped session arrives; the
		// test timeout bounds this loop.
		while(!deleted)
		{
			for(HashMap<String, Object> event : (List<HashMap<String, Object>>)notified.changeNotify().get("EVENT_LIST"))
			{
				deleted |= gsid.equals(event.get("GLOBALSESSIONID")) && "INFO_DEL".equals(event.get("EVENT_KIND"));
			}
		}
		// The login result is reused as the re-login entry with the password put back; a re-login
		// of the removed session is not accepted, so no GSID comes back.
		silent.put("AUTHENTICATION_PASSWORD", "admin123");
		HashMap<String, Object> relogin = rmi.reLogin(gsidMap("RELOGIN_LIST", new ArrayList<Object>(List.of(silent))));
		assertEquals(List.of(), relogin.get("RELOGINED_GSID_LIST"));
		notified.finish();
	}

	@Test
	public void reauthenticationRemovesAChangedPassword() throws Exception
	{
		SJsessionReceiveInterface cgi = receiver("CGI");
		Object changed = login(cgi, "reauth", "reauth123").get("GLOBALSESSIONID");
		Object unchanged = login(cgi, "admin", "admin123").get("GLOBALSESSIONID");
		Path accounts = folder.resolve("auth/local.properties");
		Files.writeString(accounts, Files.readString(accounts).replace("reauth=reauth123", "reauth=changed"), StandardCharsets.UTF_8);

		// CGI password logins are re-authenticated every second in the test settings, so this wait
		// lets the re-authentication run with the changed file.
		Thread.sleep(2500);
		assertNull(session(cgi, changed));
		assertEquals(List.of("CGI"), apps(cgi, unchanged));

		// an account file that the sign-in cannot read fails the re-authentication, and the task goes on
		String saved = Files.readString(accounts);
		Files.writeString(accounts, saved + "windows=C:\\users\n", StandardCharsets.UTF_8);
		try
		{
			Thread.sleep(2500);
			assertNull(session(cgi, unchanged));
		}
		finally
		{
			// The saved contents are written back even when the assertion fails, so later tests
			// log in with the original accounts.
			Files.writeString(accounts, saved, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void unusedKeptReceiverIsDropped() throws Exception
	{
		SJsessionReceiveInterface unused = receiver("SMIS");
		SJsessionReceiveInterface used = receiver("SMIS");
		String conID = (String)unused.getReceiveInfo().get("CONNECTIONID");
		// Only the second receiver is used during these four seconds, which is longer than the
		// SMIS keep time.
		for(int i = 0; i < 8; i++)
		{
			assertTrue(used.isAvailable());
			Thread.sleep(500);
		}
		assertFalse(unused.isAvailable());
		// Dropping the receiver also removes its event handler and its kept entry, so looking it
		// up by connection ID fails.
		assertFalse(SJsessionEventManager.isExistsHandler(conID));
		HashMap<String, Object> byConID = gsidMap("VERSION", 1);
		byConID.put("CONNECTIONID", conID);
		assertThrows(SJsessionReceiveInstanceException.class, () -> remote().getSessionReceiverByConID(byConID));
		assertTrue(used.isAvailable());
	}

	@Test(timeout = 30000)
	public void shutdownStopsTimersAndEventHandlers() throws Exception
	{
		SJsessionReceiveInterface notified = receiver("StorageNavigator2");
		SJsessionReceiveInterface rmi = receiver("RMI");
		Object gsid = login(rmi, "admin", "admin123").get("GLOBALSESSIONID");
		// Calls changeNotify while it returns events and ends on the first missing or empty
		// EVENT_LIST, or when a call throws; the test asserts the thread is done within five
		// seconds of the stop.
		Thread waiter = new Thread(() -> {
			try
			{
				while(!((List<?>)notified.changeNotify().getOrDefault("EVENT_LIST", List.of())).isEmpty())
				{
				}
			}
			catch(Exception ex)
			{
				throw new RuntimeException(ex);
			}
		});
		waiter.start();
		Thread.sleep(500);

		SJsessionTestServer.stop();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
		// Three seconds exceed the short RMI timeout, so the session still being there shows the
		// timeout timer no longer runs.
		Thread.sleep(3000);
		assertEquals(List.of("RMI"), apps(rmi, gsid));
		// Started again so that tests running afterwards find the server up.
		SJsessionTestServer.start();
	}
}
