package com.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonHelperTest {

    private static final String REPLY =
            "{\"return\":{\"code\":\"200\",\"msg\":\"ok\"},\"data\":{\"gold\":12.5,\"list\":[1,2]}}";

    // Every request reads the server's reply code as return.code, sent as text.
    @Test
    public void readsTheReplyCodeOfTheServersReply() {
        assertEquals(200, JsonHelper.getNestedInt(REPLY, "return", "code"));
        assertEquals("ok", JsonHelper.getString2(JsonHelper.getString2(REPLY, "return"), "msg"));
        assertEquals("12.5", JsonHelper.getField(JsonHelper.getField(REPLY, "data"), "gold"));
        assertEquals(2, JsonHelper.getJsonArray(JsonHelper.getString(REPLY, "data"), "list").length());
    }

    // A failed post hands "SEND_MSG_ERROR" instead of JSON: callers compare the fields with
    // equals() and the code with 200, so nothing may be null or read as 200.
    @Test
    public void aReplyThatIsNotJsonReadsAsEmptyAndNoCode() {
        assertEquals("", JsonHelper.getStringField("SEND_MSG_ERROR", "return"));
        assertEquals(-1, JsonHelper.getNestedInt("SEND_MSG_ERROR", "return", "code"));
        assertEquals("", JsonHelper.getString2(REPLY, "missing"));
        assertNull(JsonHelper.getJsonArray(REPLY, "missing"));
    }
}
