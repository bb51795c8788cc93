/*
 * Declares static native entry points for video decoding and frame retrieval, single and
 * multi-stream, and for audio encoding and decoding. Both native libraries load in the static
 * initializer on the class's first use. If either library cannot be found, class initialization
 * fails before any method can be called.
 */
package com.renvovio.Lancensapp;

public class JNIInterface {
    static {
        System.loadLibrary("NetLib");
        System.loadLibrary("ServerInterface");
    }

    static public native int decodeVideo(byte[] buffer, int nLen);
    static public native int decodeVideoMore(byte[] buffer, int nLen, int nID);
    static public native int initInterface();
    static public native int getFrame(byte[] outYuv);
    static public native int getBitmapBufferP(byte[] outYuv, int nWidth);
    static public native int encodeG711Audio(byte[] outBuf, byte[] inBuf, int ndatalen);
    static public native int decodeAacAudio(byte[] inBuf, byte[] outBuf, int nDatalen);
    static public native int decodeG711Audio(byte[] inBuf, byte[] outBuf, int nDatalen);
    static public native int getPcmAudio(byte[] outPcm);
    static public native int initMoreDecode(int nMaxNum);
    /**
     * The int[] parameters array is filled or read by native code for the stream selected by nID.
     */
    static public native int getFrameMore(byte[] outYuv, int[] parameters, int nID);
    static public native int initVideo(int videoSrc);
}
