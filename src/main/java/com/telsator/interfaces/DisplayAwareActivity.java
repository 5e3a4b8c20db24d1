package com.telsator.interfaces;

/**
 * A tab that hears rotations and network changes.
 */
public interface DisplayAwareActivity extends NetworkAwareActivity {

	/**
	 * Called on a rotation; network changes still come through onNetworkChanged.
	 */
	void onRotationChanged(int orientation);
}
