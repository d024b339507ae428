/*
 * On each timer run, sends the singleton's longitude and latitude plus a fixed area id of 1 to the
 * GetArea web service through MfAxisWSClient, with handlerArea receiving the reply. The handler
 * parses the xml string from the message and writes the static city name and id on MfPreferences.
 */
package com.android.skb.utils;

import android.os.Handler;
import android.os.Message;

import com.android.skb.utils.xml.GetCityItem;
import com.android.skb.utils.xml.GetCurrentCityParsing;

import java.util.ArrayList;
import java.util.TimerTask;

public class MyTimerTask extends TimerTask {

    @Override
    public void run() {
        getArea();
    }


    private void getArea(){

        ArrayList<String> paramNames = new ArrayList<String>();
        paramNames.add("longitude");
        paramNames.add("langitude");
        paramNames.add("id");
        ArrayList<String> params = new ArrayList<String>();
        params.add(MfPreferences.getInstance().longitude + "");
        params.add(MfPreferences.getInstance().latitude + "");
        params.add("1");//区域 id

        MfAxisWSClient client = MfAxisWSClient.getInstance(handlerArea, "http://api.example:8083/eatting/services/EattingSvc", "http://ws.service.example", "GetArea", paramNames, params);
        client.submit();
    }

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this task, so
	 * replies are handled on that thread.
	 */
	private final Handler handlerArea = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String s = msg.getData().getString("xml");
			// An empty or missing reply leaves the city unchanged; a parsed cityId of -1 restores
			// the default city id 51.
			if (s != null && !"".equals(s)) {
				GetCityItem getCityItem = GetCurrentCityParsing.parse(s);
				if(getCityItem.cityId == -1){
					MfPreferences.cityName = "哈尔滨";
					MfPreferences.cityId = 51; 
				} else {
					MfPreferences.cityName = getCityItem.cityName;
					MfPreferences.cityId = getCityItem.cityId;
				}
			}
		}
	};
}
