/*
 * City or region record with id, name, center coordinates and a status code.
 */
package com.android.skb.utils.xml;

import com.android.skb.model.DataItem;

public class GetCityItem extends DataItem{
	
	public int cityId;
	public String cityName;
	public double centerLatitude;
	public double centerLongitude;
	public int code;

}
