/*
 * A background service that regularly asks a notification web service for a message and shows any
 * non-empty reply as a system notification that opens WelcomeActivity. onCreate builds a device id
 * and schedules mTasks on a main-thread Handler. mTasks reschedules itself, counting ticks, and
 * runs NotificationTask for the network call off the main thread. onDestroy removes the pending
 * runnable, which ends the loop. Binding is not supported.
 */
package com.android.skb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationService extends Service {
	private String deviceId;
    private NotificationManager notificationManager;
    
    // 计数器：每12秒累加一次，超过20次后请求一次通知
    private int intCounter = 0;
    private Handler objHandler = new Handler();
    /**
     * Timeline: the first run at 2 s sets the counter to 1, and twenty 12 s delays later (about
     * 242 s) the counter exceeds 20 and a request is sent. The run is then rescheduled at +50 s
     * and the counter restarts, so requests come about 290 s apart. Without network the retry at
     * +20 s restarts counting, giving about 260 s.
     */
    private Runnable mTasks = new Runnable() {
        public void run() {
        	intCounter++;
        	if (intCounter<=20){
        		objHandler.postDelayed(mTasks, 12000);
        	}else
        	{
        		// Resets before the network check, so an offline tick also starts a full new
        		// count.
        		intCounter=0;
        		if (!MfPreferences.netWorkCheck(NotificationService.this))
        		{
        			objHandler.postDelayed(mTasks, 20000);
        			return;
        		}
        		myTask = new NotificationTask();
        		// Runs the request on a background thread; the single null argument is ignored.
        		myTask.execute(new Object[]{null});
        		objHandler.postDelayed(mTasks, 50000);
        	}
	            
        }
    };
    
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public void onCreate() {
    	TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
    	String deviceId1 = tm.getDeviceId();
    	String deviceId2 =  Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    	// Joins the telephony device id and ANDROID_ID with "-"; the result is sent as the
    	// deviceType parameter.
    	deviceId = deviceId1 + "-" + deviceId2;
    	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	objHandler.postDelayed(mTasks, 2000);
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // Stops future ticks only; a NotificationTask already running is not cancelled.
        objHandler.removeCallbacks(mTasks);
        super.onDestroy();
    }

    /**
     * Builds a launcher intent for WelcomeActivity in this package with NEW_TASK and
     * RESET_TASK_IF_NEEDED. Reusing the same notificationID replaces the earlier notification
     * instead of adding another.
     */
    private void showNotification(String tickerMessage, String notificationTitle, String notificationMessage, int notificationID, int resIcon){
        Notification objNotification;
        Intent notificationIntent; 
        notificationIntent = new Intent("android.intent.action.MAIN");
        notificationIntent.addCategory("android.intent.category.LAUNCHER");
        notificationIntent.setComponent(new ComponentName(this.getPackageName(), this.getPackageName() + ".WelcomeActivity"));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        objNotification = new Notification.Builder(this).setSmallIcon(resIcon).setTicker(tickerMessage)
                .setWhen(System.currentTimeMillis()).setContentTitle(notificationTitle)
                .setContentText(notificationMessage).setContentIntent(contentIntent).build();
        notificationManager.notify(notificationID, objNotification);
    }
    
    public String getVersionName()
    {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();  
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo;
		// Stays "" when the package lookup fails.
		String version = "";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		return version;
    } 
    
    NotificationTask myTask;
    
    /**
     * A raw AsyncTask whose result is always 0; onPostExecute adds nothing, so all work and the
     * notification happen in doInBackground.
     */
    class NotificationTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			try{
				ArrayList<String> paramNames = new ArrayList<String>();
				ArrayList<String> paramValues = new ArrayList<String>();
				
				// A new client per run, using a synchronous submit that returns the reply text.
				MfAxisWSClient client = new MfAxisWSClient("http://notify-api.example:8083/eatting/services/EattingSvc", "http://bang.service.gs");
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = dateFormat.format(new Date()); 
				// Same fixed-prefix MD5 scheme as the activity's requests, but sent under the
				// names privateKey and publicKey.
				String privateString = "YOUR_API_SALT" + date;
				String privateKey = MD5.getMD5_ToString(privateString.getBytes());
				
				paramNames.clear();
				paramNames.add("privateKey");
				paramNames.add("publicKey");
				paramNames.add("deviceType");
				paramNames.add("version");
				
				paramValues.clear();
				paramValues.add(privateKey);
				paramValues.add(date);
				paramValues.add(deviceId);
				paramValues.add(NotificationService.this.getVersionName());

				try {
					String strResult = client.submit("getNotification", paramNames, paramValues);
					// Any non-empty reply is shown verbatim as the notification text; a null or
					// empty reply shows nothing.
					if(strResult!=null && strResult.length()>0){
						NotificationService.this.showNotification("食客帮", "食客帮", strResult, 1, R.drawable.ic_launcher);		
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				return 0;
			}catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		
		@Override  
	    protected void onPostExecute(Object result) {  
	        super.onPostExecute(result);  
	    }  
	};
}
