/*
 * Holds the details of one VPN server entry, including credentials, certificate, icon URL and a
 * signal level, and passes it between Android components through the Parcelable protocol.
 * writeToParcel and the Parcel constructor must handle the fields in one fixed order, and copy
 * builds a separate instance with the same field values.
 */
package com.evvitor.vpn.connection.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetor.test.R;

public class VpnInfo implements Parcelable{

    /**
     * Signal levels double as indexes into SIGNAL_ICONS, so SIGNAL_LOW (3) selects the fourth
     * icon. A new level needs a matching icon at the same position.
     */
    public static final int SIGNAL_EXCELLENT = 0;
    public static final int SIGNAL_HIGH = 1;
    public static final int SIGNAL_MEDIUM = 2;
    public static final int SIGNAL_LOW = 3;
    public static final int SIGNAL_FULL = 4;

    public static final String CONNECT_TYPE_GENERAL = "GENERAL";
    public static final String CONNECT_TYPE_VIP = "VIP";

    /**
     * Icon resources ordered to match the SIGNAL_ constants 0 through 4.
     */
    public static final int SIGNAL_ICONS[] = {
            R.mipmap.ic_signal_excellent,
            R.mipmap.ic_signal_high,
            R.mipmap.ic_signal_midium,
            R.mipmap.ic_signal_low,
            R.mipmap.icon_full
            };

    private int id;
    private String platform;
    private String country;
    private String address;
    private String securityKey;
    private String userName;
    private String passWord;
    private String connectType;
    private String certificate;
    private String iconUrl;
    /**
     * New instances start at SIGNAL_HIGH until setSignal runs.
     */
    private int signal = SIGNAL_HIGH;

    private boolean status;

    private String type;

    public String getAddress() {
        return address;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getConnectType() {
        return connectType;
    }

    public String getCountry() {
        return country;
    }

    public String getIconUrl(){
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public int getSignal() {
        return signal;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isStatus() {
        return status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public VpnInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not the declaration
     * order. A mismatch would put values into the wrong fields or misread the rest of the parcel.
     */
    protected VpnInfo(Parcel in) {
        id = in.readInt();
        platform = in.readString();
        country = in.readString();
        address = in.readString();
        userName = in.readString();
        passWord = in.readString();
        securityKey = in.readString();
        // The status flag travels as one byte, 1 for true and 0 for false.
        status = in.readByte() != 0;
        type = in.readString();
        certificate = in.readString();
        iconUrl = in.readString();
        signal = in.readInt();
        connectType = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(platform);
        dest.writeString(country);
        dest.writeString(address);
        dest.writeString(userName);
        dest.writeString(passWord);
        dest.writeString(securityKey);
        dest.writeByte((byte) (status?1:0));
        dest.writeString(type);
        dest.writeString(certificate);
        dest.writeString(iconUrl);
        dest.writeInt(signal);
        dest.writeString(connectType);
    }

    /**
     * Android uses this static field to rebuild instances from a Parcel and to allocate arrays of
     * them.
     */
    public static final Creator<VpnInfo> CREATOR = new Creator<VpnInfo>() {
        @Override
        public VpnInfo createFromParcel(Parcel in) {
            return new VpnInfo(in);
        }

        @Override
        public VpnInfo[] newArray(int size) {
            return new VpnInfo[size];
        }
    };

    /**
     * Assigns every field one by one. The strings are shared, but strings are immutable, so a
     * setter called on either instance later does not change the other.
     */
    public VpnInfo copy(){
        VpnInfo result = new VpnInfo();
        result.id = this.id ;
        result.platform = this.platform ;
        result.country = this.country;
        result.address = this.address;
        result.userName = this.userName ;
        result.passWord = this.passWord ;
        result.securityKey = this.securityKey ;
        result.status = this.status ;
        result.type = this.type ;
        result.certificate = this.certificate ;
        result.iconUrl = this.iconUrl ;
        result.signal = this.signal ;
        result.connectType = this.connectType;
        return result;
    }

}
