/* Stand-in for the Baidu location SDK (a device service): positions come from Android's LocationManager. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
