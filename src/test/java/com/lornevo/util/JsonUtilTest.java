package com.lornevo.util;

import com.google.gson.JsonObject;
import com.lornevo.runtime.Runtime;

import org.exception.MException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Every module reads the servers' replies through JsonUtil: code 1 is a success and hands the
 * reply on, any other code becomes an MException the callers switch on.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Before
    public void setUp() {
        Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void codeOneHandsTheReplyOn() throws MException {
        JsonObject jo = JsonUtil.parseResponseData("{\"code\":1,\"topics\":[{\"id\":\"t1\"}]}");
        assertEquals(1, jo.getAsJsonArray("topics").size());
        // a heartbeat answer carries no code and is no error
        assertTrue(JsonUtil.parseResponseData("{\"ping\":3}").has("ping"));
        assertNull(JsonUtil.parseResponseData(""));
    }

    @Test
    public void otherCodesRaiseTheCodeAndDescription() {
        try {
            JsonUtil.parseResponseData("{\"code\":57,\"description\":\"no such user\"}");
            fail();
        } catch (MException e) {
            assertEquals(57, e.getCode());
            assertEquals("no such user", e.getMessage());
            assertTrue(e.isServerException());
        }
        try {
            JsonUtil.parseResponseData("<html>bad gateway</html>");
            fail();
        } catch (MException e) {
            assertFalse(e.isServerException());
        }
    }

    @Test
    public void onlySignallingFramesAreTakenAsEventNameData() {
        assertEquals("__offer", JsonUtil.parseResponseEventNameData("{\"eventName\":\"__offer\",\"data\":{}}")
                .get("eventName").getAsString());
        assertNull(JsonUtil.parseResponseEventNameData("{\"code\":1,\"events\":[]}"));
        assertNull(JsonUtil.parseResponseEventNameData("{\"ping\":1}"));
    }
}
