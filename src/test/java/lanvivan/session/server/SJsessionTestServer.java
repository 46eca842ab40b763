/*
 * Manages one session server for the whole test JVM. On first use start builds a temporary session
 * folder, copies the receive and process configuration and an account file into it, appends short
 * test times, picks a free port and publishes all of it as system properties before starting the
 * server. Later starts after stop reuse the same folder and port. The other static helpers look up
 * the remote object in the registry and wrap the calls tests repeat: getting a receiver, logging
 * in, and reading sessions and their application IDs from the login user list.
 */
package lanvivan.session.server;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.List;

import lanvivan.session.common.SJsessionDef;
import lanvivan.session.common.receive.inf.SJsessionReceiveInterface;
import lanvivan.session.common.remote.inf.SJsessionRemoteInterface;

/**
 * Starts the server once per test run with its own start code, on a loopback port, over a
 * temporary session folder that holds the shipped configuration with short times for the tests.
 */
public class SJsessionTestServer
{
	public static Path folder = null;
	private static int port = 0;
	private static boolean running = false;

	public static synchronized void start() throws Exception
	{
		// Repeated calls do nothing while the server runs; remote calls start on every lookup, so
		// tests need no setup method.
		if(running)
		{
			return;
		}
		// Folder, files and properties are prepared only once, so a restart after stop keeps
		// earlier file changes and the same port.
		if(folder == null)
		{
			folder = Files.createTempDirectory("session");
			for(String sub : new String[]{"receive", "process"})
			{
				Files.createDirectories(folder.resolve(sub));
				// Copies from the session folder under the working directory; listFiles returns
				// null if that folder is missing.
				for(File f : new File("session", sub).listFiles())
				{
					Files.copy(f.toPath(), folder.resolve(sub).resolve(f.getName()));
				}
			}
			// Appends the short times the timer tests rely on: RMI sessions time out, SMIS
			// receivers are kept briefly with notification on, and CGI password logins are
			// re-authenticated.
			append("receive/receive.properties", "RMI.session_timeout=2", "SMIS.receiver_keepflg=true",
					"SMIS.receiver_keeptime=2", "SMIS.notify_flg=true");
			append("process/CGI.properties", "password.reauth_time=1");
			Files.createDirectories(folder.resolve("auth"));
			Files.copy(new File("stubs/auth/local.properties").toPath(), folder.resolve("auth/local.properties"));
			append("auth/local.properties", "reauth=reauth123");
			// Opening a socket on port 0 lets the system choose a free port; the socket is closed
			// again so the server can bind that port.
			try(ServerSocket socket = new ServerSocket(0))
			{
				port = socket.getLocalPort();
			}
			// Stubs are exported with the loopback address, matching the registry host used in
			// remote.
			System.setProperty("java.rmi.server.hostname", "127.0.0.1");
			System.setProperty("SN_SESSION_PATH", folder.toString());
			System.setProperty("SN_SESSION_RECEIVE_PLUGIN", "receive.properties");
			System.setProperty("SN_AUTH_PATH", folder.resolve("auth").toString());
			System.setProperty("SN_SESSION_PORT", String.valueOf(port));
			// Timeout and receive checks are polled every second.
			System.setProperty("SN_SESSION_TIMEOUT_POLLING", "1");
			System.setProperty("SN_SESSION_RECEIVE_POLLING", "1");
		}
		SJsessionServer.start();
		running = true;
	}

	public static synchronized void stop()
	{
		SJsessionServer.stop();
		// Clearing the flag lets the next start call start the server again.
		running = false;
	}

	public static void append(String file, String... lines) throws Exception
	{
		// Appends to a file that already exists under the temporary folder; APPEND without CREATE
		// fails when the file is absent.
		Files.write(folder.resolve(file), List.of(lines), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
	}

	public static SJsessionRemoteInterface remote() throws Exception
	{
		start();
		return (SJsessionRemoteInterface)LocateRegistry.getRegistry("127.0.0.1", port).lookup(SJsessionDef.REMOTE_NAME);
	}

	public static SJsessionReceiveInterface receiver(String appID) throws Exception
	{
		HashMap<String, Object> info = new HashMap<String, Object>();
		// The version sent is the one the shared definitions hold.
		info.put("VERSION", SJsessionDef.VERSION_VAL);
		info.put("APPLICATIONID", appID);
		return remote().getSessionReceiver(info);
	}

	public static HashMap<String, Object> entry(String userID, String password, String loginType)
	{
		HashMap<String, Object> entry = new HashMap<String, Object>();
		entry.put("AUTHENTICATION_USERID", userID);
		entry.put("AUTHENTICATION_PASSWORD", password);
		entry.put("LOGINTYPE", loginType);
		entry.put("LANG", "en");
		entry.put("ADDRESS", "127.0.0.1");
		return entry;
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> login(SJsessionReceiveInterface receiver, String userID, String password) throws Exception
	{
		// Always uses the password login type, with the language and loopback address set in
		// entry.
		return receiver.login(entry(userID, password, "password"));
	}

	/** The session of the GSID in the login user list, null when none. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> session(SJsessionReceiveInterface receiver, Object gsid) throws Exception
	{
		for(HashMap<String, Object> session : (List<HashMap<String, Object>>)receiver.getLoginUserList().get("SESSION_LIST"))
		{
			// The server's value is compared with equals, so gsid is expected to be the object
			// taken from a login result.
			if(session.get("GLOBALSESSIONID").equals(gsid))
			{
				return session;
			}
		}
		return null;
	}

	/** The application IDs of the session's logins, empty when the session is gone. */
	@SuppressWarnings("unchecked")
	public static List<String> apps(SJsessionReceiveInterface receiver, Object gsid) throws Exception
	{
		HashMap<String, Object> session = session(receiver, gsid);
		if(session == null)
		{
			return List.of();
		}
		// Sorted so tests can compare against a fixed list.
		return ((List<HashMap<String, Object>>)session.get("LOGININFO")).stream().map(m -> (String)m.get("APPLICATIONID")).sorted().toList();
	}

	public static HashMap<String, Object> gsidMap(String key, Object value)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}
}
