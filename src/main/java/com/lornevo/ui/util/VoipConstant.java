package com.lornevo.ui.util;

/**
 * Keys of the voip call messages: the local broadcast action the call screens listen on, and the
 * bundle key of a VoipConfig.
 */
public class VoipConstant {

    public static final String VOIPRECEIVER_ACTION = "com.lornevo.voip.VOIPRECEIVER_ACTION";

    public static final String KEY_SESSION_CFG = "key_session_cfg";
}
