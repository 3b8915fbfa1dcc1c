package com.lornevo.runtime;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Logging out (UserStorage) resets the runtime: the session and the per-user caches go, the
 * device values stay for the next login.
 */
public class RuntimeTest {

	@Test
	public void resetDropsTheSessionAndTheCaches() {
		Runtime runtime = Runtime.getInstance();
		runtime.setCurrentUser(new SimpleUser());
		runtime.setSid("sid-1");
		runtime.setTcpHost("ws://localhost:1");
		runtime.setTerminal("android");
		runtime.getAllTopicEntity().put("te1", new TopicEntity());
		runtime.getImagePickedList().add("/a.jpg");

		runtime.reset(true);

		assertNull(runtime.getCurrentUser());
		assertNull(runtime.getSid());
		assertNull(runtime.getTcpHost());
		assertEquals(0, runtime.getAllTopicEntity().size());
		assertTrue(runtime.getImagePickedList().isEmpty());
		assertEquals("android", runtime.getTerminal());
	}
}
