/*
 * Shows a pageable list of shops for one coupon category, whose title and type arrive in the
 * launching intent, and lets the user search it by shop name. Every list request goes through
 * MfAxisWSClient with one of the Handler fields as its callback; each callback reads the reply
 * from the "xml" key of the message Bundle and closes the shared progress dialog. Parsed shops
 * land in the static MfPreferences.topShops, and updateList copies them into the adapter twenty at
 * a time, with startPoint tracking how many have been copied. A search that finds nothing falls
 * back to a nearby-shop query and opens NOResultShopActivity, while tapping a row fetches that
 * shop's details and opens HotelActivity.
 */
package com.android.skb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.skb.ui.MarqueeText;
import com.android.skb.utils.MD5;
import com.android.skb.utils.MfAxisWSClient;
import com.android.skb.utils.MfPreferences;
import com.android.skb.utils.StringUtils;
import com.android.skb.utils.xml.GetShopParsing;
import com.android.skb.utils.xml.ResultItem;
import com.android.skb.utils.xml.TopShopParsing;
import com.android.skb.vo.LinkedShopItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * @Description: 快搜优惠
 */

public class FastseekCouponActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Shop list; a "more" footer is attached in onCreate, so list positions run one past the
     * adapter's item count.
     */
    private ListView listView;

    private LayoutInflater inflater;

    /**
     * Holds only the rows copied so far from MfPreferences.topShops, not the whole shared list.
     */
    private MyAdapter adapter;
    private Context context;
    private Resources resource;
    Button btSearch;
    EditText etSearch;

    private Button titlebarLeft;
    private Button titlebarRight;
    private View titlebarCenter;

    private RadioButton fsJS;
    private RadioButton fsQD;
    private RadioButton fsTJ;
    private RadioButton fsSK;
    private RadioButton fsCP;
    private RadioButton fsNear;
    private Button btMore;

    /**
     * One dialog is shared by all requests; each request builder closes any open dialog before
     * showing its own, so at most one is tracked at a time.
     */
    private ProgressDialog progressDialog;
    // 标识项目起始点
    int startPoint;
    /**
     * Last text submitted through the search button; it is null until the first search, and
     * getCoupon sends it as shopName too.
     */
    String content;
    String topId;
    String topTitle;
    /**
     * Category id from the intent's "shopType" extra, sent as couponType in list requests and as
     * directID in the access report.
     */
    int shopType;
    private String couponName;
    // 返回响应
    private final Handler handlerReturn = new Handler() {
        // Replies to the access report sent by sendDirectAccess are received here and ignored.
        @Override
        public void handleMessage(final Message msg) {

        }
    };

    /**
     * Handles the GetShopItem reply: an empty reply means a network failure, an unparseable one a
     * server error, and a non-empty error field is shown as is. Otherwise the shop is opened.
     */
    private final Handler handlerShop = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // The dialog is dismissed but the field is not cleared; the next request builder
            // dismisses it again before replacing it.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Bundle b = msg.getData();
            String result = b.getString("xml");

            if (result != null && !"".equals(result)) {
                // The parsed shop is stored in the static MfPreferences.shopItem rather than
                // passed in the intent, so it must be set before HotelActivity is started.
                MfPreferences.shopItem = GetShopParsing.parsingArticle(result);
                if (MfPreferences.shopItem == null) {
                    Toast.makeText(FastseekCouponActivity.this, "服务器错误.", 1000)
                            .show();
                } else {
                    if (MfPreferences.shopItem.error == null
                            || MfPreferences.shopItem.error.equals("")) {
                        if (!(MfPreferences.shopItem.error == null || MfPreferences.shopItem.error
                                .equals(""))) {
                            Toast.makeText(FastseekCouponActivity.this, "服务器错误.",
                                    1000).show();
                        } else {
                            startActivity(new Intent(context,
                                    HotelActivity.class));
                        }
                    } else {
                        Toast.makeText(FastseekCouponActivity.this,
                                MfPreferences.shopItem.error, 1000).show();
                    }
                }
            } else {
                // A null or empty "xml" value is treated as a network failure.
                Toast.makeText(FastseekCouponActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 快搜优惠
    // 获取
    private final Handler handlerCoupon = new Handler() {
        // Handles a GetCoupons reply for the "more" button: once parsing succeeds with no error
        // text, updateList pages out the next block from the shared list.
        @Override
        public void handleMessage(final Message msg) {

            // The field is cleared as well as dismissed, so later null checks do not dismiss a
            // dialog that is already closed.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            Bundle b = msg.getData();
            String result = b.getString("xml");

            if (result != null && !"".equals(result)) {
                ResultItem item = TopShopParsing.parse(result);
                if (item.error == null || item.error.equals("")) {
                    if (!(item.error == null || item.error.equals(""))) {
                        Toast.makeText(FastseekCouponActivity.this,
                                "服务器错误.", 1000).show();
                    } else {
                        // startPoint is not reset here, so this appends after the rows already
                        // shown instead of rebuilding the list.
                        updateList();
                    }
                } else {
                    Toast.makeText(FastseekCouponActivity.this,
                            item.error, 1000).show();
                }
            } else {
                Toast.makeText(FastseekCouponActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    // 搜索响应
    private final Handler handlerSearchCoupon = new Handler() {
        // Handles a search reply. The shared list is emptied before parsing, so the size check
        // below shows only what this reply added.
        @Override
        public void handleMessage(final Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            Bundle b = msg.getData();
            String result = b.getString("xml");
            System.out.println(result);
            if (result != null && !"".equals(result)) {
                // Clearing happens only for a non-empty reply; on a network failure the previous
                // results stay in the shared list.
                MfPreferences.topShops.clear();
                ResultItem item = TopShopParsing.parse(result);
                if (item.error == null || item.error.equals("")) {
                    if (!(item.error == null || item.error.equals(""))) {
                        Toast.makeText(FastseekCouponActivity.this,
                                "服务器错误.", 1000).show();
                    } else {

                        // No matches switches to the nearby-shop query instead of showing an empty
                        // list.
                        if (MfPreferences.topShops.size() <= 0) {
                            searchNearShop();
                        } else {

                            // Matches replace the visible rows: the adapter is emptied and
                            // startPoint goes back to 0, undoing the 1 set in onClick, so
                            // updateList starts from index 0.
                            adapter.clearItems();
                            startPoint = 0;
                            updateList();
                        }
                    }
                } else {
                    Toast.makeText(FastseekCouponActivity.this,
                            item.error, 1000).show();
                }

            } else {
                Toast.makeText(FastseekCouponActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
                        .show();

            }

        }
    };

    // 快搜附近商铺
    private final Handler handlerNearShop = new Handler() {
        @Override
        public void handleMessage(final Message msg) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            Bundle b = msg.getData();
            String result = b.getString("xml");

            // Handles the nearby-shop reply that follows an empty search; on success it always
            // opens NOResultShopActivity, whatever the reply held.
            if (result != null && !"".equals(result)) {
                MfPreferences.topShops.clear();
                ResultItem item = TopShopParsing.parse(result);
                if (item.error == null || item.error.equals("")) {
                    if (!(item.error == null || item.error.equals(""))) {
                        Toast.makeText(FastseekCouponActivity.this,
                                "服务器错误.", 1000).show();
                    } else {
                        Intent intent = new Intent(FastseekCouponActivity.this,
                                NOResultShopActivity.class);
                        // With topTitle "优惠" the extra reads "在优惠内", naming the category that was
                        // searched.
                        intent.putExtra("comefrom", "在" + topTitle + "内");
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(FastseekCouponActivity.this,
                            item.error, 1000).show();
                }
            } else {
                Toast.makeText(FastseekCouponActivity.this, "网络不给力！", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    };

    /**
     * Sets up the screen and fills it from whatever MfPreferences.topShops already holds. No list
     * request is sent here.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MfPreferences.getInstance().isMainResume = 1;
        // The launching intent must carry extras; getExtras() returning null would make the next
        // line throw.
        Bundle b = getIntent().getExtras();
        topTitle = b.getString("couponName");
        shopType = b.getInt("shopType");
        // A missing or empty "couponName" falls back to "优惠" for both the title and the access
        // report.
        if (topTitle == null || "".equals(topTitle)) {
            topTitle = "优惠";
        }
        context = this;
        resource = getResources();
        inflater = LayoutInflater.from(context);
        setContentView(R.layout.activity_fastseek_coupon);
        // Shows the back button with a blank label and a scrolling center title, with no right
        // button.
        setTitleBarView(true, " ", 1, topTitle, false, null);
        listView = (ListView) findViewById(R.id.LVShops);
        etSearch = (EditText) findViewById(R.id.EditTextSearch);
        etSearch.setHint("请输入您要搜索的店铺名称");
        btSearch = (Button) findViewById(R.id.ButtonSearch);
        btSearch.setOnClickListener(this);
        // The footer holds the "more" button that updateList shows or hides.
        FrameLayout layoutBottom = (FrameLayout) inflater.inflate(
                R.layout.listviewbottom, null);

        btMore = (Button) layoutBottom.findViewById(R.id.BTMore);
        btMore.setOnClickListener(this);
        listView.addFooterView(layoutBottom);

        // Starts empty; rows arrive only through updateList.
        adapter = new MyAdapter(context, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        startPoint = 0;
        // With startPoint 0 this shows up to the first 20 shops from the shared list, or nothing
        // if that list is null.
        updateList();
        // Sent once per creation; its reply goes to handlerReturn and is dropped, so it cannot
        // affect the screen.
        sendDirectAccess();
    }

    /**
     * Reports the opened category through the directSearchAccess call, with the id, the title and
     * a fixed device id "1" as paired name and value lists.
     */
    private void sendDirectAccess() {
        ArrayList<String> parameterName = new ArrayList<String>();
        parameterName.add("directID");
        parameterName.add("directName");
        parameterName.add("deviceID");

        ArrayList<String> parameterValue = new ArrayList<String>();
        parameterValue.add(shopType + "");
        parameterValue.add(topTitle);
        parameterValue.add("1");

        // Names and values are matched by position, so both lists must stay in the same order.
        MfAxisWSClient client = MfAxisWSClient.getInstance(handlerReturn,
                "http://ios-api.example:8083/eatting/services/EattingSvc",
                "http://bang.service.gs",
                "directSearchAccess", parameterName,
                parameterValue);
        client.submit();
    }

    /**
     * Copies the next block of at most 20 shops from MfPreferences.topShops into the adapter,
     * starting at index startPoint. Example: startPoint 20 with 35 shared shops gives totalcount
     * 40, capped to 35, so 15 rows are added, startPoint becomes 35 and the "more" button is
     * hidden.
     */
    private void updateList() {
        int totalcount = startPoint + 20;
        int count = 0;
        // A null shared list makes the loop run zero times and resets paging.
        if (MfPreferences.topShops == null) {
            totalcount = 0;
            startPoint = 0;
        }
        // Caps the block at the end of the shared list so get(i) stays in range.
        if (MfPreferences.topShops != null
                && MfPreferences.topShops.size() < totalcount) {
            totalcount = MfPreferences.topShops.size();
        }

        for (int i = startPoint; i < totalcount; i++) {
            LinkedShopItem item = MfPreferences.topShops.get(i);
            adapter.addItem(item);
            count++;
        }
        startPoint += count;
        // The button stays visible only after a full block of 20. If the list ends exactly on a
        // block boundary, it stays visible once more and the next press adds nothing.
        if (count == 20) {
            btMore.setVisibility(View.VISIBLE);
        } else {
            btMore.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        // Requests the next page from the server and at once pages out any shops already in the
        // shared list. handlerCoupon calls updateList again once the reply is parsed.
        case R.id.BTMore:
            getCoupon();
            updateList();
            break;

        case R.id.ButtonSearch:
            content = etSearch.getText().toString();

            // An empty query only shows a prompt; no request is sent.
            if (content == null || "".equals(content)) {
                Toast.makeText(FastseekCouponActivity.this, "请输入要查询的店铺名称", 1000)
                        .show();
            } else {
                // Reset to 0 in handlerSearchCoupon when results arrive, so this value lasts only
                // while a search is pending or after one that found nothing.
                startPoint = 1;
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                searchCoupon();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sets up the shared title bar. midshow 1 shows the scrolling text title, 2 shows the image
     * title, and any other value leaves the center untouched.
     */
    private void setTitleBarView(final boolean leftshow,
            final String leftStr, final int midshow, final String midStr,
            final boolean rigshow, final String rigStr) {
        // Only the left button has an action, which closes the screen; a right button shown with
        // this listener does nothing when pressed.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                case R.id.ButtonTitleBarLeft:
                    finish();
                    break;
                default:
                    break;
                }
            }
        };

        if (leftshow) {
            titlebarLeft = (Button) findViewById(R.id.ButtonTitleBarLeft);
            titlebarLeft.setText(StringUtils.isEmpty(leftStr) ? "" : leftStr);
            titlebarLeft.setVisibility(View.VISIBLE);
            titlebarLeft.setOnClickListener(listener);
        }
        if (rigshow) {
            titlebarRight = (Button) findViewById(R.id.ButtonTitleBarRight);
            titlebarRight.setText(StringUtils.isEmpty(rigStr) ? "" : rigStr);
            titlebarRight.setVisibility(View.VISIBLE);
            titlebarRight.setOnClickListener(listener);
        }
        // Both center views are looked up from the same layout, so only the one for the chosen
        // mode is made visible.
        switch (midshow) {
        case 1:
            titlebarCenter = (MarqueeText) findViewById(R.id.MarqueeTextTitleBarCenter);
            ((MarqueeText) titlebarCenter)
                    .setText(StringUtils.isEmpty(midStr) ? "" : midStr);
            titlebarCenter.setVisibility(View.VISIBLE);
            break;
        case 2:
            titlebarCenter = (ImageView) findViewById(R.id.ImageViewTitleBarCenter);
            titlebarCenter.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * Opens details for the tapped shop.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {

        MfPreferences.getInstance();
        // The footer was added without a data object, so tapping "more" yields null here and is
        // skipped.
        LinkedShopItem item = (LinkedShopItem) parent.getItemAtPosition(position);
        if (item != null) {
            getShop(item.shopId);
        }

    }

    /**
     * Asks GetShopItem for one shop by id under a progress dialog; handlerShop handles the reply.
     */
    private void getShop(final int shopId) {
        ArrayList<String> parameterName = new ArrayList<String>();
        parameterName.add("cipher");
        parameterName.add("pubkey");
        parameterName.add("shopId");

        ArrayList<String> parameterValue = new ArrayList<String>();
        // pubkey is the current time to the second, and cipher is the MD5 of a constant prefix
        // joined to that same time, so each pair is used only with the time it was made from.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String pubKey = s.format(new java.util.Date());
        String cipher = "YOUR_API_SECRET" + pubKey;
        cipher = com.android.skb.utils.MD5.getMD5_ToString(cipher.getBytes());
        parameterValue.add(cipher);
        parameterValue.add(pubKey);
        parameterValue.add(shopId + "");
        parameterValue.add("1");

        progressDialog = ProgressDialog.show(context, "获取酒店信息，", "请稍候...", true);
        MfAxisWSClient client = MfAxisWSClient.getInstance(handlerShop,
                "http://api.example:8083/eatting/services/EattingSvc",
                "http://bang.service.gs",
                "GetShopItem", parameterName, parameterValue);
        client.submit();
    }

    /**
     * Requests the next page of shops near the current position for this category and the last
     * search text.
     */
    private void getCoupon() {

        ArrayList<String> parameterName = new ArrayList<String>();
        parameterName.add("cipher");
        parameterName.add("pubkey");
        parameterName.add("longitude");
        parameterName.add("langitude");
        parameterName.add("couponType");
        parameterName.add("shopName");
        parameterName.add("start");
        parameterName.add("count");
        parameterName.add("deviceType");
        ArrayList<String> parameterValue = new ArrayList<String>();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String pubKey = s.format(new java.util.Date());
        String cipher = "YOUR_API_SECRET" + pubKey;
        cipher = com.android.skb.utils.MD5.getMD5_ToString(cipher.getBytes());
        parameterValue.add(cipher);
        parameterValue.add(pubKey);
        parameterValue.add(MfPreferences.getInstance().longitude + "");// 当前经度
        parameterValue.add(MfPreferences.getInstance().latitude + ""); // 当前纬度

        parameterValue.add(shopType + "");
        parameterValue.add(content);
        // The server's start is 1-based while startPoint counts rows already shown, hence the +1;
        // with 20 rows shown it asks from "21".
        parameterValue.add(startPoint + 1 + "");
        parameterValue.add("20"); // 显示个数
        parameterValue.add("1");
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(context, "获取快搜信息，", "请稍候...", true);
        MfAxisWSClient mWSClient = MfAxisWSClient.getInstance(handlerCoupon,
                "http://api.example:8083/eatting/services/EattingSvc",
                "http://bang.service.gs",
                "GetCoupons", parameterName, parameterValue);
        mWSClient.submit();
    }

    /**
     * Runs a name search for this category from the first result, replacing whatever the list
     * showed before; handlerSearchCoupon handles the reply.
     */
    private void searchCoupon() {

        ArrayList<String> parameterName = new ArrayList<String>();
        parameterName.add("cipher");
        parameterName.add("pubkey");
        parameterName.add("longitude");
        parameterName.add("langitude");
        parameterName.add("couponType");
        parameterName.add("shopName");
        parameterName.add("start");
        parameterName.add("count");
        parameterName.add("deviceType");

        ArrayList<String> parameterValue = new ArrayList<String>();

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String pubKey = s.format(new java.util.Date());

        String cipher = "YOUR_API_SECRET" + pubKey;
        cipher = com.android.skb.utils.MD5.getMD5_ToString(cipher.getBytes());
        parameterValue.add(cipher);
        parameterValue.add(pubKey);
        parameterValue.add(MfPreferences.getInstance().longitude + "");// 当前经度
        parameterValue.add(MfPreferences.getInstance().latitude + ""); // 当前纬度

        parameterValue.add(shopType + "");
        parameterValue.add(content);
        // Always starts at 1, which is why the handler resets paging to 0 before filling the list.
        parameterValue.add("1");
        parameterValue.add("20"); // 显示个数
        parameterValue.add("1");

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(context, "获取快搜信息，", "请稍候...", true);
        MfAxisWSClient mWSClient = MfAxisWSClient.getInstance(
                handlerSearchCoupon, "http://api.example:8083/eatting/services/EattingSvc",
                "http://bang.service.gs",
                "GetCoupons", parameterName, parameterValue);
        mWSClient.submit();
    }

    /**
     * Asks the NOResult call for shops near the current position, with no category or name filter;
     * handlerNearShop opens the no-result screen afterwards.
     */
    private void searchNearShop() {

        ArrayList<String> parameterName = new ArrayList<String>();
        parameterName.add("cipher");
        parameterName.add("pubkey");
        parameterName.add("longitude");
        parameterName.add("langitude");
        parameterName.add("start");
        parameterName.add("count");
        parameterName.add("deviceType");

        ArrayList<String> parameterValue = new ArrayList<String>();

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String pubKey = s.format(new java.util.Date());

        String cipher = "YOUR_API_SECRET" + pubKey;
        cipher = com.android.skb.utils.MD5.getMD5_ToString(cipher.getBytes());
        parameterValue.add(cipher);
        parameterValue.add(pubKey);
        parameterValue.add(MfPreferences.getInstance().longitude + "");// 当前经度
        parameterValue.add(MfPreferences.getInstance().latitude + ""); // 当前纬度

        parameterValue.add("1");
        // Asks for 4 shops, not the page size of 20 used by the other list requests.
        parameterValue.add("4"); // 显示个数
        parameterValue.add("1");

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(context, "获取附近店铺信息，", "请稍候...", true);
        MfAxisWSClient mWSClient = MfAxisWSClient.getInstance(handlerNearShop,
                "http://api.example:8083/eatting/services/EattingSvc",
                "http://bang.service.gs",
                "NOResult", parameterName, parameterValue);
        mWSClient.submit();
    }

    /**
     * Keeps its own copy of the shop rows; the constructor copies a passed list only when it is
     * non-empty.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        public ArrayList<LinkedShopItem> topShops;

        /**
         * 构造函数
         * @param context
         *            Context
         * @param list
         *            ArrayList<LinkedShopItem>
         */
        public MyAdapter(Context context, ArrayList<LinkedShopItem> list) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Always allocated, so getCount and the add methods never see a null list.
            topShops = new ArrayList<LinkedShopItem>();
            if (list != null && list.size() > 0) {
                topShops.addAll(list);
            }
        }

        @Override
        public int getCount() {

            return topShops.size();
        }

        @Override
        public Object getItem(final int position) {
            return topShops.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and their text views cached in a ViewHolder tag; recycled
            // rows reuse that tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.listview_fastseek_coupon, null);
                viewHolder = new ViewHolder();
                viewHolder.shopCoupon = (TextView) convertView
                        .findViewById(R.id.TVShopCoupon);
                viewHolder.shopTitle = (TextView) convertView
                        .findViewById(R.id.TVShopTitle);
                viewHolder.shopDistance = (TextView) convertView
                        .findViewById(R.id.TVShopDistance);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LinkedShopItem item = topShops.get(position);
            // A null, "0" or empty isTop keeps the title black; any other value turns it red.
            if (item.isTop == null || item.isTop.equals("0")
                    || item.isTop.equals("")) {
                viewHolder.shopTitle.setTextColor(Color.rgb(0, 0, 0));
            } else {
                viewHolder.shopTitle.setTextColor(Color.rgb(255, 0, 0));
            }
            viewHolder.shopTitle.setText(item.shopTitle);
            // Addresses of 13 or more characters are cut to their first 11 plus "...", so a
            // 13-character address shows 11 characters and the dots, while a 12-character one is
            // shown in full.
            if (!"".equals(item.shopAddress) && item.shopAddress != null) {
                if (item.shopAddress.length() >= 13) {
                    viewHolder.shopCoupon.setText(item.shopAddress.substring(0,
                            11)
                            + "...");
                } else {
                    viewHolder.shopCoupon.setText(item.shopAddress);
                }
            } else {
                viewHolder.shopCoupon.setText("");
            }

            // The distance from the stored current position to the shop is truncated to whole
            // meters before "米以内" is appended.
            int distance = (int) MfPreferences.GetDistance(
                    MfPreferences.getInstance().longitude,
                    MfPreferences.getInstance().latitude, item.longitude,
                    item.latitude);
            viewHolder.shopDistance.setText(distance + "米以内");

            return convertView;
        }

        /**
         * Replaces every row with the given list and redraws.
         */
        void setList(final ArrayList<LinkedShopItem> list) {
            topShops.clear();
            topShops.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Appends the given list after the existing rows and redraws.
         */
        void addList(final ArrayList<LinkedShopItem> list) {
            topShops.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Called once per shop by updateList, so each added row triggers its own redraw notice.
         */
        public void addItem(final LinkedShopItem item) {
            topShops.add(item);
            notifyDataSetChanged();
        }

        /**
         * Empties the rows; used before a fresh search result is paged in.
         */
        public void clearItems() {
            topShops.clear();
            notifyDataSetChanged();
        }

        /**
         * Caches the three text views of one row so getView avoids repeated findViewById calls.
         */
        class ViewHolder {
            public TextView shopTitle;
            public TextView shopDistance;
            public TextView shopCoupon;
        }
    }
}
