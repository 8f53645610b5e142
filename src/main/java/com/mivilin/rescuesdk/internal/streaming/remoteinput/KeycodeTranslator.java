package com.mivilin.rescuesdk.internal.streaming.remoteinput;

import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * Translates the technician's key codes, which follow Windows virtual-key numbering
 * ({@link VirtualKeyCodes}), into Android key codes. Keys without an Android counterpart give
 * KeyEvent.KEYCODE_UNKNOWN.
 */
public class KeycodeTranslator implements VirtualKeyCodes {

    private final SparseIntArray keycodes = new SparseIntArray();

    public KeycodeTranslator() {
        for (int i = 0; i < 26; i++) {
            keycodes.put(VK_A + i, KeyEvent.KEYCODE_A + i);
        }
        for (int i = 0; i < 10; i++) {
            keycodes.put(VK_NUM0 + i, KeyEvent.KEYCODE_0 + i);
            keycodes.put(VK_NUMPAD0 + i, KeyEvent.KEYCODE_NUMPAD_0 + i);
        }
        for (int i = 0; i < 12; i++) {
            keycodes.put(VK_F1 + i, KeyEvent.KEYCODE_F1 + i);
        }
        keycodes.put(VK_RETURN, KeyEvent.KEYCODE_ENTER);
        keycodes.put(VK_TAB, KeyEvent.KEYCODE_TAB);
        keycodes.put(VK_SPACE, KeyEvent.KEYCODE_SPACE);
        keycodes.put(VK_ESCAPE, KeyEvent.KEYCODE_ESCAPE);
        keycodes.put(VK_DEL, KeyEvent.KEYCODE_DEL);
        keycodes.put(VK_DELETE, KeyEvent.KEYCODE_FORWARD_DEL);
        keycodes.put(VK_INSERT, KeyEvent.KEYCODE_INSERT);
        keycodes.put(VK_HOME, KeyEvent.KEYCODE_MOVE_HOME);
        keycodes.put(VK_END, KeyEvent.KEYCODE_MOVE_END);
        keycodes.put(VK_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
        keycodes.put(VK_UP, KeyEvent.KEYCODE_DPAD_UP);
        keycodes.put(VK_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        keycodes.put(VK_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        keycodes.put(VK_SHIFT, KeyEvent.KEYCODE_SHIFT_LEFT);
        keycodes.put(VK_LSHIFT, KeyEvent.KEYCODE_SHIFT_LEFT);
        keycodes.put(VK_RSHIFT, KeyEvent.KEYCODE_SHIFT_RIGHT);
        keycodes.put(VK_CONTROL, KeyEvent.KEYCODE_CTRL_LEFT);
        keycodes.put(VK_LCONTROL, KeyEvent.KEYCODE_CTRL_LEFT);
        keycodes.put(VK_RCONTROL, KeyEvent.KEYCODE_CTRL_RIGHT);
        keycodes.put(VK_LMENU, KeyEvent.KEYCODE_ALT_LEFT);
        keycodes.put(VK_RMENU, KeyEvent.KEYCODE_ALT_RIGHT);
        keycodes.put(VK_LWIN, KeyEvent.KEYCODE_META_LEFT);
        keycodes.put(VK_RWIN, KeyEvent.KEYCODE_META_RIGHT);
        keycodes.put(VK_NUMLOCK, KeyEvent.KEYCODE_NUM_LOCK);
        keycodes.put(VK_SCROLL, KeyEvent.KEYCODE_SCROLL_LOCK);
        keycodes.put(VK_MULTIPLY, KeyEvent.KEYCODE_NUMPAD_MULTIPLY);
        keycodes.put(VK_ADD, KeyEvent.KEYCODE_NUMPAD_ADD);
        keycodes.put(VK_SEPARATOR, KeyEvent.KEYCODE_NUMPAD_COMMA);
        keycodes.put(VK_SUBTRACT, KeyEvent.KEYCODE_NUMPAD_SUBTRACT);
        keycodes.put(VK_DECIMAL, KeyEvent.KEYCODE_NUMPAD_DOT);
        keycodes.put(VK_DIVIDE, KeyEvent.KEYCODE_NUMPAD_DIVIDE);
        keycodes.put(VK_OEM_1, KeyEvent.KEYCODE_SEMICOLON);
        keycodes.put(VK_OEM_PLUS, KeyEvent.KEYCODE_EQUALS);
        keycodes.put(VK_OEM_COMMA, KeyEvent.KEYCODE_COMMA);
        keycodes.put(VK_OEM_MINUS, KeyEvent.KEYCODE_MINUS);
        keycodes.put(VK_OEM_PERIOD, KeyEvent.KEYCODE_PERIOD);
        keycodes.put(VK_OEM_2, KeyEvent.KEYCODE_SLASH);
        keycodes.put(VK_OEM_3, KeyEvent.KEYCODE_GRAVE);
        keycodes.put(VK_OEM_4, KeyEvent.KEYCODE_LEFT_BRACKET);
        keycodes.put(VK_OEM_5, KeyEvent.KEYCODE_BACKSLASH);
        keycodes.put(VK_OEM_6, KeyEvent.KEYCODE_RIGHT_BRACKET);
        keycodes.put(VK_OEM_7, KeyEvent.KEYCODE_APOSTROPHE);
        keycodes.put(VK_OEM_102, KeyEvent.KEYCODE_BACKSLASH);
        keycodes.put(VK_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        keycodes.put(VK_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP);
        keycodes.put(VK_VOLUME_MUTE, KeyEvent.KEYCODE_VOLUME_MUTE);
    }

    /**
     * @param virtualKeyCode a Windows virtual-key code, e.g. VK_A (0x41)
     * @return the Android key code, e.g. KeyEvent.KEYCODE_A, or KEYCODE_UNKNOWN
     */
    public int translate(int virtualKeyCode) {
        return keycodes.get(virtualKeyCode, KeyEvent.KEYCODE_UNKNOWN);
    }
}
