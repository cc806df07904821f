// Stand-in for the SMS verification-code SDK's event callback (cn.smssdk.EventHandler).
package cn.smssdk;

public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}
