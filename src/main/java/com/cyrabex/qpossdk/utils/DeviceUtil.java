/*
 * Classifies QPOS readers from identifier strings. The model version is read from fixed character
 * positions: characters 4–5 of a device name, or characters 8–11 of a terminal id. The other
 * helpers count, match or filter devices using those positions.
 */
package com.cyrabex.qpossdk.utils;

public class DeviceUtil {

    /**
     * True only for version "03"; a name shorter than 10 characters gives a null version and so
     * false.
     */
    public static boolean ifQPOS3(String device) {
        String version = getQPOSVersionByDevicename(device);
        if ("03".equals(version) || "03" == version) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only "01" and "02" give false; any other value, including null from a short name, counts as
     * a 3/4/5 model.
     */
    public static boolean ifQPOS345(String device) {
        String version = getQPOSVersionByDevicename(device);
        if ("03".equals(version)||"04".equals(version)
                ||"05".equals(version) ) {
            return true;
        } else if("01".equals(version)|| "02".equals(version)){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns four characters, e.g. "0003", which is the form qpos3count compares against.
     */
    public static String getQPOSVersionByTerminalId(String id){

        if(id != null && id.length() >= 20) {
            return id.substring(8, 12);
        }
        return null;
    }

    public static String getQPOSVersionByDevicename(String device){
        if(device != null && device.length() >= 10) {
            return device.substring(4, 6);
        }
        return null;
    }

    //传进来用户的devices
    public static boolean ifDeviceBelongToUser(String target_device,String [] devices){
       if(devices == null) return false;

        if(devices != null){
            // A device matches when its last six characters equal characters 14–19 of an entry,
            // and its character 5 equals the entry's character 11.
            String targeDeviceName = target_device.substring(target_device.length()-6);

            for(int i = 0 ;i< devices.length;i++){
                if(targeDeviceName.equals(devices[i].substring(14,20))
                        && target_device.substring(5,6).equals(devices[i].substring(11,12))){
                    return true;
                }
            }
        }
        return false;
    }

    public static int qpos3count(String[] devices) {

        if (devices == null) {
            return 0;
        }

        int count = 0 ;

        for(int i = 0 ;i< devices.length;i++){

            String version=getQPOSVersionByTerminalId( devices[i]);
                Logger.w("---------version:"+version);
            if( "0003".equals(version)){
                count++;
            }
        }
        Logger.w("---------qpos3count:"+count);
        return count;
    }

    public static boolean isValidDevice(String bluetoothMAC) {

        boolean isValid = false;

		// Accepts only MACs starting with one of two uppercase prefixes; startsWith is
		// case-sensitive.
		if(  bluetoothMAC.startsWith("00:15:83:") || bluetoothMAC.startsWith("00:13:8A:")){
            isValid = true;
        }
		return isValid;
	}
}
