package org.exception;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MExceptionTest {

	@Test
	public void serverCodesAreToldFromTheClientsOwn() {
		for (int code : new int[] { 57, 404, 1060, 1503, 4001, 5212, 30001, -10039 }) {
			assertTrue(String.valueOf(code), new MException(code, "").isServerException());
		}
		for (int code : new int[] { 1110, 20001, 20611, 40001 }) {
			assertFalse(String.valueOf(code), new MException(code, "").isServerException());
		}
		assertFalse(new MException("no code").isServerException());
	}
}
