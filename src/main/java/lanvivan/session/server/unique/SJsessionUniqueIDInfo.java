package lanvivan.session.server.unique;

import java.io.Serializable;
import java.util.HashMap;

import lanvivan.session.server.common.SJsessionServerUty;
import lanvivan.sn2.com.utility.Logger.inf.SJcLoggerInterface;

/**
 * Class for ID management.
 *
 */
public class SJsessionUniqueIDInfo implements Serializable {

	// ---------------------------------------------------------------------
	//
	// Fixed value
	//
	// ---------------------------------------------------------------------
	/** Serial version ID*/
	private static final long serialVersionUID = 1L;

	/** Minimum table size */
	public static final int SESSION_UNIQUE_ID_MIN 					= 1;

	/** Maximum table size */
	public static final int SESSION_UNIQUE_ID_MAX 					= 706;

	/** Initial position (outside the size) */
	private static final int 	INITIAL_POSITION					= -1;

	// ---------------------------------------------------------------------
	//
	// Variable
	//
	// ---------------------------------------------------------------------
	/** Table(Array of SJsessionUniqueIDTableInfo) */
	private SJsessionUniqueIDTableInfo[] table 	= null;

	/** appID and the latest ID pair */
	private HashMap<String, Integer> pos 				= null;

	/** Log Function Name */
	private static final 	String 	LOG_FUNCTION = "SessionServer";

	/** Log views name */
	private static final 	String 	LOG_TITLE = SJsessionUniqueIDInfo.class.getSimpleName();

	// ---------------------------------------------------------------------
	//
	// Constructor
	//
	// ---------------------------------------------------------------------
	/**
	 *Initialization
	 */
	public SJsessionUniqueIDInfo() 
	{
		initTable();
		this.pos = new HashMap<String, Integer>();
	}

	// ---------------------------------------------------------------------
	//
	// 	Method
	//
	// ---------------------------------------------------------------------
	/**
	 * Initialize the table.
	 */
	public void initTable()
	{
		// Every slot is filled, so callers can dereference any element without a null check.
		this.table = new SJsessionUniqueIDTableInfo[SESSION_UNIQUE_ID_MAX];
		for(int i=0; i<this.table.length; i++) 
		{
			this.table[i] = new SJsessionUniqueIDTableInfo();
		}
	}

	/**
	 * Allocate the global session id.
	 * @param conid ID
	 * @param gsid Globl Session Id
	 * @return It returns true when it is assigned successfully.
	 */
	public boolean assignGSID(int conid, String gsid) {
		// Valid IDs run from 1 to table.length. Any other value returns false and changes nothing.
		if((conid<=0) || (conid>this.table.length)) {
			return false;
		}
		this.table[conid-1].setGrobalID(gsid);
		return true;
	}

	/**
	 * Update the pair of appID and the latest ID.
	 * @param appID Application ID
	 * @param conid ID
	 */
	public void updatePosMap(String appID, int conid) 
	{
		// The next search starts one past the ID stored here.
		this.pos.put(appID, conid);
	}

	/**
	 * Returns the ID following the latest assigned one.
	 * @param appID Application ID
	 * @param maxID Maximum number
	 * @param minID Minimum number
	 * @return ID
	 */
	public int getNextID(String appID, int maxID, int minID) 
	{
		int ret = INITIAL_POSITION;
		Integer ipos = this.pos.get(appID);
		if(ipos != null) 
		{
			ret = ipos.intValue();
		}
		// Wraps to minID when there is no entry or the last ID is outside [minID, maxID). For
		// example, with min 1 and max 10, a last ID of 10 gives 1 and a last ID of 4 gives 5. It
		// does not check whether the slot is free, and it does not update pos.
		if((ret >= maxID) || (ret < minID)) 
		{
			ret = minID;
		}
		else 
		{
			ret++;
		}
		return ret;
	}

	/**
	 * Search for IDs that are not assigned in the specified range.
	 *
	 * @param appID Application ID
	 * @param maxID Maximum value
	 * @param minID Minimum value
	 * @return It returns an ID that has not been allocated, 0 if none is found.
	 */
	public int getUnAssignedID(String appID, int maxID, int minID) 
	{
		int result = 0;

		// The bounds keep searchID inside the table. 0 means nothing was found.
		if((appID==null) || (maxID>SESSION_UNIQUE_ID_MAX) || (minID<SESSION_UNIQUE_ID_MIN)) 
		{
			return result;
		}

		// On first use pos records INITIAL_POSITION, so this method changes pos even when no ID is
		// found.
		if(this.pos. get(appID) == null) 
		{
			this.pos.put(appID, INITIAL_POSITION);
		}

		int preID = this.pos.get(appID).intValue();

		if((preID >= maxID) || (preID < minID)) 
		{
			preID = minID;
		}
		else 
		{
			preID++;
		}

		//Search for unused ID from "preID" to "maxID".
		result = searchID(preID, maxID);
		if(result == 0) 
		{
			//Search for unused ID from "minID" to "preID".
			result = searchID(minID, preID);
		}

		return result;
	}

	/**
	 * Search for unused ID 
	 *
	 * @param start Start number
	 * @param end End number
	 * @return It returns unused ID on success, 0 on failure.
	 */
	private int searchID(int start, int end) 
	{
		int result = 0;

		for(int i=start; i<=end; i++) 
		{
			// A slot is free only when it has no global session ID and is not locked.
			if((this.table[i-1].getGrobalID()==null) && (!this.table[i-1].getLockFlg()) )
			{
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Search for ID by globl sessionID 
	 *
	 * @param gsid Globl sessionID
	 * @return It returns ID on success, 0 on failure.
	 */
	public int searchIDByGID(String gsid) 
	{
		int result = 0;

		// Returns the lowest matching ID. A null gsid never matches, so it gives 0.
		for(int i=1; i<=this.table.length; i++) 
		{
			if(this.table[i-1].getGrobalID() != null) 
			{
				if(this.table[i-1].getGrobalID().equals(gsid)) 
				{
					result = i;
					break;
				}
			}
		}

		return result;
	}

	// ---------------------------------------------------------------------
	//
	// Getter/Setter method
	//
	// ---------------------------------------------------------------------
	/**
	 * Getter method for pos
	 * @return pos pair of appID and the latest ID.
	 */
	public HashMap<String, Integer> getPosMap() {
		// Returns the live map, not a copy.
		return this.pos;
	}

	/**
	 * Setter method for pos
	 * @param pos pair of appID and the latest ID.
	 */
	public void setPosMap(HashMap<String, Integer> pos) {
		this.pos = pos;
	}

	/**
	 * Getter method for the Table
	 * @return table It is table for ID management.
	 */
	public SJsessionUniqueIDTableInfo[] getIDTable() {
		return this.table;
	}

	/**
	 * Setter method for the Table
	 * @param table Table for ID management
	 */
	public void setIDTable(SJsessionUniqueIDTableInfo[] table) {
		this.table = table;
	}

	/**
	 * Allocate lock state (true/false).
	 * @param conid ID
	 * @param lockFlg Lock state
	 */
	public void assignLockFlg(int conid, boolean lockFlg) {
		final String LOG_SUBTITLE = "assigLockFlg";
		SJcLoggerInterface logger = SJsessionServerUty.getLogger();
		logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "Start.");

		// An out-of-range ID is logged and leaves the table unchanged.
		if((conid > 0) && (conid <= this.table.length)) {
			boolean beforeFlg = this.table[conid-1].getLockFlg();
			this.table[conid-1].setLockFlg(lockFlg);
			logger.info(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE,
					"CUID:" + conid + "," +
					"Lock(Before):" + beforeFlg + "," +
					"Lock(After):" + lockFlg);
			logger.trace(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "End.");
		}
		else {
			logger.error(LOG_FUNCTION, LOG_TITLE, LOG_SUBTITLE, "CUID is invalid.");
		}
	}
}
