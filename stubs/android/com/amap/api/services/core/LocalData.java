// Part of the stand-in for the AMap search SDK (not served by any registry): the small POI and
// area table that PoiSearch and GeocodeSearch search for real, instead of the AMap web service.
// Places and names are made up around real city centres.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LocalData {

    /** An area (city or district) the geocoder knows: name, adcode, centre. */
    public static final class Area {
        public final String name;
        public final String cityName;
        public final String adCode;
        public final LatLonPoint centre;

        Area(String name, String cityName, String adCode, double lat, double lng) {
            this.name = name;
            this.cityName = cityName;
            this.adCode = adCode;
            this.centre = new LatLonPoint(lat, lng);
        }
    }

    public static final List<Area> AREAS = Arrays.asList(
            new Area("北京市", "北京市", "110000", 39.9042, 116.4074),
            new Area("朝阳区", "北京市", "110105", 39.9215, 116.4431),
            new Area("上海市", "上海市", "310000", 31.2304, 121.4737),
            new Area("黄浦区", "上海市", "310101", 31.2317, 121.4846),
            new Area("广州市", "广州市", "440100", 23.1291, 113.2644),
            new Area("深圳市", "深圳市", "440300", 22.5431, 114.0579),
            new Area("杭州市", "杭州市", "330100", 30.2741, 120.1551),
            new Area("成都市", "成都市", "510100", 30.5728, 104.0668),
            new Area("重庆市", "重庆市", "500000", 29.5630, 106.5516),
            new Area("南京市", "南京市", "320100", 32.0603, 118.7969),
            new Area("武汉市", "武汉市", "420100", 30.5928, 114.3055),
            new Area("西安市", "西安市", "610100", 34.3416, 108.9398),
            new Area("天津市", "天津市", "120000", 39.3434, 117.3616),
            new Area("厦门市", "厦门市", "350200", 24.4798, 118.0894));

    public static final List<PoiItem> POIS = new ArrayList<>();

    static {
        // 北京市朝阳区, around the location stand-in's default fix (39.9890, 116.4810)
        poi("花园路创业大厦", "写字楼", 39.9890, 116.4810, "北京市", "朝阳区", "110105", "花园路8号");
        poi("望湖科技园写字楼", "写字楼", 39.9912, 116.4835, "北京市", "朝阳区", "110105", "望湖路15号");
        poi("阳光花园小区", "小区", 39.9871, 116.4792, "北京市", "朝阳区", "110105", "花园路12号院");
        poi("绿荫家园小区", "小区", 39.9925, 116.4776, "北京市", "朝阳区", "110105", "湖光北街3号");
        poi("花园路第一小学", "学校", 39.9868, 116.4840, "北京市", "朝阳区", "110105", "花园路20号");
        poi("湖光中学", "学校", 39.9903, 116.4769, "北京市", "朝阳区", "110105", "湖光北街9号");
        poi("花园路便民超市", "购物", 39.9884, 116.4822, "北京市", "朝阳区", "110105", "花园路10号");
        poi("东郊阳光花园小区", "小区", 39.9301, 116.5102, "北京市", "朝阳区", "110105", "东郊路2号");
        // 上海市黄浦区, near the city centre
        poi("广场金融大厦", "写字楼", 31.2310, 121.4745, "上海市", "黄浦区", "310101", "西藏中路100号");
        poi("阳光花园小区", "小区", 31.2296, 121.4730, "上海市", "黄浦区", "310101", "福州路66弄");
        poi("黄浦实验学校", "学校", 31.2321, 121.4758, "上海市", "黄浦区", "310101", "汉口路18号");
        // 广州市
        poi("珠江中心写字楼", "写字楼", 23.1295, 113.2650, "广州市", "越秀区", "440104", "中山路1号");
        poi("越秀花园小区", "小区", 23.1287, 113.2637, "广州市", "越秀区", "440104", "中山路5号");
    }

    private static void poi(String title, String type, double lat, double lng, String city,
                            String adName, String adCode, String snippet) {
        POIS.add(new PoiItem(title, type, new LatLonPoint(lat, lng), city, adName, adCode, snippet));
    }

    /**
     * True when the POI lies in the given city, which may be empty (anywhere), an adcode or a city
     * name with or without "市".
     */
    public static boolean inCity(PoiItem poi, String city) {
        return inCity(poi.getCityName(), poi.getAdCode(), city);
    }

    /** The same test for a place of the given city name and adcode. */
    public static boolean inCity(String cityName, String adCode, String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        city = city.trim();
        if (city.matches("\\d{6}")) {
            // a province-level code (municipalities: 110000, 310000 ...) covers the province,
            // a city or district code the city
            int prefix = city.endsWith("0000") ? 2 : 4;
            return adCode.substring(0, prefix).equals(city.substring(0, prefix));
        }
        return cityName.replace("市", "").equals(city.replace("市", ""));
    }

    private LocalData() {
    }
}
