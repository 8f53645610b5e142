/*
 * Holds string keys and values and int codes as compile-time constants, plus requiredFeatureSet,
 * which gathers by reflection the values of the String fields marked Required. Marking or
 * unmarking a String field, or changing an annotated value, changes that set with no other edit.
 * The int codes and unmarked strings never enter it.
 */
package com.mivilin.rescuesdk.internal.comm;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Type keys and codes of the protocol. Fields annotated with {@link Required} form the required
 * feature set.
 */
@SuppressWarnings("SpellCheckingInspection")
public final class RescueTypes {

    /**
     * As static final String constants, these values are inlined into the classes that use them at
     * compile time, so changing one takes effect there only after those classes are recompiled.
     */
    public static final String SP_FEATURE_ENABLED = "enabled";
    public static final String SP_FEATURE_DISABLED = "disabled";
    public static final String SP_FEATURE_INPROGRESS = "inprogress";
    public static final String SP_FEATURE_ADMIN_NEEDED = "admin_needed";

    public static final String SP_OS_WINNT = "WinNT";
    public static final String SP_OS_WIN9X = "Win9x";
    public static final String SP_OS_MAC = "MAC";
    public static final String SP_OS_WINMOBILE = "WinMobile";
    public static final String SP_OS_BLACKBERRY = "BlackBerry";
    public static final String SP_OS_ANDROID = "Android";
    public static final String SP_OS_SYMBIAN = "Symbian";
    /**
     * SP_USER_RESTRICTED_ADMIN holds the separate string "RAdmin", not a combination of the two
     * values above it.
     */
    public static final String SP_USER_ADMIN = "Admin";
    public static final String SP_USER_RESTRICTED = "Restricted";
    public static final String SP_USER_RESTRICTED_ADMIN = "RAdmin";
    public static final String SP_MODE_SERVICE = "Service";
    public static final String SP_MODE_STANDALONE = "Standalone";
    /**
     * Several keys share dotted prefixes such as OS., DEVICE., REBOOT., EVT., DEPLOY. and ACTION.,
     * and the dot is part of the string. SP_KEY_OS below is the bare "OS", a different key from
     * "OS.NAME".
     */
    public static final String SP_KEY_OS_NAME = "OS.NAME";
    public static final String SP_KEY_OS_VER = "OS.VER";
    public static final String SP_KEY_OS_BUILDNUMBER = "OS.BUILDNUMBER";
    public static final String SP_KEY_OS_BASEBAND = "OS.BASEBANDNUMBER";
    public static final String SP_KEY_OS_64BIT = "OS64Bit";
    public static final String SP_KEY_USER = "User";
    public static final String SP_KEY_LANGUAGE = "Language";
    /**
     * Four OSVer keys and four AMTVer keys follow as separate strings. The OS group ends in BugFix
     * and the AMT group in HotFix.
     */
    public static final String SP_KEY_OSVER_MAJOR = "OSVerMajor";
    public static final String SP_KEY_OSVER_MINOR = "OSVerMinor";
    public static final String SP_KEY_OSVER_BUILD = "OSVerBuild";
    public static final String SP_KEY_OSVER_BUGFIX = "OSVerBugFix";
    public static final String SP_KEY_AMTVER_MAJOR = "AMTVerMajor";
    public static final String SP_KEY_AMTVER_MINOR = "AMTVerMinor";
    public static final String SP_KEY_AMTVER_BUILD = "AMTVerBuild";
    public static final String SP_KEY_AMTVER_HOTFIX = "AMTVerHotFix";

    public static final String SP_KEY_DEVICE_CONFIG = "DeviceConfig";
    public static final String SP_KEY_MODE = "Mode";
    public static final String SP_KEY_OS = "OS";
    public static final String SP_KEY_APN = "DeviceConfigAPN";
    /**
     * SP_KEY_APN, SP_KEY_WIFI and SP_KEY_BT start with the same "DeviceConfig" text as
     * SP_KEY_DEVICE_CONFIG but are distinct strings, so a prefix test on "DeviceConfig" would
     * match all four.
     */
    public static final String SP_KEY_WIFI = "DeviceConfigWifi";
    public static final String SP_KEY_BT = "DeviceConfigBT";
    public static final String SP_KEY_DEVICE_MANUFACTURER = "DEVICE.MANUFACTURER";
    public static final String SP_KEY_DEVICE_MODEL = "DEVICE.MODEL";
    public static final String SP_KEY_APN_MCC = "APNMCC";
    public static final String SP_KEY_APN_MNC = "APNMNC";
    /**
     * "CC" here is distinct from SP_KEY_DEPLOY_CC below, whose value is "DEPLOY.CC".
     */
    public static final String SP_KEY_CC_INSTALLED = "CC";
    public static final String SP_KEY_MYAGENT_INSTALLED = "MyAgent";

    public static final String SP_KEY_DEVICE_TYPE = "DeviceType";

    public static final String SP_KEY_NOVISUALEFFECTS = "NoVisualEffects";
    public static final String SP_KEY_TWOWAYRC = "TwoWayRC";
    public static final String SP_KEY_MANUALCHAT = "ManualChat";
    public static final String SP_KEY_CUSTOMERSURVEY = "CustomerSurvey";
    public static final String SP_KEY_UAC_ENABLED = "UAC";
    public static final String SP_KEY_UNATTENDED = "Unattended";
    public static final String SP_KEY_TECHCOLLAB = "TechCollab";
    public static final String SP_KEY_INITAL_CHAT_STATE = "InitialChatState";
    public static final String SP_KEY_EMBEDDED_SCRIPT = "EmbeddedScript";

    /**
     * Three separate reboot keys, all under the "REBOOT." prefix; none is marked Required.
     */
    public static final String SP_KEY_REBOOT_HARD = "REBOOT.Hard";
    public static final String SP_KEY_REBOOT_NORMAL = "REBOOT.Normal";
    public static final String SP_KEY_REBOOT_SAFE = "REBOOT.Safe";
    public static final String SP_KEY_AMT = "AMT";
    public static final String SP_KEY_AMT_CONTRACTS = "AMTContracts";
    public static final String SP_KEY_NICK = "Nick";
    public static final String SP_KEY_AUTOLOGON = "AutoLogon";
    public static final String SP_KEY_CONNECTION = "ConnectionType";
    public static final String SP_KEY_CCK_PASSCODE = "CckPasscode";
    public static final String SP_KEY_CCK_MSP = "CckMsp";
    public static final String SP_KEY_LAA = "LAA";
    public static final String SP_KEY_DEPLOY_CC = "DEPLOY.CC";

    public static final String SP_KEY_DEPLOY_SCRIPT = "DEPLOY.Script";
    public static final String SP_KEY_EVT_SYSTEM = "EVT.System";
    public static final String SP_KEY_EVT_APPLICATION = "EVT.Application";
    public static final String SP_KEY_EVT_SECURITY = "EVT.Security";
    public static final String SP_KEY_ACTION_SESSTOKEN = "ACTION.SessToken";
    public static final String SP_KEY_ACTION_AUTORUN = "ACTION.AutoRun";
    public static final String SP_KEY_ACTION_LOGINITEMS = "ACTION.LoginItems";
    /**
     * The first of 37 fields marked Required, all of them String fields, so each value goes into
     * requiredFeatureSet. The ACTION. keys around it without the mark stay out.
     */
    @Required
    public static final String SP_KEY_ACTION_ADMINMODE = "ACTION.AdminMode";
    public static final String SP_KEY_ACTION_BBAPPLIST = "ACTION.BBAppList";
    public static final String SP_KEY_ACTION_BBMODULES = "ACTION.BBModules";
    public static final String SP_KEY_ACTION_BBPROCLIST = "ACTION.BBProcList";
    public static final String SP_KEY_ACTION_BBSERVICEBOOK = "ACTION.BBServiceBook";
    public static final String SP_KEY_ACTION_CPUINFO = "ACTION.CPUInfo";
    public static final String SP_KEY_ACTION_DRVLIST = "ACTION.DrvList";
    public static final String SP_KEY_ACTION_EVTDASH = "ACTION.EvtDash";
    public static final String SP_KEY_ACTION_EVTDUMP = "ACTION.EvtDump";
    public static final String SP_KEY_ACTION_EVTINFO = "ACTION.EvtInfo";
    public static final String SP_KEY_ACTION_EXTENSIONS = "ACTION.Extensions";
    public static final String SP_KEY_ACTION_STARTUPLIST = "ACTION.StartupList";
    public static final String SP_KEY_ACTION_TASKLIST = "ACTION.TaskList";
    /**
     * From here to SP_KEY_FILERECV every field carries the mark, so adding an unmarked key inside
     * this block would be the only way to leave it out of the set.
     */
    @Required
    public static final String SP_KEY_ACTION_L1PROPS = "ACTION.L1Props";
    @Required
    public static final String SP_KEY_ACTION_L1BATTERY = "ACTION.L1Battery";
    @Required
    public static final String SP_KEY_ACTION_L1CONNECTION = "ACTION.L1Connection";
    @Required
    public static final String SP_KEY_ACTION_PROCLIST = "ACTION.ProcList";
    @Required
    public static final String SP_KEY_ACTION_L1MOBILENETWORK = "ACTION.L1MobileNetwork";
    @Required
    public static final String SP_KEY_ACTION_SVCLIST = "ACTION.SvcList";
    @Required
    public static final String SP_KEY_ACTION_LINEINFO = "ACTION.LineInfo";
    @Required
    public static final String SP_KEY_ACTION_EMAILACCOUNTS = "ACTION.EmailAccounts";
    @Required
    public static final String SP_KEY_ACTION_MEMINFO = "ACTION.MemInfo";
    @Required
    public static final String SP_KEY_ACTION_OSINFO = "ACTION.OSInfo";
    @Required
    public static final String SP_KEY_ACTION_BATTERYINFO = "ACTION.BatteryInfo";
    @Required
    public static final String SP_KEY_ACTION_STORAGE = "ACTION.Storage";
    @Required
    public static final String SP_KEY_ACTION_LAUNCHSHORTCUT = "ACTION.LaunchShortcut";
    @Required
    public static final String SP_KEY_ACTION_L1SETWIFI = "ACTION.L1SetWifi";
    @Required
    public static final String SP_KEY_ACTION_L1SETBLUETOOTH = "ACTION.L1SetBluetooth";
    @Required
    public static final String SP_KEY_ACTION_L1SETAPN = "ACTION.L1SetAPN";
    @Required
    public static final String SP_KEY_ACTION_L1SETGPS = "ACTION.L1SetGPS";
    @Required
    public static final String SP_KEY_ACTION_L1SETSCREENTIMEOUT = "ACTION.L1SetScreenTimeout";
    @Required
    public static final String SP_KEY_ACTION_L1SETAUTOBRIGHTNESS = "ACTION.L1SetAutobrightness";
    @Required
    public static final String SP_KEY_ACTION_L1SETWEBSHORTCUT = "ACTION.L1SetWebShortcut";
    @Required
    public static final String SP_KEY_ACTION_L1SYSTEM = "ACTION.L1System";
    @Required
    public static final String SP_KEY_ACTION_LOGCAT = "ACTION.LogCat";
    @Required
    public static final String SP_KEY_ACTION_KILLPROCESS = "ACTION.KillProcess";
    /**
     * The field name and its value differ. The set receives the string "ACTION.L1AppIDs", nothing
     * derived from the field name.
     */
    @Required
    public static final String SP_KEY_ACTION_APPCHECKER = "ACTION.L1AppIDs";
    @Required
    public static final String SP_KEY_ACTION_APPLIST = "ACTION.AppList";
    @Required
    public static final String SP_KEY_ACTION_DRIVELIST = "ACTION.DriveList";
    @Required
    public static final String SP_KEY_ACTION_UNINSTALLAPP = "ACTION.UninstallApp";
    @Required
    public static final String SP_KEY_ACTION_LAUNCHAPP = "ACTION.LaunchApp";

    /**
     * Required keys outside the ACTION. prefix. The set holds them by value, so this one enters as
     * the two-letter string "RC".
     */
    @Required
    public static final String SP_KEY_RC = "RC";
    @Required
    public static final String SP_KEY_DV = "DV";
    @Required
    public static final String SP_KEY_FM = "FM";
    @Required
    public static final String SP_KEY_PUSHCUSTOMERSURVEY = "PushCustomerSurvey";
    @Required
    public static final String SP_KEY_CAPTURE_LOG = "CaptureLog";
    @Required
    public static final String SP_KEY_L1_DASHBOARD = "L1Dashboard";

    /**
     * The last two required keys. The int constants that follow never enter the set, because only
     * String fields pass its type test.
     */
    @Required
    public static final String SP_KEY_MEDIA_STREAM = "MediaStream";
    @Required
    public static final String SP_KEY_FILERECV = "FileRecv";

    // code/feature enums (int, not string)
    public static final int CMD_DEACTIVATE = 0;
    /**
     * Together with CMD_DEACTIVATE, three codes numbered 0 to 2. The int groups reuse small
     * numbers: 2 is CMD_EXIT, REASON_REBOOT, LAA_FAILED, RM_GUI, REBOOT_PWDNOTSET and
     * SCRIPT_RECEIVING_RESOURCE, so a bare number has a meaning only within the group it was read
     * for.
     */
    public static final int CMD_ACTIVATE = 1;
    public static final int CMD_EXIT = 2;

    // Reason
    public static final int REASON_EXIT = 0;
    /**
     * With REASON_EXIT at 0, the reasons run 0, 2, 3, 4, 5; no reason constant has the value 1.
     */
    public static final int REASON_REBOOT = 2;
    public static final int REASON_DISCONNECT = 3;
    public static final int REASON_SESSIONCHANGE = 4;
    public static final int REASON_TIMEOUT = 5;

    // LAA
    public static final int LAA_STARTING = 0;
    /**
     * Together with LAA_STARTING, three codes in order 0 to 2.
     */
    public static final int LAA_STARTED = 1;
    public static final int LAA_FAILED = 2;

    // RM
    public static final int RM_STANDALONE = 0;
    /**
     * With RM_STANDALONE at 0, the RM codes run 0 and then 2 to 13 without gaps. No RM constant is
     * 1, and 13 is the largest.
     */
    public static final int RM_GUI = 2;
    public static final int RM_SERVICE = 3;
    public static final int RM_RC = 4;
    public static final int RM_REGSVC = 5;
    public static final int RM_REGSVCELEV = 6;
    public static final int RM_STARTGUI = 7;
    public static final int RM_RUNONCE = 8;
    public static final int RM_DELSVC = 9;
    public static final int RM_INSTALL = 10;
    public static final int RM_WINLOGON = 11;
    public static final int RM_WAIT = 12;
    public static final int RM_SCRIPT = 13;


    // Reboot
    public static final int REBOOT_PWDERROR = 0;
    /**
     * Together with REBOOT_PWDERROR, six contiguous codes 0 to 5.
     */
    public static final int REBOOT_PWDSET = 1;
    public static final int REBOOT_PWDNOTSET = 2;
    public static final int REBOOT_CANTRESTORE = 3;
    public static final int REBOOT_STARTED = 4;
    public static final int REBOOT_CANCELED = 5;

    // Reboot ask
    public static final int REBOOT_ASK_NEEDPWD = 0;
    /**
     * Together with REBOOT_ASK_NEEDPWD, two codes, 0 and 1.
     */
    public static final int REBOOT_ASK_NOPWD = 1;

    // Script deployment
    public static final int SCRIPT_REBOOT = 0;
    /**
     * Together with SCRIPT_REBOOT at 0, seven contiguous codes running to SCRIPT_EXECUTED at 6.
     */
    public static final int SCRIPT_DEPLOY = 1;
    public static final int SCRIPT_RECEIVING_RESOURCE = 2;
    public static final int SCRIPT_RECEIVING_SCRIPT = 3;
    public static final int SCRIPT_STARTED = 4;
    public static final int SCRIPT_ERROR = 5;
    public static final int SCRIPT_EXECUTED = 6;

    /**
     * Process all the annotated String fields to declare which of them are required.
     *
     * @return set of required strings
     */
    public static Set<String> requiredFeatureSet() {
        // A new HashSet is built on each call, so each caller gets its own set, and its iteration
        // order does not follow the declaration order.
        Set<String> set = new HashSet<String>();

        // getDeclaredFields lists this class's own fields, the int codes included, in no specified
        // order.
        for (Field f : RescueTypes.class.getDeclaredFields()) {
            // Both tests must pass, so an int field with Required is skipped and a String without
            // it is left out. isAnnotationPresent only sees annotations retained at run time.
            if (f.getType().equals(String.class) && f.isAnnotationPresent(Required.class)) {
                try {
                    // get(null) works because every field here is static. Two fields with the same
                    // value would collapse to one entry.
                    set.add((String) f.get(null));
                } catch (IllegalAccessException ignored) {
                    // ignore - all these fields are public
                }
            }
        }

        // Provided Required is retained at run time, the current fields give 37 distinct entries,
        // such as "ACTION.AdminMode" and "FileRecv".
        return set;
    }

}
