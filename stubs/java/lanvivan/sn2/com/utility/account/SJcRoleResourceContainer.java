// Stand-in for the SN2 common library (lanvivan.sn2.com), which cannot be had: the role resource container.
package lanvivan.sn2.com.utility.account;

import java.io.Serializable;

/**
 * Container of a user's role resources (the stand-in holds none).
 */
public class SJcRoleResourceContainer implements Serializable {

	private static final long serialVersionUID = 1L;
}
