/*
 * Holds the signed-in account's profile, with Gson mapping JSON keys onto the fields, and keeps
 * one process-wide cached instance in a static field. save() writes the object as JSON under the
 * "_user" preferences key and makes it the cached instance. getUser() reloads from that key
 * whenever nothing is cached or the cached uid is 0. logout() clears preferences and resets token
 * and uid on the instance it is called on, while isLogin() needs both a non-empty "TOKEN"
 * preference and a positive uid. Several flags arrive as strings and are turned into booleans by
 * parsing.
 */
package com.draleria.model;

import timber.log.Timber;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.draleria.App;
import com.draleria.R;
import com.draleria.util.PrefsUtil;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * Shared by save() and getUser(); a cached object whose uid is 0 counts as absent and is
     * replaced from preferences on the next getUser().
     */
    private static User s_user = null;
    //============ 用户信息部分 ===================
    @SerializedName("uid")
    private long uid = 0;
    @SerializedName("face")
    private String face;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("lv")
    private String lv;
    @SerializedName("sex")
    private int sex = 1;//性别
    @SerializedName("directions")
    private String directions;
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;
    @SerializedName("district")
    private String district;
    @SerializedName("last_edit_dateline")
    private String last_edit_dateline;
    @SerializedName("state")
    private String state;
    @SerializedName("token")
    private String token;
    @SerializedName("role")
    private int role;
    @SerializedName("ismobile")
    private String ismobile;
    @SerializedName("isweixin")
    private String isweixin;
    @SerializedName("ismember")
    private String ismember;
    @SerializedName("butler_name")
    private String butler_name;
    @SerializedName("butler_mobile")
    private String butler_mobile;
    @SerializedName("isbus")
    private int isbus;
    private String openid;
    private String wechatName;

    /**
     * commit() writes synchronously, so the JSON is stored before s_user points here; later
     * getUser() calls return this same object without reparsing while its uid is non-zero.
     */
    public void save() {
        SharedPreferences.Editor sp = PrefsUtil.getPrefs().edit();
        sp.putString("_user", new Gson().toJson(this));
        sp.commit();
        s_user = this;
    }

    /**
     * 获取单例
     *
     * @return 返回User单例
     */
    public static User getUser() {
        // A reload happens when nothing is cached or the cached user has uid 0, for example after
        // logout() was called on the cached instance.
        if (s_user == null || (s_user != null && s_user.uid == 0)) {
            // With nothing stored, the default "{}" parses to a User with uid 0 and sex 1, so
            // every getUser() call rereads preferences until a user with a non-zero uid is saved.
            User user = new Gson().fromJson(PrefsUtil.getPrefs().getString("_user", "{}"), User.class);
            // Log only the uid so the token does not end up in the log
            Timber.d("info -> %s", user.getUid());
            // A null result from Gson falls back to a fresh User with default field values.
            if (user == null) {
                s_user = new User();
            } else {
                s_user = user;
            }
        }
        return s_user;
    }

    /**
     * After PrefsUtil.clearPrefs(), token and uid are blanked on this object; if it is the cached
     * instance, uid 0 makes the next getUser() reload from preferences.
     */
    public void logout() {
        PrefsUtil.clearPrefs();
        this.token = "";
        this.uid = 0;
    }

    /**
     * The token is read from the separate "TOKEN" preference, not from this object's token field;
     * a saved user with uid 42 but no stored TOKEN reads as logged out.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(PrefsUtil.getString("TOKEN", "")) && uid > 0;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getWechatName() {
        return wechatName;
    }

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLast_edit_dateline() {
        return last_edit_dateline;
    }

    public void setLast_edit_dateline(String last_edit_dateline) {
        this.last_edit_dateline = last_edit_dateline;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getIsmobile() {
        return ismobile;
    }

    public void setIsmobile(String ismobile) {
        this.ismobile = ismobile;
    }

    public String getIsweixin() {
        return isweixin;
    }

    public void setIsweixin(String isweixin) {
        this.isweixin = isweixin;
    }

    public String getIsmember() {
        return ismember;
    }

    public void setIsmember(String ismember) {
        this.ismember = ismember;
    }

    public String getButler_name() {
        return butler_name;
    }

    public void setButler_name(String butler_name) {
        this.butler_name = butler_name;
    }

    public String getButler_mobile() {
        return butler_mobile;
    }

    public void setButler_mobile(String butler_mobile) {
        this.butler_mobile = butler_mobile;
    }

    public int getIsbus() {
        return isbus;
    }

    public void setIsbus(int isbus) {
        this.isbus = isbus;
    }

    /**
     * Only a string that parses to 1 gives true; "0", null or text such as " 1" or "yes" make
     * parseInt return another value or throw, and the catch turns that into false.
     */
    public boolean isBindMobile() {
        try {
            if (Integer.parseInt(ismobile) == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same parse rule as isBindMobile(), applied to isweixin.
     */
    public boolean isBindWechat() {
        try {
            if (Integer.parseInt(isweixin) == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same parse rule as isBindMobile(), applied to ismember.
     */
    public boolean isMember() {
        try {
            if (Integer.parseInt(ismember) == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Labels come from the app's string resources through the application context, so they follow
     * the device language.
     */
    public String getDisplaySex() {
        return sex == 1 ? App.getAppContext().getString(R.string.male) : App.getAppContext().getString(R.string.female);
    }

    /**
     * The output includes the token and most profile fields but leaves out isbus, butler_name and
     * butler_mobile.
     */
    @Override
    public String toString() {
        return "User{" +
                "token='" + token + '\'' +
                ", role=" + role +
                ", uid=" + uid +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", lv='" + lv + '\'' +
                ", sex=" + sex +
                ", directions='" + directions + '\'' +
                ", face='" + face + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", last_edit_dateline='" + last_edit_dateline + '\'' +
                ", state='" + state + '\'' +
                ", openid='" + openid + '\'' +
                ", wechatName='" + wechatName + '\'' +
                ", ismobile='" + ismobile + '\'' +
                ", isweixin='" + isweixin + '\'' +
                ", ismember='" + ismember + '\'' +
                '}';
    }
}
