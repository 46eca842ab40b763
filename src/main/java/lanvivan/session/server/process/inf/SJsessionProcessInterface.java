/*
 * Contract for login processing: takes a login entry map and returns the login result.
 */
package lanvivan.session.server.process.inf;

import java.util.HashMap;

import lanvivan.session.common.exception.SJsessionException;

public interface SJsessionProcessInterface {


	public HashMap<String, Object> authentication( HashMap<String, Object> loginEntry ) throws SJsessionException;
}
