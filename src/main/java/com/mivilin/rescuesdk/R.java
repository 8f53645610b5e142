package com.mivilin.rescuesdk;

public final class R {
    private R() {}

    public static final class string {
        public static final int rescuesdk_PERMISSION_MESSAGE = 2131756256;
        public static final int rescuesdk_PERMISSION_TITLE = 2131756257;

        private string() {}
    }
}
