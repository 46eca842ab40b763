/*
 * Drives each receiver operation of the session server over RMI, using helpers statically imported
 * from SJsessionTestServer to get the remote object, a receiver per application ID, logins,
 * request maps and the applications a session holds. Receivers of different applications join one
 * session by passing its global session ID as the password of an sso entry, so most tests chain a
 * password login with such joins and then check the answer maps by key. Sessions, the unique-ID
 * table file and notifications live in one server for all tests. That is why the notify test
 * filters events by its own session ID, and the reLogin test stops the server part way through.
 */
package lanvivan.session.server.receive;

import static lanvivan.session.server.SJsessionTestServer.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import lanvivan.session.common.exception.SJsessionAuthenticationException;
import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.common.exception.SJsessionParameterException;
import lanvivan.session.common.exception.SJsessionReceiveInstanceException;
import lanvivan.session.common.exception.SJsessionVersionException;
import lanvivan.session.common.receive.inf.SJsessionReceiveInterface;
import lanvivan.session.common.remote.inf.SJsessionRemoteInterface;
import lanvivan.session.server.SJsessionTestServer;
import lanvivan.session.server.unique.SJsessionUniqueIDUtility;

/**
 * The receivers' client jobs, called over RMI on the server started by its own start code.
 */
@SuppressWarnings("unchecked")
public class SJsessionReceiveTest
{
	/**
	 * Application ID that most tests log in with first; its receiver is the one expected to carry
	 * a connection ID and notifications.
	 */
	private static final String SN2 = "StorageNavigator2";

	/**
	 * Hands the call to JUnit's assertThrows, so the test fails when the call returns normally or
	 * throws a type that is not the expected one.
	 */
	private static void assertRefused(Class<? extends SJsessionException> type, ThrowingRunnable call)
	{
		assertThrows(type, () -> call.run());
	}

	/**
	 * Lets the lambdas call remote methods that declare checked exceptions, which Runnable could
	 * not.
	 */
	private interface ThrowingRunnable
	{
		void run() throws Exception;
	}

	/**
	 * Unboxes the unique user ID from a login answer; a missing key gives a NullPointerException,
	 * another type a ClassCastException.
	 */
	private static int id(HashMap<String, Object> result)
	{
		return (Integer)result.get("IDENTICAL_USERID");
	}

	@Test
	public void connect() throws Exception
	{
		SJsessionRemoteInterface remote = remote();
		remote.checkConnect();

		// Only the StorageNavigator2 receiver is expected to give a connection ID, a 60 alive
		// polling period and notifications; the CGI receiver gives no connection ID and no
		// notifications.
		HashMap<String, Object> info = receiver(SN2).getReceiveInfo();
		assertNotNull(info.get("CONNECTIONID"));
		assertEquals(60, info.get("ALIVEPOLLINGPERIOD"));
		assertEquals(true, info.get("NOTIFYFLAG"));
		info = receiver("CGI").getReceiveInfo();
		assertNull(info.get("CONNECTIONID"));
		assertEquals(false, info.get("NOTIFYFLAG"));

		// The three refusals change one field at a time on the same map: version 2 with a known
		// application, then version 1 with an unknown application, then no application ID at all.
		HashMap<String, Object> request = gsidMap("VERSION", 2);
		request.put("APPLICATIONID", SN2);
		assertRefused(SJsessionVersionException.class, () -> remote.getSessionReceiver(request));
		request.put("VERSION", 1);
		request.put("APPLICATIONID", "UNKNOWN");
		assertRefused(SJsessionReceiveInstanceException.class, () -> remote.getSessionReceiver(request));
		request.remove("APPLICATIONID");
		assertRefused(SJsessionParameterException.class, () -> remote.getSessionReceiver(request));
	}

	@Test
	public void passwordLogin() throws Exception
	{
		SJsessionReceiveInterface sn2 = receiver(SN2);
		HashMap<String, Object> result = login(sn2, "admin", "admin123");
		assertNotNull(result.get("GLOBALSESSIONID"));
		// A StorageNavigator2 login is expected to get a unique ID between 1 and 200.
		assertTrue(id(result) >= 1 && id(result) <= 200);
		for(String key : new String[]{"USER_IDENTICALNAME", "DISPLAY_USERID", "AUTHENTICATION_NAME", "USERGROUPS", "RESOURCE_ROLE", "LOGINTIME"})
		{
			assertNotNull(key, result.get(key));
		}
		// The password sent in must not come back in the answer.
		assertNull(result.get("AUTHENTICATION_PASSWORD"));

		assertRefused(SJsessionAuthenticationException.class, () -> login(sn2, "admin", "wrong"));
		// A third entry argument other than password or sso is an authentication refusal, while a
		// missing LANG is a parameter error.
		assertRefused(SJsessionAuthenticationException.class, () -> sn2.login(entry("admin", "admin123", "unknown")));
		HashMap<String, Object> noLang = entry("admin", "admin123", "password");
		noLang.remove("LANG");
		assertRefused(SJsessionParameterException.class, () -> sn2.login(noLang));
	}

	@Test
	public void loginUserListHoldsNoPassword() throws Exception
	{
		SJsessionReceiveInterface sn2 = receiver(SN2);
		Object gsid = login(sn2, "operator", "operator123").get("GLOBALSESSIONID");
		// Joins the same session from CGI so that the list holds a session with two applications.
		receiver("CGI").login(gsidSSO(gsid));

		HashMap<String, Object> list = sn2.getLoginUserList();
		assertEquals(List.of("CGI", SN2), apps(sn2, gsid));
		// Serializes the list as RMI would and reads the bytes as Latin-1, which maps each byte to
		// one char, so an ASCII password stored anywhere in the graph would show up in the string.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(list);
		}
		assertFalse(bytes.toString(StandardCharsets.ISO_8859_1).contains("operator123"));
	}

	/**
	 * Builds an sso entry with the global session ID in the password place; the logout test joins
	 * an admin session with it, so the operator user name it carries is expected not to block the
	 * join.
	 */
	private static HashMap<String, Object> gsidSSO(Object gsid)
	{
		return entry("operator", (String)gsid, "sso");
	}

	@Test
	public void logoutReleasesTheIDOfTheLastLogin() throws Exception
	{
		SJsessionReceiveInterface sn2 = receiver(SN2);
		SJsessionReceiveInterface cgi = receiver("CGI");
		HashMap<String, Object> result = login(sn2, "admin", "admin123");
		String gsid = (String)result.get("GLOBALSESSIONID");
		cgi.login(gsidSSO(gsid));

		// Logging out CGI alone leaves the session with StorageNavigator2 and keeps the same
		// unique ID recorded in the table file.
		cgi.logout(gsidMap("GLOBALSESSIONID", gsid));
		assertEquals(List.of(SN2), apps(sn2, gsid));
		assertEquals(id(result), SJsessionUniqueIDUtility.readFile().searchIDByGID(gsid));

		// A logout carrying FORCED_FLAG is refused as a parameter error on this receiver.
		HashMap<String, Object> forced = gsidMap("GLOBALSESSIONID", gsid);
		forced.put("FORCED_FLAG", true);
		assertRefused(SJsessionParameterException.class, () -> sn2.logout(forced));

		// Once the last application logs out, the session is gone, the ID lookup answers 0, and a
		// second logout of the same session fails.
		sn2.logout(gsidMap("GLOBALSESSIONID", gsid));
		assertNull(session(sn2, gsid));
		assertEquals(0, SJsessionUniqueIDUtility.readFile().searchIDByGID(gsid));
		assertRefused(SJsessionException.class, () -> sn2.logout(gsidMap("GLOBALSESSIONID", gsid)));
	}

	@Test
	public void ssoJoinsTheStorageNavigator2Session() throws Exception
	{
		Object gsid = login(receiver(SN2), "operator", "operator123").get("GLOBALSESSIONID");
		SJsessionReceiveInterface rm = receiver("RM");
		HashMap<String, Object> sso = gsidSSO(gsid);
		// IDENTICAL_USERID 0 lets the server choose, as the lock test shows by getting 450 back;
		// without the key RM refuses the login.
		sso.put("IDENTICAL_USERID", 0);

		assertEquals(gsid, rm.login(sso).get("GLOBALSESSIONID"));
		assertEquals(List.of("RM", SN2), apps(rm, gsid));
		// An sso password that names no session is refused.
		sso.put("AUTHENTICATION_PASSWORD", "unknown-gsid");
		assertRefused(SJsessionAuthenticationException.class, () -> rm.login(sso));
	}

	@Test
	public void aliveSessionAnswersThisApplicationsLogins() throws Exception
	{
		SJsessionReceiveInterface sn2 = receiver(SN2);
		Object inSN2 = login(sn2, "admin", "admin123").get("GLOBALSESSIONID");
		Object inCGI = login(receiver("CGI"), "admin", "admin123").get("GLOBALSESSIONID");

		// Of three IDs (one from this application, one from CGI, one unknown), only the
		// StorageNavigator2 session is expected to be answered as alive.
		HashMap<String, Object> alive = sn2.alive_session(gsidMap("GLOBALSESSIONID_ALIVE_LIST", new ArrayList<Object>(List.of(inSN2, inCGI, "unknown"))));
		assertEquals(List.of(inSN2), alive.get("GLOBALSESSIONID_ALIVE_LIST"));
	}

	/**
	 * The timeout bounds the polling loop below in case the four events never arrive.
	 */
	@Test(timeout = 20000)
	public void changeNotifyAnswersEventsOfOtherReceivers() throws Exception
	{
		// A separate receiver of the same application only watches, so every event it sees comes
		// from the other two receivers.
		SJsessionReceiveInterface notified = receiver(SN2);
		SJsessionReceiveInterface sn2 = receiver(SN2);
		SJsessionReceiveInterface cgi = receiver("CGI");
		Object gsid = login(sn2, "operator", "operator123").get("GLOBALSESSIONID");
		cgi.login(gsidSSO(gsid));
		cgi.logout(gsidMap("GLOBALSESSIONID", gsid));
		sn2.logout(gsidMap("GLOBALSESSIONID", gsid));

		List<String> kinds = new ArrayList<String>();
		// changeNotify is polled until four events of this session arrive; events of sessions from
		// other tests are skipped.
		while(kinds.size() < 4)
		{
			for(HashMap<String, Object> event : (List<HashMap<String, Object>>)notified.changeNotify().get("EVENT_LIST"))
			{
				if(gsid.equals(event.get("GLOBALSESSIONID")))
				{
					kinds.add(event.get("EVENT_KIND") + "/" + event.get("CHG_INFO_TYPE"));
				}
			}
		}
		// The SN2 login gives INFO_ADD, the CGI join INFO_CHG/INFO_ADD, the CGI logout
		// INFO_CHG/INFO_DEL, and the SN2 logout INFO_DEL, in that order.
		assertEquals(List.of("INFO_ADD/null", "INFO_CHG/INFO_ADD", "INFO_CHG/INFO_DEL", "INFO_DEL/null"), kinds);
		notified.finish();
	}

	@Test
	public void reLoginAnswersTheSessionsThatMayComeBack() throws Exception
	{
		SJsessionReceiveInterface sn2 = receiver(SN2);
		HashMap<String, Object> stored = login(sn2, "admin", "admin123");
		HashMap<String, Object> loggedOut = login(sn2, "admin", "admin123");
		HashMap<String, Object> restarted = login(sn2, "operator", "operator123");
		sn2.logout(gsidMap("GLOBALSESSIONID", loggedOut.get("GLOBALSESSIONID")));
		// Login answers hold no password, so it is put back before the answers are sent for
		// reLogin.
		stored.put("AUTHENTICATION_PASSWORD", "admin123");
		loggedOut.put("AUTHENTICATION_PASSWORD", "admin123");
		restarted.put("AUTHENTICATION_PASSWORD", "operator123");

		// Only the session still held comes back; the logged-out one is not restored.
		List<Object> relogined = (List<Object>)sn2.reLogin(gsidMap("RELOGIN_LIST", new ArrayList<Object>(List.of(stored, loggedOut)))).get("RELOGINED_GSID_LIST");
		assertEquals(List.of(stored.get("GLOBALSESSIONID")), relogined);

		// After the server stops, a new receiver restores the operator session under the same
		// global session ID and the same unique ID.
		SJsessionTestServer.stop();
		SJsessionReceiveInterface after = receiver(SN2);
		relogined = (List<Object>)after.reLogin(gsidMap("RELOGIN_LIST", new ArrayList<Object>(List.of(restarted)))).get("RELOGINED_GSID_LIST");
		assertEquals(List.of(restarted.get("GLOBALSESSIONID")), relogined);
		assertEquals(restarted.get("IDENTICAL_USERID"), session(after, restarted.get("GLOBALSESSIONID")).get("IDENTICAL_USERID"));
	}

	@Test
	public void keptReceiverIsFoundByConnectionIDUntilFinished() throws Exception
	{
		SJsessionRemoteInterface remote = remote();
		SJsessionReceiveInterface sn2 = receiver(SN2);
		HashMap<String, Object> byConID = gsidMap("VERSION", 1);
		byConID.put("CONNECTIONID", sn2.getReceiveInfo().get("CONNECTIONID"));

		// The lookup by connection ID is expected to return the same receiver; equals on RMI stubs
		// compares the remote reference.
		assertEquals(sn2, remote.getSessionReceiverByConID(byConID));
		assertTrue(sn2.isAvailable());
		// After finish the receiver reports unavailable and can no longer be found by its
		// connection ID.
		sn2.finish();
		assertFalse(sn2.isAvailable());
		assertRefused(SJsessionReceiveInstanceException.class, () -> remote.getSessionReceiverByConID(byConID));
	}

	@Test
	public void smisKeepsOneLogin() throws Exception
	{
		SJsessionReceiveInterface smis = receiver("SMIS");
		Object first = login(smis, "admin", "admin123").get("GLOBALSESSIONID");
		Object second = login(smis, "operator", "operator123").get("GLOBALSESSIONID");

		// The second SMIS login leaves the first session with no applications, so SMIS keeps one
		// login at a time.
		assertEquals(List.of(), apps(smis, first));
		assertEquals(List.of("SMIS"), apps(smis, second));
	}

	@Test
	public void svpSavesTheLoginEncrypted() throws Exception
	{
		// The file sits under tmp in the working directory; deleting it first makes sure the file
		// read back is the one this login wrote.
		Path saved = Path.of("tmp", "SVPLogin.dat");
		Files.deleteIfExists(saved);
		login(receiver("SVP"), "operator", "operator123");

		// Latin-1 maps each byte to one char, so a plain password or key name written to the file
		// would be found.
		String content = new String(Files.readAllBytes(saved), StandardCharsets.ISO_8859_1);
		assertFalse(content.contains("operator123"));
		assertFalse(content.contains("AUTHENTICATION_USERID"));
	}

	@Test
	public void rmNeedsAnIdenticalUserID() throws Exception
	{
		SJsessionReceiveInterface rm = receiver("RM");
		HashMap<String, Object> entry = entry("admin", "admin123", "password");
		// RM refuses a password login with no IDENTICAL_USERID, and accepts it once one is given.
		assertRefused(SJsessionParameterException.class, () -> rm.login(entry));

		entry.put("IDENTICAL_USERID", 1);
		Object gsid = rm.login(entry).get("GLOBALSESSIONID");
		assertEquals(List.of("RM"), apps(rm, gsid));
	}

	@Test
	public void cgiAndRmiLogInAndOut() throws Exception
	{
		Set<Object> ids = new HashSet<Object>();
		for(String app : new String[]{"CGI", "RMI"})
		{
			SJsessionReceiveInterface receiver = receiver(app);
			Object gsid = login(receiver, "admin", "admin123").get("GLOBALSESSIONID");
			assertEquals(List.of(app), apps(receiver, gsid));
			receiver.logout(gsidMap("GLOBALSESSIONID", gsid));
			assertNull(session(receiver, gsid));
			ids.add(gsid);
		}
		// Two distinct IDs show that each application made its own session, even though the first
		// was logged out before the second login.
		assertEquals(2, ids.size());
	}
}
