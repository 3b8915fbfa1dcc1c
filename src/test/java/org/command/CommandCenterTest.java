package org.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lornevo.modules.storage.ITestModule;
import com.lornevo.modules.storage.impl.TestModuleImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.exception.MException;
import org.junit.Test;

public class CommandCenterTest {

	private final CommandCenter center = CommandCenter.getInstance();

	private CommandResult send(Command command) throws Exception {
		BlockingQueue<CommandResult> results = new ArrayBlockingQueue<>(1);
		command.addOnCommandResultListener(results::add);
		center.sendCommand(command);
		CommandResult result = results.poll(5, TimeUnit.SECONDS);
		if (result == null)
			fail("no result");
		return result;
	}

	@Test
	public void sentCommandReachesModuleAndReportsOffTheCallerThread() throws Exception {
		Thread caller = Thread.currentThread();
		Thread[] listenerThread = new Thread[1];
		Command command = Command.create("/lornevo/ITestModule/join", "ab", 2, null);
		command.addOnCommandResultListener(r -> listenerThread[0] = Thread.currentThread());

		CommandResult result = send(command);

		assertEquals(CommandResult.ResultType.Success, result.getResultType());
		assertEquals("ababnull", result.getResult());
		assertNotSame(caller, listenerThread[0]);
	}

	@Test
	public void failuresReachListenersAsMException() throws Exception {
		CommandResult result = send(Command.create("/acucom/ITestModule/fail", 1248, "no perm"));
		assertEquals(CommandResult.ResultType.Failed, result.getResultType());
		assertEquals(1248, result.getError().getCode());
		assertEquals("no perm", result.getError().getMessage());

		// Not an MException: the listener still gets one, with the message.
		result = send(Command.create("/lornevo/ITestModule/fail", 0, "broken"));
		assertEquals(CommandResult.ResultType.Failed, result.getResultType());
		assertEquals("broken", result.getError().getMessage());
		assertTrue(result.getError().getCause() instanceof IllegalStateException);
	}

	@Test
	public void executeCommandReturnsOrThrows() throws Exception {
		assertEquals("xx7", center.executeCommand("/lornevo/ITestModule/join", "x", 2, 7));
		// A typed array alone is the method's one argument.
		assertEquals(3, center.executeCommand("/lornevo/ITestModule/count", (Object) new String[] { "a", "b", "c" }));
		assertEquals(3, center.executeCommand("/lornevo/ITestModule/count", new String[] { "a", "b", "c" }));

		try {
			center.executeCommand("/lornevo/ITestModule/fail", 4001, "unavailable");
			fail();
		} catch (MException e) {
			assertEquals(4001, e.getCode());
		}
		for (String address : new String[] { "/lornevo/ImChatModule/deleteTopic", "/lornevo/ITestModule/join" }) {
			try {
				center.executeCommand(address, "t");
				fail(address);
			} catch (MException e) {
				// unknown module; no join for one argument
			}
		}
	}

	@Test
	public void intercepterGetsTheModuleItselfAndTheInterfaceMethod() throws Exception {
		Object[] seen = new Object[2];
		InvocationHandler handler = (module, method, args) -> {
			seen[0] = module;
			seen[1] = method;
			return method.invoke(module, args);
		};
		center.setIntercepter(handler);
		try {
			assertEquals("q", center.executeCommand("/lornevo/ITestModule/join", "q", 1, ""));
			assertSame(handler, center.getIntercepter());
		} finally {
			center.setIntercepter(null);
		}
		assertTrue(seen[0] instanceof TestModuleImpl);
		assertEquals(ITestModule.class, ((Method) seen[1]).getDeclaringClass());
	}

	@Test
	public void cancelledCommandIsNotReported() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch reported = new CountDownLatch(1);
		Command cancelled = Command.create("/lornevo/ITestModule/await", started, release);
		cancelled.addOnCommandResultListener(r -> reported.countDown());
		center.sendCommand(cancelled);
		assertTrue(started.await(5, TimeUnit.SECONDS));

		center.cancelCommand("/lornevo/ITestModule/.*");
		release.countDown();

		// A command sent later runs and is reported; the cancelled one is not.
		assertEquals("z", send(Command.create("/acucom/ITestModule/join", "z", 1, "")).getResult());
		assertFalse(reported.await(300, TimeUnit.MILLISECONDS));
	}
}
