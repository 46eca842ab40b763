package lanvivan.session.server.store.task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.session.server.process.plugin.SJsessionProcessPluginItem;
import lanvivan.session.server.process.plugin.SJsessionProcessPluginManager;
import lanvivan.session.server.store.SJsessionInfo;
import lanvivan.session.server.store.SJsessionInfoApp;
import lanvivan.session.server.store.SJsessionStoreHouse;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * Task of re-authentication by a schedule.
 *
 */
public class SJsessionReauthTask {

	/**
	 * Every method of this class passes the same function and class names to the logger.
	 */
	private final String LOG_FUNCTION = "SessionServer";
	private final String LOG_TITLE = this.getClass().getSimpleName();

	Object syncObject = new Object();

	HashMap<String, ReAuthTimer> timerTable = null;

    private SJcLoggerInterface logger = null;

	// ------------------------------------------------------------------------
	//
	//	       Constructor
	//
	// ------------------------------------------------------------------------
	public SJsessionReauthTask() {
		this.timerTable = new HashMap<String, ReAuthTimer>();
		this.logger = SJsessionServerUty.getLogger();
	}

	// ------------------------------------------------------------------------
	//
	//	       Task Start
	//
	// ------------------------------------------------------------------------
	/**
	 * Starts the re-authentication schedule for the given application and login type. <br>
	 *
	 * @param appID   :Application ID
	 * @param loginType   :Login type
	 */
	public void startTask(String appID, String loginType) {
		String LOG_SUBTITLE = "startTask";
		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		SJsessionProcessPluginItem item = SJsessionProcessPluginManager.getPluginItem(appID, loginType);

		// Re-authentication scheduler periodic execution
		int val = item.getReAuthTime();
		this.logger.info(this.LOG_FUNCTION,
						 this.LOG_TITLE,
						 LOG_SUBTITLE,
						 "POLLING_TIME:" + val);
		// A reauth time of -1 disables the schedule: no Timer is created and nothing goes into
		// timerTable, so finish has nothing to cancel for this pair.
		if (val == -1) {
			this.logger.info(this.LOG_FUNCTION,
							 this.LOG_TITLE,
							 LOG_SUBTITLE,
							 "End.");
			return;
		}
		// Seconds become milliseconds, and the long multiplier keeps the product in long, e.g.
		// 3600 gives 3,600,000 ms.
		long reAuthPeriod = val * 1000L;
		// Start time of scheduler
		int delay = item.getReAuthDelay();
		this.logger.info(this.LOG_FUNCTION,
						 this.LOG_TITLE,
						 LOG_SUBTITLE,
						 "DELAY_TIME:" + delay);
		// A delay of -1 means the first run waits one full period, e.g. val 600 with delay -1 runs
		// first at 600,000 ms and then every 600,000 ms.
		if (delay == -1) {
			delay = val;
		}
		long reAuthDelay = delay * 1000L;
		// Each appID and login type pair gets its own Timer, and so its own background thread.
		ReAuthTimer timer = new ReAuthTimer(appID, loginType);
		timer.schedule(reAuthDelay, reAuthPeriod);
		// The key has the form appID.loginType, and finish cancels the timers by walking this
		// table.
		this.timerTable.put(getKey(appID, loginType),timer);
		this.logger.info(this.LOG_FUNCTION,
						 this.LOG_TITLE,
						 LOG_SUBTITLE,
						 "End.");
	}

	// ------------------------------------------------------------------------
	//
	//	       Timer Class
	//
	// ------------------------------------------------------------------------
	class ReAuthTimer {
		Timer reAuthTimer = null;
		ReAuthTask reAuthTask = null;

		public ReAuthTimer(String appID, String loginType) {
			this.reAuthTimer = new Timer();
			this.reAuthTask = new ReAuthTask(appID, loginType);
		}

		public void setTimer( Timer reAuthTimer) {
			this.reAuthTimer = reAuthTimer;
		}

		public Timer getTimer() {
			return this.reAuthTimer;
		}

		public void setTask(ReAuthTask reAuthTask) {
			this.reAuthTask = reAuthTask;
		}

		public ReAuthTask getTask() {
			return this.reAuthTask;
		}

		/**
		 * A TimerTask can be scheduled only once, so this is called once per instance.
		 */
		public void schedule(long delay, long period) {
			this.reAuthTimer.schedule(this.reAuthTask, delay, period);
		}
	}

	// ------------------------------------------------------------------------
	//
	//	       Task Class
	//
	// ------------------------------------------------------------------------
	class ReAuthTask extends TimerTask {
		String appID = null;
		String loginType = null;

		/**
		 * constructor
		 *
		 * @param appID : id of application
		 * @param loginType Type of Login
		 */
		public ReAuthTask(String appID, String loginType) {
			this.appID = appID;
			this.loginType = loginType;
		}

		/**
		 * Task execution.
		 */
		public void run() {
			// Runs on the Timer thread and touches only sessions logged in to this appID with the
			// login type this timer was started for.
			String LOG_SUBTITLE = "ReAuthTask";
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

			// Executes re-authentication of each sessionID is.
			SJsessionStoreHouse store = SJsessionStoreHouse.getInstance();
			List<SJsessionInfo> sessionList = store.getSessionInfoList();

			for (SJsessionInfo session : sessionList) {
				String gsid = session.getGlobalSessionID();
				if (!session.isExists(this.appID)) {
					continue;
				}

				SJsessionInfoApp loginInfo = session.getLoginInfo(this.appID);
				if(null == loginInfo) {
					continue;
				}

				// A session logged in to the same appID with a different login type belongs to
				// another timer and is skipped here.
				if(!loginType.equals(loginInfo.getLoginType())) {
					continue;
				}

				// Only a RuntimeException is caught. The session's login info for this appID is
				// then removed and the loop goes on to the next session.
				try {
					store.reauthenticateSession(gsid, this.appID);
				}
				catch(RuntimeException ex) {
					// Even if re-authentication error happens, the logout process is continued.
					try {
						store.removeLoginInfo(gsid, this.appID);
					}
					catch(SJsessionException exc) {
						// If there is no such key, there is no need for log output.(already deleted.) 
						// but, the logout process is continued.
					}
				}
			}
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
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
	public void finish() {
		String LOG_SUBTITLE = "finish";
		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");
		// An explicit iterator is used so entries can be removed while the map is walked.
		Iterator<String> itKey = this.timerTable.keySet().iterator();

		while (itKey.hasNext()) {
			ReAuthTimer reAuthTimer = null;
			String timerKey = itKey.next();
			reAuthTimer = this.timerTable.get(timerKey);
			if (reAuthTimer == null) {
				continue;
			}
			// Timer.cancel lets a task that is already running finish, and no later runs start.
			reAuthTimer.getTimer().cancel();
			reAuthTimer.setTimer(null);
			reAuthTimer.setTask(null);
			itKey.remove();
		}
		this.logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
	}

	// ------------------------------------------------------------------------
	//
	//	       Private Method
	//
	// ------------------------------------------------------------------------

	/**
	 * Generate a key from the value applied.
	 * @param appID Application ID
	 * @param loginType Type of Login
	 * @return key(appID.loginType)
	 */
	private String getKey(String appID, String loginType) {
		// For example, appID "A1" and loginType "L" give "A1.L".
		return appID + "." + loginType;
	}

}
