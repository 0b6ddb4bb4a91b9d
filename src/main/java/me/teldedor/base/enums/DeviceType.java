/*
 * Device categories, with NULL as the fallback for out-of-range ordinals and for unknown or null
 * names.
 */
package me.teldedor.base.enums;

public enum DeviceType {
    NULL,
    IPHONE,
    IPAD,
    IPOD,
    APAD,
    APHONE,
    ATV,
    ITV,
    AGAME,
    IGAME,
    CHEATER,
    ;

    /**
     * Device.decode relies on this to read stored ordinals.
     */
    public static DeviceType valueOf(int ordinal) {
        if(ordinal<0||ordinal>=DeviceType.values().length) return NULL;
        return DeviceType.values()[ordinal];
    }

    public static DeviceType from(String name){
        try {
            return DeviceType.valueOf(name);
        }catch (Exception e){
            return NULL;
        }
    }

}
