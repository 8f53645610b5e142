package com.mivilin.rescuesdk.internal.permission;

/**
 * Also the FinishedListener, so requests report completion back to the queue that started them.
 */
interface DialogRequestQueue extends DialogRequest.FinishedListener {

    void handleNowOrAddToQueue(DialogRequest dialogRequest);

}
