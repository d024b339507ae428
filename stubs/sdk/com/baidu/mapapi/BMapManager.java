/* Stand-in for Baidu's map engine manager (a device service); the app only destroys it. */
package com.baidu.mapapi;

public class BMapManager {
	/**
	 * Empty; no engine is held to release.
	 */
	public void destroy() {
	}
}
