// Stand-in for the SMS verification-code SDK (cn.smssdk.SMSSDK): sends no SMS; it accepts a mainland mobile
// (11 digits starting with 1) and refuses any other with the error JSON {status, description, detail}.
package cn.smssdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

	public static void initSDK(Context context, String appKey, String appSecret) {
		// nothing to set up: no SMS is sent
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(String country, final String phone) {
		new Thread(new Runnable() {
			public void run() {
				boolean ok = phone != null && phone.matches("1\\d{10}");
				Object data = ok ? Boolean.FALSE : new Throwable(
						"{\"status\":\"603\",\"description\":\"手机号码格式错误\",\"detail\":\"请填写正确的11位手机号码\"}");
				for (EventHandler h : handlers) {
					h.afterEvent(EVENT_GET_VERIFICATION_CODE, ok ? RESULT_COMPLETE : RESULT_ERROR, data);
				}
			}
		}).start();
	}
}
