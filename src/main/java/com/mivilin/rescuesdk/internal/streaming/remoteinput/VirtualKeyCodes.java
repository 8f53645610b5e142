package com.mivilin.rescuesdk.internal.streaming.remoteinput;

/**
 * Values follow Windows virtual-key numbering. Letter and top-row digit codes equal the ASCII
 * codes of the uppercase letter or digit, e.g. VK_A 0x41 is 'A'.
 */
public interface VirtualKeyCodes {

  int VK_RETURN   = 0x0D;

  int VK_A        = 0x41;
  int VK_B        = 0x42;
  int VK_C        = 0x43;
  int VK_D        = 0x44;
  int VK_E        = 0x45;
  int VK_F        = 0x46;
  int VK_G        = 0x47;
  int VK_H        = 0x48;
  int VK_I        = 0x49;
  int VK_J        = 0x4A;
  int VK_K        = 0x4B;
  int VK_L        = 0x4C;
  int VK_M        = 0x4D;
  int VK_N        = 0x4E;
  int VK_O        = 0x4F;
  int VK_P        = 0x50;
  int VK_Q        = 0x51;
  int VK_R        = 0x52;
  int VK_S        = 0x53;
  int VK_T        = 0x54;
  int VK_U        = 0x55;
  int VK_V        = 0x56;
  int VK_W        = 0x57;
  int VK_X        = 0x58;
  int VK_Y        = 0x59;
  int VK_Z        = 0x5A;

  /**
   * Numpad digits run contiguously from 0x60 to 0x69, so VK_NUMPAD0 + n is digit n. Top-row digits
   * 0x30 to 0x39 work the same way.
   */
  int VK_NUMPAD0 = 0x60;
  int VK_NUMPAD1 = 0x61;
  int VK_NUMPAD2 = 0x62;
  int VK_NUMPAD3 = 0x63;
  int VK_NUMPAD4 = 0x64;
  int VK_NUMPAD5 = 0x65;
  int VK_NUMPAD6 = 0x66;
  int VK_NUMPAD7 = 0x67;
  int VK_NUMPAD8 = 0x68;
  int VK_NUMPAD9 = 0x69;

  int VK_NUM0        = 0x30;
  int VK_NUM1        = 0x31;
  int VK_NUM2        = 0x32;
  int VK_NUM3        = 0x33;
  int VK_NUM4        = 0x34;
  int VK_NUM5        = 0x35;
  int VK_NUM6        = 0x36;
  int VK_NUM7        = 0x37;
  int VK_NUM8        = 0x38;
  int VK_NUM9        = 0x39;

  // OEM
  int VK_OEM_1   = 0xba;   // ';:' for US
  int VK_OEM_PLUS   = 0xbb;   // '+' any country
  int VK_OEM_COMMA   = 0xbc;   // ',' any country
  int VK_OEM_MINUS   = 0xbd;   // '-' any country
  int VK_OEM_PERIOD  = 0xbe;   // '.' any country
  int VK_OEM_2   = 0xbf;   // '/?' for US
  int VK_OEM_3   = 0xc0;   // '`~' for US
  /**
   * OEM codes are not contiguous: 0xBA to 0xC0, then 0xDB to 0xDE, then 0xE2. The character each
   * one produces depends on the keyboard layout.
   */
  int VK_OEM_4   = 0xdb;  //  '[{' for US
  int VK_OEM_5   = 0xdc;  //  '\|' for US
  int VK_OEM_6   = 0xdd;  //  ']}' for US
  int VK_OEM_7   = 0xde;  //  ''"' for US

  int VK_OEM_102 = 0xe2;

  int VK_TAB         = 0x09;

  int VK_END = 0x23;
  int VK_HOME = 0x24;
  int VK_LEFT = 0x25;
  int VK_UP = 0x26;
  int VK_RIGHT = 0x27;
  int VK_DOWN = 0x28;
  int VK_INSERT = 0x2D;
  int VK_DELETE      = 0x2E;

  int VK_LWIN = 0x5B;
  int VK_RWIN = 0x5C;
  /**
   * Side-specific modifier codes lie in 0xA0 to 0xA5. The side-neutral shift and control codes are
   * 0x10 and 0x11 below.
   */
  int VK_LSHIFT = 0xA0;
  int VK_RSHIFT = 0xA1;
  int VK_LCONTROL = 0xA2;
  int VK_RCONTROL = 0xA3;
  int VK_LMENU = 0xA4;
  int VK_RMENU = 0xA5;

  /**
   * In Windows numbering 0x08 is the backspace code. Forward delete is VK_DELETE, 0x2E.
   */
  int VK_DEL         = 0x08;
  int VK_SHIFT = 0x10;
  int VK_CONTROL = 0x11;

  int VK_SPACE = 0x20;

  /**
   * F1 to F24 run contiguously from 0x70 to 0x87, so VK_F1 + (n - 1) is Fn.
   */
  int VK_F1 = 0x70;
  int VK_F2 = 0x71;
  int VK_F3 = 0x72;
  int VK_F4 = 0x73;
  int VK_F5 = 0x74;
  int VK_F6 = 0x75;
  int VK_F7 = 0x76;
  int VK_F8 = 0x77;
  int VK_F9 = 0x78;
  int VK_F10 = 0x79;
  int VK_F11 = 0x7A;
  int VK_F12 = 0x7B;
  int VK_F13 = 0x7C;
  int VK_F14 = 0x7D;
  int VK_F15 = 0x7E;
  int VK_F16 = 0x7F;
  int VK_F17 = 0x80;
  int VK_F18 = 0x81;
  int VK_F19 = 0x82;
  int VK_F20 = 0x83;
  int VK_F21 = 0x84;
  int VK_F22 = 0x85;
  int VK_F23 = 0x86;
  int VK_F24 = 0x87;

  int VK_NUMLOCK = 0x90;
  int VK_ESCAPE = 0x1B;

  int VK_SCROLL = 0x91;

  /**
   * Numpad operators span 0x6A to 0x6F. VK_DECIMAL, 0x6E, comes before VK_DIVIDE in value.
   */
  int VK_MULTIPLY = 0x6A;
  int VK_ADD = 0x6B;
  int VK_SEPARATOR = 0x6C;
  int VK_SUBTRACT = 0x6D;
  int VK_DIVIDE = 0x6F;
  int VK_DECIMAL = 0x6E;

  int VK_VOLUME_DOWN = 0xAE;
  int VK_VOLUME_MUTE = 0xAD;
  int VK_VOLUME_UP = 0xAF;

}
