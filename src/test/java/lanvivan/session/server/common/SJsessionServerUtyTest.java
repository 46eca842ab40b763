/*
 * Checks that checkParams rejects an empty map and a wrongly typed USERID, and accepts the map
 * once USERID is a String, even though FLAG (whose row ends in false) is absent.
 */
package lanvivan.session.server.common;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

public class SJsessionServerUtyTest
{
	@Test
	public void checkParams()
	{
		Object[][] items = {
				{"USERID", String.class, true},
				{"FLAG", Boolean.class, false},
		};
		HashMap<String, Object> info = new HashMap<String, Object>();
		assertFalse(SJsessionServerUty.checkParams(info, items));
		info.put("USERID", 1);
		assertFalse(SJsessionServerUty.checkParams(info, items));
		info.put("USERID", "admin");
		assertTrue(SJsessionServerUty.checkParams(info, items));
	}
}
