/*
 * Declares two setters for an empty view, one public and one internal.
 */
package com.pridalia.imobpay.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
	
}
