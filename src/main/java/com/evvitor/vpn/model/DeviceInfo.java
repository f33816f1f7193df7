/*
 * Holds one device record that can be sent between Android components as a Parcel: identifiers,
 * locale, hardware, app version, three timestamps, user type, product id and a block list kept as
 * raw text. The Parcel constructor and writeToParcel must handle the fields in the same order,
 * with blockIps last, or every later value is read into the wrong field. getBlockIpList turns the
 * raw blockIps text into ip and prefix pairs each time it is called. forDateTimeAvailable is a
 * static helper, not tied to any record, that turns a millisecond duration into a localized string
 * from app resources.
 */
package com.evvitor.vpn.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralnetor.test.R;
import com.evvitor.vpn.VPNApplication;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements Parcelable {
    private int id;
    private String aid;
    private String mac;
    private String gaid;
    private String imei;
    private String country;
    private String language;
    private String brand;
    private String model;
    private String apiLevel;
    private String platform;
    private String systemVersion;
    private String versionName;
    private String versionCode;
    private long lastActiveTime;
    private long registerTime;
    private long lastInternetTime;
    private String userType;
    private String effectiveProductId;

    /**
     * Reads each value in exactly the order writeToParcel writes it. Adding, removing or
     * reordering a field on only one side shifts every value after it. blockIps is declared lower
     * in the class but is still read last, to match its position in writeToParcel.
     */
    protected DeviceInfo(Parcel in) {
        id = in.readInt();
        aid = in.readString();
        mac = in.readString();
        gaid = in.readString();
        imei = in.readString();
        country = in.readString();
        language = in.readString();
        brand = in.readString();
        model = in.readString();
        apiLevel = in.readString();
        platform = in.readString();
        systemVersion = in.readString();
        versionName = in.readString();
        versionCode = in.readString();
        lastActiveTime = in.readLong();
        registerTime = in.readLong();
        lastInternetTime = in.readLong();
        userType = in.readString();
        effectiveProductId = in.readString();
        blockIps = in.readString();
    }
    /**
     * Leaves every field at its default: strings null, id and times zero.
     */
    public DeviceInfo(){

    }

    /**
     * Lets the Parcelable framework rebuild instances; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * Gets the context through VPNApplication, so the application context must already be
     * available. A zero or negative duration returns the minutes-and-seconds form filled with 0
     * and 0.
     */
    public static String forDateTimeAvailable(long durationMillis){
        Context context = VPNApplication.getAppContext();
        if(durationMillis <= 0){
            return context.getString(R.string.hour_minute_second, 0, 0);
        }
        // Integer division drops any sub-second remainder. Example: 93,784,000 ms gives 93,784 s,
        // which is 1 day (86,400 s), then 2 hours from the remaining 7,384 s, then 3 minutes from
        // 184 s, leaving 4 seconds.
        long allSeconds = durationMillis / 1000;
        int day = (int)(allSeconds / (60 * 60 * 24));
        int hour = (int)( (allSeconds - day * (60 * 60 * 24)) / (60 * 60) );
        int minute = (int)( (allSeconds - day * (60 * 60 * 24) - hour * (60 * 60)) / 60 );
        int second = (int)(allSeconds - day * (60 * 60 * 24) - hour * (60 * 60) - minute * 60);

        // Picks the coarsest form that fits: 10 or more days shows days only, 1 to 9 days shows
        // days and hours, under a day with at least one hour shows hours and minutes, and anything
        // shorter shows minutes and seconds. The example above takes the days-and-hours branch
        // with 1 and 2.
        if(day >= 10){
            return context.getString(R.string.days10, day);
        }else if(day > 0){
            return context.getString(R.string.dayhour, day, hour);
        }else if(hour > 0){
            return  context.getString(R.string.hour_minute, hour, minute);
        }else{
            return  context.getString(R.string.hour_minute_second, minute, second);
        }
    }

    /**
     * Returns 0 because the parcel holds only strings, ints and longs.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAid() {
        return aid;
    }

    public String getApiLevel() {
        return apiLevel;
    }

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public String getEffectiveProductId() {
        return effectiveProductId;
    }

    public String getGaid() {
        return gaid;
    }

    public int getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getLanguage() {
        return language;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public long getLastInternetTime() {
        return lastInternetTime;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getUserType() {
        return userType;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }


    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setApiLevel(String apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEffectiveProductId(String effectiveProductId) {
        this.effectiveProductId = effectiveProductId;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setLastInternetTime(long lastInternetTime) {
        this.lastInternetTime = lastInternetTime;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(aid);
        dest.writeString(mac);
        dest.writeString(gaid);
        dest.writeString(imei);
        dest.writeString(country);
        dest.writeString(language);
        dest.writeString(brand);
        dest.writeString(model);
        dest.writeString(apiLevel);
        dest.writeString(platform);
        dest.writeString(systemVersion);
        dest.writeString(versionName);
        dest.writeString(versionCode);
        dest.writeLong(lastActiveTime);
        dest.writeLong(registerTime);
        dest.writeLong(lastInternetTime);
        dest.writeString(userType);
        dest.writeString(effectiveProductId);
        dest.writeString(blockIps);
    }

    /**
     * Raw comma-separated entries of the form address/prefix, stored exactly as set and parsed
     * only by getBlockIpList.
     */
    private String blockIps;

    public void setBlockIps(String blockIps) {
        this.blockIps = blockIps;
    }

    public String getBlockIps() {
        return blockIps;
    }

    /**
     * Builds a new list on each call, so changes to the result do not change blockIps. Null or
     * empty text gives an empty list. Any entry that does not split into exactly two parts around
     * "/" is skipped without error: for "a/24,b,c/1/2" only (a, 24) is kept.
     */
    public List<BlockIp> getBlockIpList() {
        if (TextUtils.isEmpty(blockIps)) {
            return new ArrayList<>();
        }

        // String.split drops trailing empty strings, so a trailing comma adds no entry. Spaces
        // after a comma are kept as part of the next address.
        String[] arr = blockIps.split(",");
        if (arr == null || arr.length == 0) {
            return new ArrayList<>();
        }
        List<BlockIp> result = new ArrayList<>();
        for (String curIp : arr) {
            String[] ipArr = curIp.split("/");
            if (ipArr == null || ipArr.length != 2) {
                continue;
            }
            // Both parts are stored as plain text, without any check that they form a valid
            // address or prefix.
            result.add(new BlockIp(ipArr[0], ipArr[1]));
        }
        return result;
    }

    /**
     * One parsed block entry: the address text and the prefix text as they appeared in blockIps,
     * held in public mutable fields.
     */
    public static class BlockIp {
        public String ip;
        public String prefix;

        public BlockIp(String ip, String prefix) {
            this.ip = ip;
            this.prefix = prefix;
        }
    }

}
