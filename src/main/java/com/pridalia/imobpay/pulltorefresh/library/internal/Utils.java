/*
 * Logging helper for pull-to-refresh that writes deprecation warnings through LOG under the
 * "PullToRefresh" tag.
 */
package com.pridalia.imobpay.pulltorefresh.library.internal;

import com.pridalia.imobpay.tools.LOG;

public class Utils {
	static final String LOG_TAG = "PullToRefresh";

	/**
	 * For arguments "a" and "b" it logs "You're using the deprecated a attr, please switch over to
	 * b".
	 */
	public static void warnDeprecation(String depreacted, String replacement) {
		LOG.showLog(LOG_TAG, "You're using the deprecated " +
				depreacted + " attr, please switch over to " + replacement);
	}
}
