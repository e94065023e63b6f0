package com.oblenix.eduapp.util;

import android.view.View;

/**
 * Empty view accessor.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the view to show if the adapter is empty
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Takes the same argument as setEmptyView; the interface leaves any difference between the two
	 * to implementers.
	 */
	public void setEmptyViewInternal(View emptyView);
}
