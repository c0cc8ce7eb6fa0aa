/*
 * Stand-in for the TalkingData analytics agent (com.tendcloud.tenddata.TCAgent). The analytics
 * service cannot be had here, so this stand-in only accepts the calls the app makes and sends nothing.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
	public static void init(Context context, String appId, String channel) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}
}
