/*
 * Turns remote-control packets into whiteboard calls and keeps laser-pointer and drawing modes
 * mutually exclusive. Control events switch the modes and report whether they were consumed. Mouse
 * packets are consumed only while a mode is on, and they become pencil down, move and up. Losing
 * focus hides the pointer without leaving pointer mode, and the next mouse move shows it again.
 * The handler registers itself for events so that a stopped stream turns both modes off.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.streaming.event.StreamingStoppedEvent;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.ControlEventPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.MousePacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.Packet;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import org.slf4j.Logger;

/**
 * Whiteboard packet handler, handles packets that control Laser pointer and Drawing pencil.
 *
 */
public class WhiteboardPacketHandler implements RcPacketHandler {

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());

    private final Whiteboard whiteboard;

    private boolean isLaserPointerOn;
    private boolean isFocusLost;
    private boolean isDrawingOn;

    public WhiteboardPacketHandler(EventDispatcher eventDispatcher, Whiteboard whiteboard) {
        this.whiteboard = whiteboard;
        // Registering lets clearAll receive the streaming-stopped event.
        eventDispatcher.add(this);
    }

    @Subscribe
    public void clearAll(StreamingStoppedEvent event) {
        setDrawingOff();
        setLaserPointerOff();
    }


    @Override
    public boolean handleRcPacket(Packet packet) {
        if (packet instanceof ControlEventPacket) {
            return onControlEvent((ControlEventPacket) packet);
        } else if (packet instanceof MousePacket) {
            return onMouseEvent((MousePacket) packet);
        }
        return false;
    }

    private boolean onMouseEvent(MousePacket mouse) {
        // With both modes off, mouse packets are left unconsumed; with a mode on, every mouse
        // packet is consumed, even one whose action is not among the three handled.
        boolean wb = this.isDrawingOn || this.isLaserPointerOn;
        if (wb) {
            switch (mouse.getAction()) {
                case 1: // pressed
                    onMouseDown(mouse.getX(), mouse.getY());
                    break;
                case 0: // moved
                    // Moves are forwarded in both modes, which is how the pointer follows the
                    // mouse; down and up act only in drawing mode.
                    onMouseMove(mouse.getX(), mouse.getY());
                    break;
                case 2: // released
                    onMouseUp();
                    break;
            }
        }
        return wb;
    }

    private boolean onControlEvent(ControlEventPacket control) {
        boolean wb = true;
        switch (control.getEvent()) {
            case 19: // focus lost
                // Focus loss hides the pointer but is reported as not consumed.
                wb = onFocusLost();
                break;
            case 32: // laser pointer on
                this.logger.info("SPECIAL: laserpointer ON");
                // Drawing is turned off first, which lifts the pencil and clears the canvas,
                // before the pointer is shown.
                setDrawingOff();
                setLaserPointerOn();
                break;
            case 33: // laser pointer off
                this.logger.info("SPECIAL: laserpointer OFF");
                setLaserPointerOff();
                break;
            case 28: // draw mode on
                this.logger.info("SPECIAL: drawmode ON");
                // The reverse of the exclusion: the pointer is hidden before drawing starts.
                setLaserPointerOff();
                setDrawingOn();
                break;
            case 29: // draw mode off
                this.logger.info("SPECIAL: drawmode OFF");
                setDrawingOff();
                break;
            case 30: // draw mode clear
                this.logger.info("SPECIAL: drawmode CLS");
                // Clears the strokes but keeps drawing mode on.
                clear();
                break;
            case 20: // forced pointer and drawing off
                setLaserPointerOff();
                setDrawingOff();
                break;
            default:
                // Unknown control events are reported as not consumed.
                wb = false;
        }
        return wb;
    }

    private boolean onFocusLost() {

        if (this.isLaserPointerOn) {
            this.whiteboard.togglePointer(false);
            // isLaserPointerOn stays true so that onFocusRestored knows to show the pointer again.
            this.isFocusLost = true;
        }
        // the focus loss packet is never consumed here
        return false;
    }

    private void setLaserPointerOn() {
        this.isLaserPointerOn = true;
        this.whiteboard.togglePointer(true);
    }

    private void setLaserPointerOff() {
        this.isLaserPointerOn = false;
        this.whiteboard.togglePointer(false);
    }

    private void setDrawingOn() {
        this.isDrawingOn = true;
        this.whiteboard.onDrawingOn();
    }

    private void setDrawingOff() {
        // Runs whether or not drawing was on, so a mode switch or a stream stop also clears the
        // canvas.
        this.whiteboard.onPencilUp();
        this.whiteboard.onClear();
        this.isDrawingOn = false;
    }

    private void onMouseDown(int x, int y) {
        if (this.isDrawingOn) {
            this.whiteboard.onPencilDown(x, y);
        }
    }

    private void onMouseMove(int x, int y) {
        // Restoring runs before the move, so a pointer hidden by focus loss reappears and then
        // follows the move.
        onFocusRestored();
        this.whiteboard.onPencilMoveTo(x, y);
    }

    private void onMouseUp() {
        if (this.isDrawingOn) {
            this.whiteboard.onPencilUp();
        }
    }

    private void clear() {
        this.whiteboard.onClear();
    }

    private void onFocusRestored() {
        if (this.isFocusLost) {
            if (this.isLaserPointerOn) {
                this.whiteboard.togglePointer(true);
            }
        }
        // Reset on every move, so only the first move after a focus loss shows the pointer again.
        this.isFocusLost = false;
    }
}
