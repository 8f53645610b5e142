/*
 * Configures a remote control session on top of the shared streaming setup: control-specific
 * events, a permission request for control, and an init protocol with its own denial text. The
 * init protocol offers drawing options only when createPacketHandlers has already produced a
 * whiteboard.
 */
package com.mivilin.rescuesdk.internal.streaming;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.clipboard.ClipboardHandler;
import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.permission.PermissionHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.OptionHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.RcOption;
import com.mivilin.rescuesdk.internal.streaming.comm.RemoteViewInitProtocol;
import com.mivilin.rescuesdk.internal.streaming.comm.RemoteViewInitProtocolImpl;
import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;

import java.util.concurrent.ExecutorService;

public class RemoteDisplayControlConfiguration extends RemoteDisplayConfigurationBase {

    @Inject
    public RemoteDisplayControlConfiguration(OptionHandler optionHandler, ExecutorService executor,
            EventDispatcher bus, ScreenStreamRemoteControlMethod remoteControlMethod, PermissionHandler permissionHandler, ClipboardHandler clipboardHandler) {

        super(optionHandler, executor, bus, remoteControlMethod, permissionHandler, clipboardHandler);
    }

    @Override
    public RemoteViewEventStrategy createEventDispatchStrategy() {
        // Each call returns a new strategy on the shared bus.
        return new RemoteDisplayControlEventStrategy(bus);
    }

    @Override
    public RemoteViewPermissionStrategy createPermissionStrategy() throws RcCreationFailure {
        // Any RcCreationFailure from the control method passes straight to the caller.
        RcPermissionRequestor rcPermissionRequestor = remoteControlMethod.createRcPermissionRequestor();

        return new RemoteDisplayControlPermissionStrategy(rcPermissionRequestor);
    }

    @Override
    public RemoteViewInitProtocol createInitProtocol(Connection c) {
        // whiteboard is only set by createPacketHandlers, so that call must come first for
        // DRAWMODE and LASERPOINTER to be offered.
        if (whiteboard != null) {
            this.optionHandler.addSupportedOptions(RcOption.DRAWMODE, RcOption.LASERPOINTER);
        }
        // Differs from the view configuration only in the denial text and the last argument, RW
        // here against R there.
        return new RemoteViewInitProtocolImpl(c, optionHandler,
                "FAIL\nRemote control access denied by user.\n\n", "RW");
    }
}
