package lanvivan.session.server.unique;

import java.io.Serializable;

/**
 * One row of the ID management table.
 *
 */
public class SJsessionUniqueIDTableInfo implements Serializable {

	/** Serial version ID*/
	private static final long serialVersionUID = 1L;

	/** Global session ID that holds the ID (null: unassigned) */
	private String grobalID = null;

	/** Lock state */
	private boolean lockFlg = false;

	/**
	 * Getter method for the global session ID
	 * @return Global session ID
	 */
	public String getGrobalID() {
		return this.grobalID;
	}

	/**
	 * Setter method for the global session ID
	 * @param grobalID Global session ID
	 */
	public void setGrobalID(String grobalID) {
		this.grobalID = grobalID;
	}

	/**
	 * Getter method for the lock state
	 * @return Lock state
	 */
	public boolean getLockFlg() {
		return this.lockFlg;
	}

	/**
	 * Setter method for the lock state
	 * @param lockFlg Lock state
	 */
	public void setLockFlg(boolean lockFlg) {
		this.lockFlg = lockFlg;
	}
}
