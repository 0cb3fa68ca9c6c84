package com.garrarix.bclm;

/**
 * Java binding of the native license client library, the one that BclmGetShLib checks for as
 * "BclmImpl (BCLM 2.*)". The library is loaded when the class is first used. Calls return 0 on
 * success; BclmError2String gives the text of any other code. The StringRef and LongRef arguments
 * carry the values that a call hands back.
 */
public class BclmAppl
{
    static
    {
        String sLib = "BclmImpl";
        // same name as BclmGetShLib's check: "64" is appended on a 64-bit JVM
        if ("64".equals(System.getProperty("sun.arch.data.model")))
            sLib += "64";
        BclmGetShLib.getShLib("com_garrarix_bclm", sLib);
    }

    /**
     * Switches the trace of each call on or off.
     */
    public native void setDebug(boolean on);

    /**
     * Initialises the library for an application. On a nonzero return text holds the error text.
     */
    public native int BclmInit(String appName, StringRef text);

    /**
     * Requests a license for productId. On success licenseId, confirmTime, userType and daysLeft
     * are filled.
     */
    public native int BclmRequestLicense(long productId,
                                         String userName,
                                         String desktopName,
                                         StringRef licenseId,
                                         LongRef confirmTime,
                                         LongRef userType,
                                         LongRef daysLeft);

    /**
     * Confirms a license that is held. On success daysLeft is filled.
     */
    public native int BclmConfirmLicense(String licenseId, LongRef daysLeft);

    /**
     * Releases a license that is held.
     */
    public native int BclmReleaseLicense(String licenseId);

    /**
     * Sets the server id kept under index.
     */
    public native int BclmSetServerId(int index, long serverId);

    /**
     * Puts the server id kept under index into serverId.
     */
    public native int BclmGetServerId(int index, LongRef serverId);

    /**
     * @return the text of a return code
     */
    public native String BclmError2String(int code);

} // end of class BclmAppl
