package com.mivilin.rescuesdkresources;

public final class R {

    private R() {
    }
    public static final class string {
        private string() {
        }

        public static final int rescuesdk_ACTION_L1CONNECTION = 2131756218;
        public static final int rescuesdk_ACTION_L1MOBILENETWORK = 2131756219;
        public static final int rescuesdk_ACTION_L1SYSTEM = 2131756220;
        public static final int rescuesdk_ACTION_TYPE_BATTERYINFO = 2131756221;
        public static final int rescuesdk_ACTION_TYPE_DRIVELIST = 2131756222;
        public static final int rescuesdk_ACTION_TYPE_MEMINFO = 2131756223;
        public static final int rescuesdk_ACTION_TYPE_OSINFO = 2131756224;
        public static final int rescuesdk_CAMERA_FROZEN = 2131756225;
        public static final int rescuesdk_CAMERA_PAUSED = 2131756226;
        public static final int rescuesdk_CAMERA_STOPPED = 2131756227;
        public static final int rescuesdk_CAMERA_STREAMING = 2131756228;
        public static final int rescuesdk_CHAT_DISCONNECTED = 2131756229;
        public static final int rescuesdk_CHAT_HOLD = 2131756230;
        public static final int rescuesdk_CHAT_SAYS = 2131756231;
        public static final int rescuesdk_CHAT_URLPUSH = 2131756232;
        public static final int rescuesdk_DEVICEINFO_REQUESTED = 2131756233;
        public static final int rescuesdk_DEVICEINFO_SENT = 2131756234;
        public static final int rescuesdk_DIALOG_CANTCONNECT = 2131756235;
        public static final int rescuesdk_DIALOG_ENTERPIN = 2131756236;
        public static final int rescuesdk_DIALOG_INVALIDPIN = 2131756237;
        public static final int rescuesdk_DIALOG_PINEXPIRED = 2131756238;
        public static final int rescuesdk_DIALOG_PRIVACYPOLICY = 2131756239;
        public static final int rescuesdk_DIALOG_UPDATE = 2131756240;
        public static final int rescuesdk_DR_LOCAL = 2131756241;
        public static final int rescuesdk_DR_NETWORK = 2131756242;
        public static final int rescuesdk_DR_REMOTE = 2131756243;
        public static final int rescuesdk_DR_TECHCLOSE = 2131756244;
        public static final int rescuesdk_DR_TRANSFER = 2131756245;
        public static final int rescuesdk_ERROR = 2131756246;
        public static final int rescuesdk_ERROR_NO_TECHNICIAN = 2131756247;
        public static final int rescuesdk_GENERAL_ACCEPT = 2131756248;
        public static final int rescuesdk_GENERAL_CANCEL = 2131756249;
        public static final int rescuesdk_GENERAL_DECLINE = 2131756250;
        public static final int rescuesdk_GENERAL_OK = 2131756251;
        public static final int rescuesdk_GENERAL_UPDATE = 2131756252;
        public static final int rescuesdk_GW_CLOSED = 2131756253;
        public static final int rescuesdk_INCORRECT_APP_FOR_PINCODE = 2131756254;
        public static final int rescuesdk_INVALID_PIN = 2131756255;
        public static final int rescuesdk_PRIVACY_1 = 2131756258;
        public static final int rescuesdk_PRIVACY_2 = 2131756259;
        public static final int rescuesdk_RC_ENDDV = 2131756260;
        public static final int rescuesdk_RC_ENDRC = 2131756261;
        public static final int rescuesdk_RC_PAUSEDDV = 2131756262;
        public static final int rescuesdk_RC_PAUSEDRC = 2131756263;
        public static final int rescuesdk_RC_RESUMEDDV = 2131756264;
        public static final int rescuesdk_RC_RESUMEDRC = 2131756265;
        public static final int rescuesdk_RC_STARTEDDV = 2131756266;
        public static final int rescuesdk_RC_STARTEDRC = 2131756267;
        public static final int rescuesdk_SERVICE_UNAVAILABLE = 2131756268;
        public static final int rescuesdk_SESSION_SESSIONACTIVE = 2131756269;
        public static final int rescuesdk_STATUS_CONNECTED = 2131756270;
        public static final int rescuesdk_STATUS_CONNECTING = 2131756271;
        public static final int rescuesdk_STATUS_DISCONNECTED_SHORT = 2131756272;
        public static final int rescuesdk_STATUS_DISCONNECTING = 2131756273;
        public static final int rescuesdk_STATUS_RECONNECTING = 2131756274;
        public static final int rescuesdk_STATUS_TRANSFER = 2131756275;
        public static final int rescuesdk_STATUS_TYPING = 2131756276;
        public static final int rescuesdk_STATUS_WAITING_FOR_TECHNICIAN = 2131756277;
    }
}
