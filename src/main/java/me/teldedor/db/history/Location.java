/*
 * Holds one location record: an IP address plus a latitude and longitude kept as BigDecimal, where
 * zero stands for an unknown or rejected coordinate. The constructors pass coordinates through
 * setLatLng, so a pair is either stored whole or both set to zero. encode writes the IP as a long
 * followed by the two coordinates at SCALE decimal places, and decode reads them back in the same
 * order, rebuilding the text IP from the long. cityId and provinceId are not part of this binary
 * form.
 */
package me.teldedor.db.history;

import com.bridenia.rpc.dependency.DecimalCodec;
import com.bridenia.rpc.dependency.Decoder;
import com.bridenia.rpc.dependency.Encoder;
import com.bridenia.rpc.dependency.Input;
import com.bridenia.rpc.dependency.LongCodec;
import com.bridenia.rpc.dependency.Output;

import java.io.Serializable;
import java.math.BigDecimal;

import me.teldedor.db.Flattening;
import me.teldedor.utils.IpUtils;
import me.teldedor.utils.LatLngUtils;

public class Location implements Encoder<Location>, Decoder<Location>, Serializable, Flattening {
    /**
     * Column headers for flatten; positions must stay aligned with the array flatten returns.
     */
    public static final String[] LABELS = new String[]{"Ip", "Lat", "Lng", "Country", "City", "Province"};
    String ip;
    /**
     * Filled only by decode; being transient it is skipped by Java serialization, and encode
     * derives the number from ip instead of reading this field.
     */
    transient long longIp;
    BigDecimal lat = BigDecimal.ZERO;
    BigDecimal lng = BigDecimal.ZERO;
    int cityId, provinceId;

    public Location() {
    }

    @Override
    public String[] flatten() {
        // The last three columns are the first three entries of the array IpUtils.parse returns
        // for this IP.
        String[] regions = IpUtils.parse(ip);
        return new String[]{ip, lat.toString(), lng.toString(), regions[0], regions[1], regions[2]};
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public Location(String ip, Double lat, Double lng) {
        this.ip = ip;
        setLatLng(lat, lng);
    }

    private void setLatLng(Double lat, Double lng) {
        // Both values must be present and pass LatLngUtils.isValid, which takes longitude first,
        // or both fall back to zero; a valid lat with a null lng is stored as 0,0.
        if (lat != null && lng != null && LatLngUtils.isValid(lng, lat)) {
            this.lat = BigDecimal.valueOf(lat);
            this.lng = BigDecimal.valueOf(lng);
        } else {
            this.lat = BigDecimal.ZERO;
            this.lng = BigDecimal.ZERO;
        }
    }

    public Location(String ip, String lat, String lng) {
        this.ip = ip;
        // The lat sentinels null, "-1" and "null" in any letter case zero both coordinates without
        // looking at lng; any other text is parsed as a double, so non-numeric input throws
        // NumberFormatException.
        if (lat == null || "-1".equals(lat) || "null".equalsIgnoreCase(lat)) {
            this.lat = BigDecimal.ZERO;
            this.lng = BigDecimal.ZERO;
        } else {
            double alat = Double.parseDouble(lat);
            double alng = Double.parseDouble(lng);
            setLatLng(alat, alng);
        }
    }

    public String getIp() {
        return ip;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public BigDecimal getLng() {
        return lng;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLat(BigDecimal lat) {
        this.lat = lat;
    }

    public void setLng(BigDecimal lng) {
        this.lng = lng;
    }

    public int getCityId() {
        return cityId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public long getLongIp() {
        return longIp;
    }

    @Override
    public Location decode(Input in) {
        // Fields are read in the order encode writes them: IP as a long, then lat, then lng, both
        // at the same SCALE.
        longIp = LongCodec.decode(in);
        ip = IpUtils.toIP(longIp);
        lat = DecimalCodec.decodeBytes(in, SCALE);
        lng = DecimalCodec.decodeBytes(in, SCALE);
        return this;
    }

    /**
     * Decimal places used for both coordinates in encode and decode; changing it changes the byte
     * layout of stored records.
     */
    private static final int SCALE = 6;

    @Override
    public void encode(Output out) {
        LongCodec.encode(IpUtils.toLong(ip), out);
        DecimalCodec.encodeBytes(lat, SCALE, out);
        DecimalCodec.encodeBytes(lng, SCALE, out);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Position{");
        sb.append("ip=").append(ip);
        sb.append(", lat=").append(lat);
        sb.append(", lng=").append(lng);
        sb.append('}');
        return sb.toString();
    }
}
