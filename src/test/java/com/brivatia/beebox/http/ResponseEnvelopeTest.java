/*
 * Feeds raw bodies straight into BaseHttpResponseHandler.onSuccess and onFailure and checks which
 * single listener callback results and what value it carries. The recording listener turns each
 * callback into one entry of calls, so a test compares either a returned object or a prefixed
 * string.
 */
package com.brivatia.beebox.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brivatia.beebox.model.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answer envelope {"code":"OK","data":...} | {"code":...,"msg":...} as BaseHttpResponseHandler hands it on. */
@RunWith(RobolectricTestRunner.class)
public class ResponseEnvelopeTest {
	/**
	 * Success objects are stored as they are; the other callbacks are stored as "failure …",
	 * "error …" or "format".
	 */
	private final List<Object> calls = new ArrayList<Object>();

	private BaseHttpResponseHandler handler(Class<?> model) {
		return new BaseHttpResponseHandler(listener(), model);
	}

	private BaseHttpResponseListenerInterface listener() {
		return new BaseHttpResponseListenerInterface() {
			public void onFailure(String error) {
				calls.add("failure " + error);
			}

			public void onSuccess(Object object) {
				calls.add(object);
			}

			public void onError(String msg) {
				calls.add("error " + msg);
			}

			public void onErrorDataFromat() {
				calls.add("format");
			}
		};
	}

	/** What the listener hears when loopj hands the handler this body. */
	private Object answer(Class<?> model, String body) throws Exception {
		calls.clear();
		// Calls loopj's success hook directly with status 200, so no network is involved.
		handler(model).onSuccess(200, new Header[0], body.getBytes("UTF-8"));
		assertEquals(1, calls.size());
		return calls.get(0);
	}

	@Test
	public void dataAsAnArrayAsAnObjectOrAbsent() throws Exception {
		List<?> users = (List<?>) answer(UserInfo.class, "{\"code\":\"OK\",\"data\":[{\"id\":3,\"mobile\":\"13800000001\"},{\"id\":4}]}");
		assertEquals(2, users.size());
		assertEquals("13800000001", ((UserInfo) users.get(0)).getMobile());
		assertEquals(4, ((UserInfo) users.get(1)).getId());
		UserInfo user = (UserInfo) answer(UserInfo.class, "{\"code\":\"OK\",\"data\":{\"id\":5,\"usertype\":2}}");
		assertEquals(2, user.getUsertype());
		// With no model class the handler reports success with null even though data is present.
		assertNull(answer(null, "{\"code\":\"OK\",\"data\":[{\"id\":5}]}"));
		// A missing data field is still a success, with null.
		assertNull(answer(UserInfo.class, "{\"code\":\"OK\"}"));
	}

	@Test
	public void otherDataIsAFormatErrorARefusalGivesItsMessage() throws Exception {
		// A plain string as data is neither an object nor an array, so it counts as a format
		// error.
		assertEquals("format", answer(UserInfo.class, "{\"code\":\"OK\",\"data\":\"done\"}"));
		assertEquals("error 密码错误", answer(UserInfo.class, "{\"code\":\"ERROR\",\"msg\":\"密码错误\"}"));
		calls.clear();
		handler(UserInfo.class).onFailure(0, new Header[0], null, new IOException("timed out"));
		assertEquals("failure timed out", calls.get(0));
	}

	@Test
	public void aBodyOutsideTheEnvelopeIsAFormatErrorWithOrWithoutCache() throws Exception {
		assertEquals("format", answer(UserInfo.class, "not json"));
		assertEquals("format", answer(UserInfo.class, "{\"msg\":\"no code\"}"));
		// A refusal code without msg is treated as a malformed body, not as an error.
		assertEquals("format", answer(UserInfo.class, "{\"code\":\"ERROR\"}"));
		calls.clear();
		// The caching handler, here with key "k", reports an unparsable body the same way, exactly
		// once.
		new BaseCacheHttpResponseHandler("k", listener(), UserInfo.class).onSuccess(200, new Header[0], "not json".getBytes("UTF-8"));
		assertEquals(Arrays.asList("format"), calls);
	}
}
