/*
 * Holds an event's IP address and coordinates, plus tile coordinates that are set from outside. It
 * converts to a row enriched with IpUtils location names, and to a varint stream. Coordinates are
 * BigDecimal, and zero is used for both when the input is missing or invalid. The stream stores
 * the IP as a number and lat/lng at SCALE; tile values are not written.
 */
package app.session;

import app.stats.Row;

import com.talvora.buffer.ByteArrayReader;
import com.talvora.buffer.ByteArrayWriter;
import com.talvora.buffer.Deserializer;
import com.talvora.buffer.DecimalCodec2;
import com.talvora.buffer.Serializer;
import com.talvora.buffer.VarInts;

import java.io.Serializable;
import java.math.BigDecimal;

import me.teldedor.utils.IpUtils;
import me.teldedor.utils.LatLngUtils;

public class Position implements Row, Deserializer, Serializer, Serializable {


    public static final String[] labels = new String[]{"Ip", "Lat", "Lng", "Country", "City", "Province"};

    @Override
    public String[] toRow() {
        // Looked up again on every call; the first three entries fill the Country, City and
        // Province cells.
        String[] locations = IpUtils.parse(ip); // ToDo: cache
        return new String[]{ip, lat.toString(), lng.toString(), locations[0], locations[1], locations[2]};
    }

    public void setTileX(int tileX) {
        this.tileX = tileX;
    }

    public void setTileY(int tileY) {
        this.tileY = tileY;
    }

    String ip;
    BigDecimal lat = BigDecimal.ZERO;
    BigDecimal lng = BigDecimal.ZERO;

    /**
     * Neither tile value is written or read, so both are lost in a stream round trip.
     */
    int tileX;
    int tileY;
    /**
     * Set only by readFrom, so it is 0 for positions built by the constructors.
     */
    transient long ipNumber;
    private static final int SCALE = 6;


    public Position() {}

    public Position(String ip, Double lat, Double lng) {
        this.ip = ip;
        setCoordinates(lat,lng);
    }


    private void setCoordinates(Double lat, Double lng) {
        // LatLngUtils.isValid takes longitude first. If either value is missing or the pair fails
        // the check, both coordinates become zero.
        if (lat == null || lng == null || !LatLngUtils.isValid(lng, lat)) {
            this.lat = BigDecimal.ZERO;
            this.lng = BigDecimal.ZERO;
        } else {
            // BigDecimal.valueOf goes through the double's shortest text form, so 39.9 stays 39.9
            // rather than its long binary expansion.
            this.lat = BigDecimal.valueOf(lat);
            this.lng = BigDecimal.valueOf(lng);
        }
    }

    public Position(String ip, String latString, String lngString) {
        this.ip = ip;

        // Only latString is checked for the "no location" markers; a null, "-1" or any-case "null"
        // latitude zeroes both values without looking at lngString.
        if (latString == null || "-1".equals(latString) || "null".equalsIgnoreCase(latString))
        {
            this.lat = BigDecimal.ZERO;
            this.lng = BigDecimal.ZERO;
        }
        else
        {
            double latDouble = Double.parseDouble(latString);
            // Reached only with a usable-looking latitude; a null or non-numeric lngString makes
            // parseDouble throw here.
            double lngDouble = Double.parseDouble(lngString);
            setCoordinates(latDouble,lngDouble);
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

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public long getIpNumber() {
        return ipNumber;
    }

    @Override
    public Object read(ByteArrayReader reader) {
        return readFrom(reader);
    }

    public Position readFrom(ByteArrayReader reader) {
        ipNumber = VarInts.readZigZagLong(reader);
        // The text form is rebuilt from the stored number.
        ip = IpUtils.toIP(ipNumber);
        lat = DecimalCodec2.readBigDecimal(reader, SCALE);
        lng = DecimalCodec2.readBigDecimal(reader, SCALE);
        return this;
    }

    public void write(ByteArrayWriter writer) {
        // The IP string is converted to a number on every write.
        VarInts.writeZigZagLong(IpUtils.toLong(ip), writer);
        DecimalCodec2.writeBigDecimal(lat, SCALE, writer);
        DecimalCodec2.writeBigDecimal(lng, SCALE, writer);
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
