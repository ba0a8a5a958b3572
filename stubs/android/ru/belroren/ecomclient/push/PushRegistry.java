package ru.belroren.ecomclient.push;

/**
 * Stand-in for the push service, which can't be had here: registering hands back a token
 * derived from the device id and nothing is ever pushed.
 */
public final class PushRegistry {

	private PushRegistry() {
	}

	public static String register(String deviceId) {
		return "local-push-" + deviceId;
	}
}
