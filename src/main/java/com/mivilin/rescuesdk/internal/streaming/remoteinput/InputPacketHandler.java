package com.mivilin.rescuesdk.internal.streaming.remoteinput;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.clipboard.ClipboardHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.ControlEventPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.KeyboardPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.MousePacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.Packet;
import com.mivilin.rescuesdk.internal.streaming.display.event.TelemetryEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Routes incoming remote-control packets by type. Packets that are not control, keyboard or mouse
 * packets return false, which reports them as not handled.
 */
public class InputPacketHandler implements RcPacketHandler {

    private String clip = "";

    private Timer timer;

    private RemoteInputHandler remoteInputHandler;
    private final ClipboardHandler clipboardHandler;
    private final EventDispatcher bus;

    public InputPacketHandler(RemoteInputHandler remoteInputHandler, ClipboardHandler clipboardHandler, EventDispatcher bus) {
        this.remoteInputHandler = remoteInputHandler;
        this.clipboardHandler = clipboardHandler;
        this.bus = bus;
    }

    @Override
    public boolean handleRcPacket(Packet packet) {
        if (packet instanceof ControlEventPacket) {
            return onControlEvent((ControlEventPacket) packet);
        } else if (packet instanceof KeyboardPacket) {
            KeyboardPacket keyboardPacket = (KeyboardPacket) packet;
            // Key-up events with this code carry a clipboard character, not a keystroke.
            if (keyboardPacket.getEvent() == RemoteKeycodes.TECHNICIAN_LAYOUT_KEY_UP) {
                return onClipboardEvent(keyboardPacket);
            } else {
                return onKeyboardEvent(keyboardPacket);
            }
        } else if (packet instanceof MousePacket) {
            return onMouseEvent((MousePacket) packet);
        }
        return false;
    }

    private boolean onClipboardEvent(KeyboardPacket packet) {
        // The keycode is read as a Unicode code point, so a character outside the basic plane
        // appends two chars.
        clip += String.valueOf(Character.toChars(packet.getKeycode()));
        // Each character restarts a 500 ms quiet period. The clipboard is written only after
        // characters stop arriving for that long, so a burst lands as one string.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread.
                clipboardHandler.addToClipboard(clip);
                clip = "";
                bus.dispatch(new TelemetryEvent("ClipboardEvent"));
            }
        }, 500);
        return true;
    }

    private boolean onKeyboardEvent(KeyboardPacket packet) {
        return remoteInputHandler.onKeyEvent(packet.getEvent(), packet.getKeycode());
    }

    private boolean onMouseEvent(MousePacket packet) {
        return remoteInputHandler.onMouseEvent(packet.getX(), packet.getY(), packet.getAction());
    }

    private boolean onControlEvent(ControlEventPacket packet) {
        // Only event 19 is acted on, and it is passed to onFocusLost. Every other control event
        // reports not handled.
        if (packet.getEvent() == 19) {
            return onFocusLost();
        } else {
            return false;
        }
    }

    private boolean onFocusLost() {
        return remoteInputHandler.onFocusLost();
    }
}
