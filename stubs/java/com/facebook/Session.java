// Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt here): the members the
// app calls, keeping an active session that can be closed.
package com.facebook;

import android.content.Context;

public class Session {

	private static Session activeSession;
	private boolean closed;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Only marks this session closed, whereas the SDK also clears the cached token.
	 */
	public void closeAndClearTokenInformation() {
		closed = true;
	}
}
