/*
 * Holds integer and byte codes for control, media and push messages, plus three native methods
 * that the class's static initializer loads from its own library.
 */
package com.renvovio.api;

public class JavaToC {
	static {
		System.loadLibrary("JavaToC");
	}

	public static final int APP_CTRL_GET_VIDEO_IFRAME_RESP = 2; //视频关键帧
	public static final int APP_CTRL_GET_VIDEO_PFRAME_RESP = 3; //视频P帧
	public static final int APP_CTRL_GET_AUDIO_RESP = 4; //音频
	/**
	 * AudioPlayer sends every encoded microphone packet with this type.
	 */
	public static final int APP_CTRL_SEND_TYPE_AUDIO = 5; //发送音频
	public static final int APP_CTRL_SEND_TYPE_8K_AUDIO = 6;
	public static final int APP_CTRL_LAN_GET_AV_DATA_RESP = 8;
	public static final int APP_CTRL_P2P_RESP = 9;
	public static final int APP_CTRL_LAN_SET_AV_STOP_REQ = 10;
	public static final int APP_CTRL_LAN_SET_AV_START_REQ = 11;

	/**
	 * Each start or stop request has its response two higher: start 20 gets 22, and stop 21 gets
	 * 23.
	 */
	public static final int APP_CTRL_AV_START_REQ = 20;
	public static final int APP_CTRL_AV_STOP_REQ = 21;
	public static final int APP_CTRL_AV_START_RESP = 22;
	public static final int APP_CTRL_AV_STOP_RESP = 23;
	public static final int APP_CTRL_AV_DISPLACED = 25;

	public static final int APP_CTRL_DEVICE_OFFLINE = 27;

	public static final int APP_CTRL_USER_ONLINE_RESP = 10002;


	/**
	 * Three levels each for motion and voice, stored as bytes 25, 50 and 75; all fit in a signed
	 * byte without a cast.
	 */
	public static final byte MOTION_SENSITIVITY_LOW    = 25;
	public static final byte MOTION_SENSITIVITY_MEDIUM = 50;
	public static final byte MOTION_SENSITIVITY_HIGH   = 75;
	public static final byte VOICE_SENSITIVITY_LOW     = 25;
	public static final byte VOICE_SENSITIVITY_MEDIUM  = 50;
	public static final byte VOICE_SENSITIVITY_HIGH    = 75;
	/**
	 * Byte-sized sub-commands numbered 1 to 3.
	 */
	public static final byte LEARN_IR_START = 0x01;
	public static final byte LEARN_IR_STOP = 0x02;
	public static final byte LEARN_IR_QUERY = 0x03;

	/**
	 * Zero means the data parsed; -101 means it did not.
	 */
	public static final int APP_CTRL_DATA_ANALYSIS_SUCCESSED = 0;
	public static final int APP_CTRL_DATA_ANALYSIS_FAILED = -101;

	/**
	 * From 100 to 145, each request is even and its response is the next odd number, e.g. 144
	 * pairs with 145.
	 */
	public static final int APP_CTRL_UNLOCK_REQ		   = 100;
	public static final int APP_CTRL_UNLOCK_RESP	   = 101;
	public static final int APP_CTRL_GET_ALARM_SETTING_REQ	= 102;
	public static final int APP_CTRL_GET_ALARM_SETTING_RESP	= 103;
	public static final int APP_CTRL_SET_ALARM_SETTING_REQ	= 104;
	public static final int APP_CTRL_SET_ALARM_SETTING_RESP	= 105;
	public static final int APP_CTRL_GET_RECORD_SETTING_REQ = 106;
	public static final int APP_CTRL_GET_RECORD_SETTING_RESP= 107;
	public static final int APP_CTRL_SET_RECORD_SETTING_REQ = 108;
	public static final int APP_CTRL_SET_RECORD_SETTING_RESP= 109;
	public static final int APP_CTRL_GET_FIRMWARE_VERSION_REQ = 110;
	public static final int APP_CTRL_GET_FIRMWARE_VERSION_RESP = 111;
	public static final int APP_CTRL_UPDATE_FIRMWARE_REQ = 112;
	public static final int APP_CTRL_UPDATE_FIRMWARE_RESP = 113;
	public static final int APP_CTRL_GET_BATTERY_LEVEL_REQ = 114;
	public static final int APP_CTRL_GET_BATTERY_LEVEL_RESP = 115;
	public static final int APP_CTRL_GET_VIDEO_RECORD_LIST_REQ = 116;
	public static final int APP_CTRL_GET_VIDEO_RECORD_LIST_RESP = 117;
	public static final int APP_CTRL_GET_VIDEO_RECORD_DATA_REQ = 118;
	public static final int APP_CTRL_GET_VIDEO_RECORD_DATA_RESP = 119;
	public static final int APP_CTRL_PAUSE_VIDEO_RECORD_DATA_REQ = 120;
	public static final int APP_CTRL_PAUSE_VIDEO_RECORD_DATA_RESP = 121;
	public static final int APP_CTRL_DELETE_VIDEO_RECORD_DATA_REQ = 122;
	public static final int APP_CTRL_DELETE_VIDEO_RECORD_DATA_RESP = 123;
	public static final int APP_CTRL_UART_REQ = 124;
	public static final int APP_CTRL_UART_RESP = 125;
	public static final int APP_CTRL_DOWNLOAD_VIDEO_FILE_REQ = 126;
	public static final int APP_CTRL_DOWNLOAD_VIDEO_FILE_RESP = 127;
	public static final int APP_CTRL_LEARN_IR_REQ = 128;
	public static final int APP_CTRL_LEARN_IR_RESP = 129;
	public static final int APP_CTRL_SEND_IR_REQ = 130;
	public static final int APP_CTRL_SEND_IR_RESP = 131;
	public static final int APP_CTRL_SET_TIMEZONE_REQ = 132;
	public static final int APP_CTRL_SET_TIMEZONE_RESP = 133;
	public static final int APP_CTRL_SET_RESOLUTION_REQ = 134;
	public static final int APP_CTRL_SET_RESOLUTION_RESP = 135;
	public static final int APP_CTRL_SET_RECODE_WITH_TIME_REQ = 136;  /* --定时录像-- */
	public static final int APP_CTRL_SET_RECODE_WITH_TIME_RESP = 137;
	public static final int APP_CTRL_GET_RESOLUTION_REQ = 138;
	public static final int APP_CTRL_GET_RESOLUTION_RESP = 139;
	public static final int APP_CTRL_GET_SD_CARD_INFO_REQ = 140;
	public static final int APP_CTRL_GET_SD_CARD_INFO_RESP = 141;
	public static final int APP_CTRL_FORMAT_SD_CARD_REQ = 142;
	public static final int APP_CTRL_FORMAT_SD_CARD_RESP = 143;
	public static final int APP_CTRL_PLAY_AUDIO_REQ = 144;
	public static final int APP_CTRL_PLAY_AUDIO_RESP = 145;

	/**
	 * Push message types run from -1 to 2.
	 */
	public final static int AVAPIS_PUSH_TYPE_REC = -1;
	public final static int AVAPIS_PUSH_TYPE_REC_HEART = 0; //心跳包
	public final static int AVAPIS_PUSH_TYPE_SEND_REGISTER = 1; //注册推送ID
	public final static int AVAPIS_PUSH_TYPE_REC_REGISTER = 2; //收到号码注册信息

	/** 不录像**/
	public static final int RECORD_MODE_CLOSE = 0;
	/** 按钮触发录像**/
	public static final int RECORD_MODE_BUTTON = 1;
	/**报警触发录像*/
	public static final int RECORD_MODE_ALARM = 2;

	/**
	 * pushJava2c returns an int array, bytes2Long turns bytes into a long, and ctrlJava2c takes
	 * extra arguments as a long array.
	 */
	public static native int[] pushJava2c(int type, byte[] datas, int length, byte[] data);
	public static native long bytes2Long(byte[] data);
	public static native int ctrlJava2c(int type, byte[] datas, long[] args, byte[] data, int length);
}
