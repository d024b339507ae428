/*
 * Holds app-wide state in one lazily created singleton plus static fields, and offers stateless
 * helpers for images, distance, networking and strings. init must run first: it opens the SQLite
 * database, creates the DAO tables, loads taste and consume categories into lookup objects, and
 * copies saved settings and login fields from SharedPreferences into the fields; save writes most
 * of them back. Static fields such as userId, cityId and the item lists are shared by every caller
 * regardless of instance, while the instance fields live on the single object returned by
 * getInstance.
 */
package com.android.skb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.skb.model.AnnounceDao;
import com.android.skb.model.CategoryDao;
import com.android.skb.model.CategoryItem;
import com.android.skb.model.DataItem;
import com.android.skb.model.LookHistoryDao;
import com.android.skb.model.ShopAddHistoryDao;
import com.android.skb.utils.xml.CategoryItems;
import com.android.skb.utils.xml.FastseekItem;
import com.android.skb.utils.xml.GetFoodItem;
import com.android.skb.utils.xml.GetShopItem;
import com.android.skb.utils.xml.VersionItem;
import com.android.skb.vo.LinkedShopItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 静态变量类
 *
 */
public class MfPreferences {

	private static MfPreferences INSTANCE = null;
	public static final String DATABASE_FILENAME = "shikebang";
	//地理位置
    public int searchDistance;
    public int shopIconWidth;
    public int shopIconHeight;
    public Bitmap smallBackBmp = null;
    public int smallBmpWidth;
    public int smallBmpHeight;
    public Bitmap bigBackBmp = null;
    public int bigBmpWidth;
    public int bigBmpHeight;
    /**
     * Static defaults of 480 by 800 and 160; nothing in this class assigns them.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    public static int screenHalf = 160;
    public String lastUpdatedDate;
    public String lastUpdatedDateLocal;
    public double latitude;
    public double longitude;
    public int shakeByLocal = 1;
    public double latitudeSearch;
    public double longitudeSearch;
    public int isMainResume = 0;
    public int searchTaste = -1;
    public int searchConsume = -1;
    public int searchFirst;

    /**
     * Login fields are static, so they are shared across the process; init fills them from
     * preferences, leaving userId at -1 and the strings empty when nothing was saved.
     */
    public static int userId = -1;
    public static String userName;
    public static String password;
    public static String sessionId;
    public static String uuId;
    public static String device;
    public VersionItem versionItem;
    public static GetFoodItem foodItem = null;
    public static GetShopItem shopItem = null;
    public static int startFromWelcome = 1;//是否是从启动界面进入
    public static String avatar;//用户头像的URL

    public static ArrayList<GetFoodItem> newestFoods = new ArrayList<GetFoodItem>();
    public static ArrayList<LinkedShopItem> topShops = new ArrayList<LinkedShopItem>();

    public static ArrayList<FastseekItem> fastSeek = new ArrayList<FastseekItem>();
    public static ArrayList<FastseekItem> fastSeekCoupon = new ArrayList<FastseekItem>();
    public static int cityId = 51;//哈尔滨
    public static String cityName = "哈尔滨";//初始值，程序启动自动查询准确数据
    public CategoryItems tasteItems, consumeItems;//口味和消费档次数据
    public static String nickName;//用户昵称
    public static int resumeCurrentCity = 0;//记录主界面next_Resume标志，判断是否显示区域选择界面
    public ArrayList<LinkedShopItem> linkedShops = new ArrayList<LinkedShopItem>();
    //是否是初次安装
    public boolean isFirstInstall = false;

    public Bitmap bmpShop = null;


    public int fontSize;//字体大小选择

    /**
     * Stays null until init opens it, so getConnection returns null before init has run.
     */
    private SQLiteDatabase database = null;

    private MfPreferences() {
    }


    /**
     * Created on the first call and the same object returned on every later call.
     */
    public static MfPreferences getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MfPreferences();
        }
        return INSTANCE;
    }

    public SQLiteDatabase getConnection() {
        return this.database;
    }

    public void init(SharedPreferences preferences) {


        // Opened only once; a repeated init reuses the open handle but still re-runs every
        // createTable call and rebuilds both category lookups.
        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(
                    MfConstants.SDCARD_PATH + DATABASE_FILENAME, null);
        }

        AnnounceDao.getInstance().createTable();

        ShopAddHistoryDao shopAddHis = new ShopAddHistoryDao();
        shopAddHis.createTable();

        CategoryDao cateDao = new CategoryDao();
        cateDao.createTable();
        // Type 1 rows fill tasteItems and type 2 rows fill consumeItems; each row is cast to
        // CategoryItem and added as key and code, so selectByType must return CategoryItem
        // instances.
        List<DataItem> cateItems = cateDao.selectByType(1);//   1--口味
        tasteItems = new CategoryItems();
        for (DataItem item : cateItems) {
            CategoryItem cate = (CategoryItem) item;
            tasteItems.addCategory(cate.key, cate.code);
        }
        cateItems = cateDao.selectByType(2);//   2--消费
        consumeItems = new CategoryItems();
        for (DataItem item : cateItems) {
            CategoryItem cate = (CategoryItem) item;
            consumeItems.addCategory(cate.key, cate.code);
        }


        LookHistoryDao.getInstance().createTable();


        // Missing keys fall back to defaults: empty strings, false for first install and 3 for
        // font size.
        lastUpdatedDate = preferences.getString("lastUpdatedDate", "");
        lastUpdatedDateLocal = preferences.getString(
                "lastUpdatedDateLocal", "");
        isFirstInstall = preferences.getBoolean("isFirstInstall", false);
        fontSize = preferences.getInt("fontSize", 3);


        userName = preferences.getString("userName", "");
        userId = preferences.getInt("userId", -1);
        password = preferences.getString("password", "");
        sessionId = preferences.getString("sessionId", "");
        uuId = preferences.getString("uuId", "");
        avatar = preferences.getString("avatar", "");
        nickName = preferences.getString("nickName", "");

    }

    public void save(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastUpdatedDate", lastUpdatedDate);
        editor.putString("lastUpdatedDateLocal", lastUpdatedDateLocal);
        editor.putBoolean("isFirstInstall", isFirstInstall);
        editor.putInt("fontSize", fontSize);
        editor.putString("userName", userName);
        editor.putInt("userId", userId);
        // The password key is removed instead of written, so the next init reads an empty
        // password.
        editor.remove("password");
        editor.putString("sessionId", sessionId);
        editor.putString("uuId", uuId);
        editor.putString("avatar", avatar);
        editor.putString("nickName", nickName);

        // commit writes the edits synchronously before returning.
        editor.commit();
    }

    /**
     * Returns true as soon as any reported network is in the CONNECTED state; a missing service or
     * a null array yields false.
     */
    public static boolean netWorkCheck(Context context) {
        boolean haveNet = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {

            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {

                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        haveNet = true;
                        break;
                    }
                }
            }
        }
        return haveNet;
    }

    /**
     * Copies the stream one byte at a time into memory and closes both streams; on an IOException
     * the trace is printed and null is returned. The caller's stream is closed here, so it cannot
     * be read again afterwards.
     */
    public static byte[] stream2byteArray(InputStream is) {

        byte[] buff = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {

            for (int tmp = is.read(); tmp != -1; tmp = is.read()) {
                baos.write(tmp);
            }

            buff = baos.toByteArray();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
        return buff;
    }


    /**
     * 读取经缩放的图片图片
     */
    public static Bitmap getBitmap(String imgPath, int width, int height) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first decode with inJustDecodeBounds fills only outWidth and outHeight without
        // allocating pixels; the second decode uses the larger integer ratio as inSampleSize.
        // Example: a 1600x1200 file asked for at 400x400 gives xScale 4 and yScale 3, so it
        // decodes at one quarter, 400x300. Ratios below 1 give 0, which BitmapFactory treats as no
        // subsampling.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opt);

        //是否满足缩放比例，取较大值
        int xScale = opt.outWidth / width;
        int yScale = opt.outHeight / height;
        xScale = xScale > yScale ? xScale : yScale;

        opt.inSampleSize = xScale;
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, opt);
    }


    /**
     * 等比例缩放图片
     */
    public static Bitmap zoomImage(Bitmap bgimage, int newWidth,
                                   int newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }


    /**
     * 根据坐标经纬度计算距离，保留四位小数
     */
    public static double GetDistance(double lng1, double lat1, double lng2,
                                     double lat2) {
        // Haversine formula on the equatorial radius in meters, so the result is in meters; note
        // the longitude comes before the latitude in the parameters.
        double EARTH_RADIUS = 6378137.0;// 赤道半径
        double radLat1 = (lat1 * Math.PI / 180.0);
        double radLat2 = (lat2 * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng1 * Math.PI / 180.0) - (lng2 * Math.PI / 180.0);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1)
                * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals: 1234.56789 becomes round(12345678.9) = 12345679, which divided
        // by 10000 gives 1234.5679.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }


    /**
     * 根据URL获得文件名
     */
    public static String getCacheFileName(String url) {
        // Null or empty input is returned unchanged.
        String cacheFileName = url;

        if (url != null && (! "".equals(url))) {
            cacheFileName = null;
            // A backslash takes precedence over a slash, and with neither the whole url is kept.
            // Example: img/photo.jpg yields photo.jpg here, and the suffix step then yields photo.
            int index = url.lastIndexOf("\\");
            if (index >= 0) {
                cacheFileName = url.substring(index + 1, url.length());
            }
            else{
                index = url.lastIndexOf("/");
                if (index >= 0) {
                    cacheFileName = url.substring(index + 1, url.length());
                }
            }
            if(null == cacheFileName){
            	cacheFileName = url;
            }
            
            //去掉后缀名
            if(null != cacheFileName){
            	// Cuts at the first dot, so a.b.jpg becomes a; a name starting with a dot has pot
            	// 0 and is kept whole.
            	int pot = cacheFileName.indexOf(".");
            	if(pot>0){
            		cacheFileName = cacheFileName.substring(0, pot);
            	}
            }
        }

        return cacheFileName;
    }


    /**
     * 字节数组转换为大写十六进制字符串
     */
    public static String byte2hex(byte[] b) {

        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0XFF turns negative bytes into 0 to 255 before conversion, and single
            // digits get a leading zero, so the bytes 0x0A and -1 become 0a then ff, returned as
            // 0AFF.
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }

        }

        return hs.toUpperCase();
    }

}
