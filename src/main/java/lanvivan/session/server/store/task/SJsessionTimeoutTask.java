/*
 * Periodically removes expired per-application logins from the session store. startTask reads a
 * polling interval in seconds from an environment property, creates a Timer and schedules
 * SessionTimeoutTask at that fixed period, while finish cancels the Timer. Each run walks every
 * session, checks each login's last-alive time against the session timeout of the receive plugin
 * for its appID, and removes logins whose elapsed time is over that timeout or negative.
 */
package lanvivan.session.server.store.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.session.server.receive.plugin.SJsessionReceivePluginItem;
import lanvivan.session.server.receive.plugin.SJsessionReceivePluginManager;
import lanvivan.session.server.store.SJsessionInfo;
import lanvivan.session.server.store.SJsessionInfoApp;
import lanvivan.session.server.store.SJsessionStoreHouse;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;
import lanvivan.sn2.com.utility.SJcEnvUty;

/**
 * Task to delete the session by a timeout
 *
 */
public class SJsessionTimeoutTask {

	private final String LOG_FUNCTION = "SessionServer";
	private final String LOG_TITLE = this.getClass().getSimpleName();

	/**
	 * Null until startTask creates it and null again after finish cancels it.
	 */
	Timer sessionTimeoutTimer = null;

    private SJcLoggerInterface logger = null;

	// ------------------------------------------------------------------------
	//
	//	       Constructor
	//
	// ------------------------------------------------------------------------
	public SJsessionTimeoutTask() 
	{
		this.logger = SJsessionServerUty.getLogger();
	}

	// ------------------------------------------------------------------------
	//
	//	       Task Start
	//
	// ------------------------------------------------------------------------
	/**
	 * The task begins
	 */
	public void startTask( ) 
	{
		String LOG_SUBTITLE = "startTask";
		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// Re-authentication scheduler Periodic execution
		int val = SJcEnvUty.getProperty2int("SN_SESSION_TIMEOUT_POLLING", 5);
		this.logger.info(this.LOG_FUNCTION,
						 this.LOG_TITLE,
						 LOG_SUBTITLE,
						 "SN_SESSION_TIMEOUT_POLLING:" + val);
		// A zero or negative interval falls back to 5 seconds, so the Timer never receives a
		// non-positive period, which Timer.schedule rejects with IllegalArgumentException.
		if (val <= 0) {
			this.logger.info(this.LOG_FUNCTION,
							 this.LOG_TITLE,
							 LOG_SUBTITLE,
							 "SN_SESSION_TIMEOUT_POLLING:" + val + " changed default.");
			val = 5;
		}

		// Seconds become milliseconds, e.g. 5 gives 5000.
		long reAuthPeriod = val * 1000;

		this.sessionTimeoutTimer = new Timer();
		SessionTimeoutTask sessionTimeoutTimerTask = new SessionTimeoutTask();
		// The same value serves as the first delay and the period, so the first check runs one
		// full period after start.
		this.sessionTimeoutTimer.schedule(sessionTimeoutTimerTask, reAuthPeriod, reAuthPeriod);

		this.logger.info(this.LOG_FUNCTION,
						 this.LOG_TITLE,
						 LOG_SUBTITLE,
						 "End.");
	}

	// ------------------------------------------------------------------------
	//
	//	       Task Class
	//
	// ------------------------------------------------------------------------
	class SessionTimeoutTask extends TimerTask {
		/**
		 * Task execution
		 */
		public void run() {
			String LOG_SUBTITLE = "SessionTimeoutTask";
			logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

			// Execute the timeout processing the session id of each.
			SJsessionStoreHouse store = SJsessionStoreHouse.getInstance();
			List<SJsessionInfo> sessionList = store.getSessionInfoList();

			for(SJsessionInfo session : sessionList) {
				String gsid = session.getGlobalSessionID();

				// It is cloned and processed in order to avoid ConcurrentModificationException
				HashMap<String, SJsessionInfoApp> loginMap = new HashMap<String, SJsessionInfoApp>(session.getLoginInfoMap());

				// Creates a deletion appID list
				List<String> appIDList = new ArrayList<String>();
				// Expired appIDs are only collected in this loop and deleted afterwards, so the
				// scan never changes the map it is walking.
				Iterator<String> itKey = loginMap.keySet().iterator();
				while(itKey.hasNext()) {
					String appID = itKey.next();
					SJsessionInfoApp loginInfo = loginMap.get(appID);
					SJsessionReceivePluginItem plugin = SJsessionReceivePluginManager.getPluginItem(appID);

					long timeout = plugin.getSessionTimeout();
					// A timeout of -1 disables expiry for this appID, and its logins are never
					// removed here.
					if(timeout == -1) {
						continue;
					}
					// The timeout is multiplied by 1000 before it is compared with the difference
					// of the two time values, e.g. 30 becomes 30000.
					timeout = timeout * 1000;

					long lastTimeSec = loginInfo.getAliveLastTime();
					long nowTimeSec  = SJsessionServerUty.getSystemTime();
					// A negative difference means the current time is behind the last-alive time;
					// it is logged here and also treated as expired below.
					if((nowTimeSec - lastTimeSec) < 0) {
						logger.warn(LOG_FUNCTION,
									LOG_TITLE,
									LOG_SUBTITLE,
									"System progress time went around. nowTime:" + nowTimeSec + " lastTime:" + lastTimeSec);
					}

					// The test is strict: with timeout 30000 and last-alive 1000, now 32000 gives
					// 31000 and the login expires, but now 31000 gives exactly 30000 and it is
					// kept.
					if(((nowTimeSec - lastTimeSec) > timeout) || ((nowTimeSec - lastTimeSec) < 0)) {
						logger.info(LOG_FUNCTION,
									LOG_TITLE,
									LOG_SUBTITLE,
									"Session Timeout. GSID:" + gsid + " APPID:" + appID);
						appIDList.add(appID);
					}
				}

				//Delete the authentication information for each appID
				for(String appID : appIDList) {
					try {
						store.removeLoginInfo(gsid, appID);
					}
					catch(SJsessionException ex) {
						// If there is no such key, there is no need for log output.(already deleted.)
					}
				}
			}
			logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		}
	}

	// ------------------------------------------------------------------------
	//
	//	       Finish
	//
	// ------------------------------------------------------------------------
	/**
	 * The timer task is canceled at the time of finalize.
	 */
	public void finish() 
	{
		String LOG_SUBTITLE = "finish";
		this.logger.info(this.LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "Start.");

		// The null check makes finish do nothing before startTask or on a repeated call, because
		// the field is cleared after cancel.
		if(this.sessionTimeoutTimer != null) {
			this.sessionTimeoutTimer.cancel();
			this.sessionTimeoutTimer = null;
		}

		this.logger.info(this.LOG_FUNCTION, this.LOG_TITLE, LOG_SUBTITLE, "End.");
	}

}
