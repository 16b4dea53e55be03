/*
 * Static helpers used across the app: unit conversion through display metrics, reading assets and
 * raw resources, string resources, values kept in private SharedPreferences files, host matching
 * for the app's own pages, price and duration formatting, contact and dialer intents, and parsing
 * of a bundled address XML into a province-city-county tree. Many helpers reach resources through
 * App.getAppContext(), so that context must already be available; the methods that take a Context
 * or an Activity use their argument instead. parseAddressData builds on readAddressRaw and returns
 * the tree together with the positions of a chosen province, city and county.
 */
package com.draleria.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.draleria.App;
import com.draleria.R;
import com.draleria.model.Area;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

/**
 * 应用内部常用的工具型方法
 * 只包含与app相关的操作
 */
public class AppUtils {

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     *
     * @param dpValue
     * @return
     */
    public static int dpToPx(float dpValue) {
        // applyDimension multiplies by the display density and the cast truncates. For example,
        // 10dp at density 1.5 gives 15.0, which becomes 15, and 10.5dp at 1.5 gives 15.75, which
        // also becomes 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue,App.getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * 按px单位换算为像素值
     *
     * @param px
     * @return
     */
    public static int toPx(float px) {
        // With COMPLEX_UNIT_PX the value comes back unchanged, so the only effect is truncation of
        // the float; for example, 12.9 becomes 12.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,px,App.getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     * @param dpValue
     * @param context
     * @return
     */
    public static int dpToPx(float dpValue, Context context) {
        // Same arithmetic as the one-argument version, but it reads the metrics from the given
        // context rather than the App context.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue,context.getResources().getDisplayMetrics());
    }

    /**
     * 获得设备屏幕信息
     *
     * @param context
     * @return
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        //获取系统属性
        WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        //记录屏幕信息的对象
        DisplayMetrics metric = new DisplayMetrics();
        //将窗口信息写入metric中
        windowManager.getDefaultDisplay().getMetrics(metric);
        // A new DisplayMetrics object is filled and returned on each call.
        return metric;
    }

    /**
     * 读取asset中的文件
     * @param fileName 文件的名字
     * @return 文件内容，读取失败时返回空串
     */
    public static String readAssetFile(String fileName) {
        String result="";
        // Any exception, including a missing asset, yields the empty string.
        try {
            // 获取 AssetManager
            AssetManager am = App.getAppContext().getResources().getAssets();
            // 通过 AssetManager 的 open 方法，获取到指定文件名的输入流
            InputStream is = am.open(fileName);
            // Decodes with the platform default charset.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators and the lines are joined without them, so a
                // file holding "a", a newline and "b" comes back as "ab".
                result += line;
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace(); // 输出异常信息
            result = "";
        }
        return result;
    }

    /**
     * 获取app中设置的字符串
     * @return
     */
    public static String getAppString(int resId){
        return App.getAppContext().getString(resId);
    }

    /**
     * 获取app中设置的字符串
     * @return
     */
    public static String getFormattedString(int resId,String arg1){
        // arg1 fills the resource's format placeholder, following String.format rules.
        return App.getAppContext().getString(resId,arg1);
    }

    /**
     * 是否有选择的tag
     * @return
     */
    public static boolean hasSelectTag(){
        // Both tag helpers read the key SELECTTAG from the private preferences file of the same
        // name; an absent or empty value counts as no tag.
        return !TextUtils.isEmpty(App.getAppContext().getSharedPreferences("SELECTTAG",Context.MODE_PRIVATE)
                .getString("SELECTTAG",""));
    }

    /**
     * 获取选择的tag
     * @return
     */
    public static String getSelectTag(){
        // Returns "" when no tag was stored.
        return App.getAppContext().getSharedPreferences("SELECTTAG",Context.MODE_PRIVATE)
                .getString("SELECTTAG","");
    }

    /**
     * 是否为应用自己的网页：只有这些页面在应用内打开，带 JS 接口和登录 Cookie
     */
    public static boolean isAppPage(String url){
        // The host must match one of the listed hosts exactly, so a subdomain, any other host, or
        // a URL with no host (getHost returns null) gives false. A null or empty url gives false
        // without being parsed.
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        return "m.shop.example".equals(host) || "m.artshop.example".equals(host)
                || "m.app.example".equals(host) || "m.toyshop.example".equals(host);
    }

    // 获取设备是否安装微信
    public static boolean isWeChatInstalled()
    {
        boolean isWxAppInstalled = false;
        PackageManager pManager = App.getAppContext().getPackageManager();
        // The result covers only the packages visible to this app. The loop compares each package
        // name exactly and keeps scanning after a match.
        List<PackageInfo> packageInfo = pManager.getInstalledPackages(0);
        if (packageInfo != null)
        {
            for (int i = 0; i < packageInfo.size(); i++)
            {
                String pName = packageInfo.get(i).packageName;
                if (pName.equals("com.tencent.mm"))
                {
                    isWxAppInstalled = true;
                }
            }
        }
        return isWxAppInstalled;
    }

    /**
     * 保存设备注册ID
     * @param registrationId
     */
    public static void saveRegistrationId(String registrationId){
        // A null or empty ID is ignored and any stored value is kept. commit writes synchronously
        // on the calling thread.
        if (!TextUtils.isEmpty(registrationId)){
            SharedPreferences sharedPreferences = App.getAppContext().
                    getSharedPreferences("regID", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("REGISTRATIONID", registrationId);
            editor.commit();
        }
    }

    /**
     * 读取设备注册id
     * @return
     */
    public static String getRegistrationId(){
        // This is the same file that saveRegistrationId writes.
        // Returns "" when nothing was saved.
        SharedPreferences sp = App.getAppContext().getSharedPreferences("regID",Context.MODE_PRIVATE);
        return sp.getString("REGISTRATIONID","");
    }

    /**
     * 字符串中部分字符颜色高亮
     *
     * @param content
     * @param start
     * @param end
     * @param color
     * @return
     */
    public static CharSequence highlightText(String content, int start, int end, int
            color) {
        // start and end are character offsets into content, with end exclusive.
        // SPAN_EXCLUSIVE_INCLUSIVE gives the color to text later inserted at end but not to text
        // inserted at start. color is a color resource ID, not an ARGB value.
        SpannableString style = new SpannableString(content);
        style.setSpan(new ForegroundColorSpan(App.getAppContext().getResources().
                        getColor(color)),
                start, end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * 将时长(秒)转换成为m:ss格式的字串
     * @param timeLength
     * @return
     */
    public static String formatDuration(int timeLength){
        // Zero or negative lengths give an empty string. Minutes are not capped at an hour: 65
        // gives "1:05" and 3725 gives "62:05".
        StringBuilder length = new StringBuilder();
        if (timeLength>0){
            int seconds = timeLength%60;
            String secondText = String.valueOf(seconds);
            if (seconds<10){
                secondText = "0"+seconds;
            }
            length.append(timeLength/60).append(":").append(secondText);
        }
        return length.toString();
    }

    public static double roundTo2Decimals(double price){
        // new BigDecimal(double) keeps the exact binary value, so 2.675, which is stored just
        // below 2.675, gives 2.67, while 1.125, which is exact, gives 1.13.
        BigDecimal bg = new BigDecimal(price);
        return bg.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double roundToInteger(double price){
        // HALF_UP rounds halves away from zero, so 2.5 gives 3.0 and -2.5 gives -3.0; the result
        // stays a double.
        BigDecimal bg = new BigDecimal(price);
        return bg.setScale(0,BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 格式化价钱，带人民币符号
     * @param price
     * @return
     */
    public static String formatPrice(double price){
        // %.2f rounds to two places using the default locale, which decides the decimal separator;
        // in a locale using a dot, 12.5 gives "￥12.50".
        return "￥"+String.format("%.2f",price);
    }

    /**
     * 打开添加联系人页面
     * @param activity
     * @param phoneNum
     */
    public static void openContactInsert(Activity activity,String phoneNum){
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE,phoneNum);
        // The caller's onActivityResult sees request code 10 for this screen.
        activity.startActivityForResult(intent, 10);
    }

    /**
     * 拨打电话
     * @param activity
     * @param phoneNum
     */
    public static void dialPhone(Activity activity,String phoneNum){
        // ACTION_DIAL only fills in the dialer; the user places the call, so no call permission is
        // needed.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneNum));
        activity.startActivity(dialIntent);
    }

    /**
     * 读取raw目录下的address资源文件
     * @param context
     * @return
     */
    public static StringBuffer readAddressRaw(Context context) {
        // Lines are joined without line breaks, the form parseAddressData reads. After a read
        // error, whatever was read so far is returned, and the streams are still closed.
        InputStream inputStream = context.getResources().openRawResource(R.raw.address);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            reader.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     *
     * @param context
     * @param provinceName 选中的省份的标题
     * @param cityName 选中的城市的标题
     * @param areaName 选中的区县
     * @return
     * @throws XmlPullParserException
     */
    public static Map<String,Object> parseAddressData(Context context,String provinceName,String cityName,String areaName) throws XmlPullParserException
    {
        // Expects root > province > city > area elements, each with the name as attribute 0 and
        // the index as attribute 1. A selected position stays 0 when its name is empty or not
        // found within the selected parents.
        List<Area> areas = null;

        Area province = null;
        Area city = null;
        List<Area> cities = null;
        Area county = null;
        List<Area> counties = null;
        // Each position stays 0 unless a matching end tag updates it.
        int selProvince = 0;
        int selCity = 0;
        int selCounty = 0;
        try
        {
            StringBuffer sb = readAddressRaw(context);
            // The joined text is encoded to UTF-8 bytes, and the parser is told that same encoding
            // below.
            ByteArrayInputStream bais = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(bais, "utf-8");

            // 获取事件类型
            int eventType = parser.getEventType();
            // 当没有到xml尾部时执行循环
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // 获取结点名字
                String nodeName = parser.getName();

                // Pull parsing advances one event per next() call. Start tags create nodes and
                // fresh child lists, and end tags attach each finished node to its parent's list.
                // Events other than start and end tags, such as text, fall through the switch.
                switch (eventType)
                {
                    case XmlPullParser.START_TAG: // 节点开始
                        if ("root".equals(nodeName))
                        {
                            areas = new ArrayList<Area>();
                        }
                        else if ("province".equals(nodeName))
                        {
                            String provinceTitle = parser.getAttributeValue(0);
                            province = new Area();
                            province.setName(provinceTitle);
                            province.setIndex(parser.getAttributeValue(1));
                            // A new city list is created for each province and attached to it only
                            // at the province's end tag.
                            cities = new ArrayList<Area>();
                        }
                        else if ("city".equals(nodeName))
                        {
                            String cityTitle = parser.getAttributeValue(0);
                            city = new Area();
                            city.setName(cityTitle);
                            city.setIndex(parser.getAttributeValue(1));
                            // A new county list is created for each city and attached to it at the
                            // city's end tag.
                            counties = new ArrayList<Area>();
                        }
                        else if ("area".equals(nodeName))
                        {
                            String countyName = parser.getAttributeValue(0);
                            county = new Area();
                            county.setName(countyName);
                            county.setIndex(parser.getAttributeValue(1));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The root end tag needs no work, since areas already holds every province
                        // by then.
                        if (!"root".equals(nodeName))
                        {
                            if ("province".equals(nodeName)) // 节点结束
                            {
                                province.setChild(cities);
                                areas.add(province);
                                //查询省份位置是否存在要选择的
                                if (!TextUtils.isEmpty(provinceName)){
                                    if (province.getName().equals(provinceName)){
                                        // The size is read after the add, so the first province is
                                        // 0 and the second is 1; if names repeat, the last match
                                        // wins.
                                        selProvince = areas.size()-1;
                                    }
                                }
                            }
                            else if ("city".equals(nodeName))
                            {
                                city.setChild(counties);
                                cities.add(city);
                                //查询市级位置是否存在要选择的
                                if (!TextUtils.isEmpty(cityName)){
                                    // For example, if the selected province holds the cities A, B
                                    // and C and cityName is B, selCity is 1 whatever that
                                    // province's own position is.
                                    if (city.getName().equals(cityName) && province.getName().equals(provinceName)){
                                        // The city position is an index inside the selected
                                        // province.
                                        selCity = cities.size()-1;
                                    }
                                }
                            }
                            else if ("area".equals(nodeName))
                            {
                                // Counties need no end-tag attachment of their own; the list is
                                // attached when their city ends.
                                counties.add(county);
                                //查询区县位置是否存在要选择的
                                if (!TextUtils.isEmpty(areaName)){
                                    if (county.getName().equals(areaName) && city.getName().equals(cityName)
                                            && province.getName().equals(provinceName)){
                                        // Like the city, the county position is counted within the
                                        // selected city of the selected province.
                                        selCounty = counties.size()-1;
                                        // Debug log of the county position just matched.
                                        Timber.d("-------------- %d",selCounty);
                                    }
                                }
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }

        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The map is returned even after a read or parse error, in which case data may be null or
        // partial and the positions hold what was found so far. Keys: "data" maps to a List<Area>,
        // and "selProvince", "selCity" and "selCounty" map to Integer positions.
        Map<String,Object> addresses = new HashMap<String,Object>();
        addresses.put("data",areas);
        addresses.put("selProvince",selProvince);
        addresses.put("selCity",selCity);
        addresses.put("selCounty",selCounty);
        return addresses;
    }

}
