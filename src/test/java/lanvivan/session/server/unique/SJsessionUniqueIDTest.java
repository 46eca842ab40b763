/*
 * Checks unique-ID assignment and the ID lock table through the test server. A manager over
 * 701..703 hands out IDs in ascending order, refuses a fourth, and reuses a released ID, recording
 * it in the table file. It also must not hand out IDs or write over the table while that file
 * cannot be read. Locked IDs are skipped when an RM login asks for any ID, until they are
 * unlocked.
 */
package lanvivan.session.server.unique;

import static lanvivan.session.server.SJsessionTestServer.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Test;

import lanvivan.session.common.exception.SJsessionAuthenticationException;
import lanvivan.session.common.exception.SJsessionException;
import lanvivan.session.common.receive.inf.SJsessionReceiveInterface;

/**
 * Unique-ID assignment in an application's range, and the lock table of the started server.
 */
public class SJsessionUniqueIDTest
{
	@Test
	public void assignmentInsideTheRangeAndReuseAfterRelease() throws Exception
	{
		start();
		SJsessionUniqueIDManager.createIDManager("UNIQUE_TEST", 701, 703);
		SJsessionUniqueIDManager mgr = SJsessionUniqueIDManager.getIDManager("UNIQUE_TEST");
		assertEquals(701, mgr.assignment("g1"));
		assertEquals(702, mgr.assignment("g2"));
		assertEquals(703, mgr.assignment("g3"));
		assertThrows(SJsessionException.class, () -> mgr.assignment("g4"));

		// Releasing by global session ID frees 702, the lowest free ID, so g5 gets it.
		SJsessionUniqueIDManager.releaseID("g2");
		assertEquals(702, mgr.assignment("g5"));
		assertEquals(702, SJsessionUniqueIDUtility.readFile().searchIDByGID("g5"));

		// a table file that cannot be read is neither given out again nor written over
		Path table = folder.resolve("IDManager.dat");
		byte[] saved = Files.readAllBytes(table);
		// An empty file stands for a table that cannot be read; assignment must fail and leave the
		// file at zero bytes.
		Files.write(table, new byte[0]);
		try
		{
			assertThrows(SJsessionException.class, () -> mgr.assignment("g6"));
			assertEquals(0, Files.size(table));
		}
		finally
		{
			// Puts the table back so that later tests see their recorded IDs.
			Files.write(table, saved);
		}
	}

	@Test
	public void lockedIDIsNotGivenUntilUnlocked() throws Exception
	{
		SJsessionReceiveInterface rm = receiver("RM");
		SJsessionUniqueIDLockUty.lockID(401);
		SJsessionUniqueIDLockUty.lockID(IntStream.rangeClosed(402, 500).toArray());
		// The lock state is zero-based: IDs 401..500 sit at indices 400..499.
		assertTrue(SJsessionUniqueIDLockUty.getLockState().subList(400, 500).stream().allMatch(b -> b));

		HashMap<String, Object> entry = entry("admin", "admin123", "password");
		entry.put("IDENTICAL_USERID", 0);
		// With 401..500 locked, an RM login asking for any ID is expected to find none free.
		assertThrows(SJsessionAuthenticationException.class, () -> rm.login(entry));
		SJsessionUniqueIDLockUty.unlockID(new int[]{450});
		// Unlocking 450 makes it the only ID that can be given.
		assertEquals(450, rm.login(entry).get("IDENTICAL_USERID"));

		// Clearing every lock keeps this test from affecting the others.
		SJsessionUniqueIDLockUty.initialize();
		assertEquals(List.of(), SJsessionUniqueIDLockUty.getLockState().stream().filter(b -> b).toList());
	}
}
