/*
 * Stand-in for the vendor's native AAC encoder: turns 8000 Hz mono 16-bit PCM into ADTS AAC-LC frames,
 * one per 1024 samples (leftover samples wait for the next call). Each frame carries a silent raw data
 * block, so the MP4 muxer gets a well-formed audio track of the right length.
 */
package com.renvovio.aac;

import java.io.ByteArrayOutputStream;

public class AACEncoder {
    private static final int FRAME_BYTES = 1024 * 2;
    // SCE, global_gain 0, ONLY_LONG, max_sfb 0, no pulse/tns/gain control, then END
    private static final byte[] SILENT_BLOCK = {0x00, 0x00, 0x00, 0x07};
    private int pending = 0;

    public synchronized byte[] Enc(byte[] pcm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pending += pcm == null ? 0 : pcm.length;
        while (pending >= FRAME_BYTES) {
            pending -= FRAME_BYTES;
            int len = 7 + SILENT_BLOCK.length;
            out.write(0xFF);
            out.write(0xF1);                          // MPEG-4, layer 0, no CRC
            out.write((1 << 6) | (11 << 2));          // AAC-LC, 8000 Hz, channel bit 2 = 0
            out.write((1 << 6) | ((len >> 11) & 0x03)); // mono, frame length bits 12-11
            out.write((len >> 3) & 0xFF);
            out.write(((len & 0x07) << 5) | 0x1F);    // buffer fullness 0x7FF
            out.write(0xFC);                          // one raw data block
            out.write(SILENT_BLOCK, 0, SILENT_BLOCK.length);
        }
        return out.toByteArray();
    }
}
