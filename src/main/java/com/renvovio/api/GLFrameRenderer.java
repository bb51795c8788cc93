/*
 * Renders I420 video frames from the native JNIInterface onto a GLSurfaceView. On each
 * onDrawFrame, while frame fetching is enabled, getFrameMore fills the shared yuv buffer and
 * reports the frame size for this channel; the Y, U and V planes are then uploaded into three
 * luminance textures and drawn on a full-screen quad whose fragment shader converts YUV to RGB.
 * Until a first frame has been uploaded only a black clear is drawn.
 */
package com.renvovio.api;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import com.renvovio.Lancensapp.JNIInterface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 把解码出的I420帧画到GLSurfaceView上
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    /**
     * Passes each vertex position and texture coordinate straight through to the fragment stage.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPos;attribute vec2 aTex;varying vec2 vTex;"
            + "void main(){gl_Position=aPos;vTex=aTex;}";
    /**
     * Each texture holds one plane in its red channel; U and V are centred by subtracting 0.5 and
     * combined with Y using BT.601 full-range coefficients, e.g. y=0.5 with u=v=0 gives grey 0.5.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;varying vec2 vTex;uniform sampler2D tY;uniform sampler2D tU;uniform sampler2D tV;"
            + "void main(){float y=texture2D(tY,vTex).r;float u=texture2D(tU,vTex).r-0.5;float v=texture2D(tV,vTex).r-0.5;"
            + "gl_FragColor=vec4(y+1.402*v,y-0.344*u-0.714*v,y+1.772*u,1.0);}";
    /**
     * Four corners drawn as a triangle strip cover clip space from -1 to 1.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * The v coordinate is flipped against the vertices so the frame's first row appears at the
     * top.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private GLSurfaceView glSurfaceView;
    private int channel;
    /**
     * volatile so values written on other threads are seen by the GL thread.
     */
    private volatile int viewWidth;
    private volatile int viewHeight;
    private volatile boolean getFrameAble = false;
    /**
     * Holds one 1920x1080 I420 frame: 2073600 luma bytes plus 2 x 518400 chroma bytes = 3110400.
     */
    private byte[] yuv = new byte[1920 * 1080 * 3 / 2];
    /**
     * Zero means no frame has been uploaded yet, and drawing is skipped until one has.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Direct buffers, reallocated only when the frame size changes.
     */
    private ByteBuffer yPlane, uPlane, vPlane;
    private int program;
    private int[] textures = new int[3];
    private FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private FloatBuffer texBuffer = floatBuffer(TEX_COORDS);

    public GLFrameRenderer(Context context, GLSurfaceView glSurfaceView, DisplayMetrics dm, int channel) {
        this.glSurfaceView = glSurfaceView;
        this.channel = channel;
        // The screen size serves as the viewport until onSurfaceChanged or updateWidthHeight
        // replaces it.
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;
    }

    public void updateWidthHeight(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setGetFrameAble(boolean getFrameAble) {
        // Enabling requests one render so fetching starts even if the view renders only on
        // request; later draws fetch a frame only while this is true.
        this.getFrameAble = getFrameAble;
        if (getFrameAble) {
            glSurfaceView.requestRender();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs again whenever the GL context is recreated, so program and textures are rebuilt,
        // and the video size is reset to force fresh plane buffers and texture uploads.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Rows of odd-width planes are not 4-byte aligned, e.g. a 321-byte chroma row, so
        // alignment 1 keeps them from being misread.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Setting the viewport on every frame makes size changes from either setter take effect on
        // the next draw.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (getFrameAble) {
            // params starts with the last size and is read back afterwards as the new frame's
            // width and height.
            int[] params = new int[]{videoWidth, videoHeight};
            // A frame is used only if the call returns a positive value, both sizes are positive,
            // and Y plus two rounded-up half-size chroma planes fit in yuv; e.g. 640x480 needs
            // 307200 + 2 x 76800 = 460800 bytes. Otherwise the previous textures are drawn again.
            if (JNIInterface.getFrameMore(yuv, params, channel) > 0 && params[0] > 0 && params[1] > 0
                    && params[0] * params[1] + 2 * ((params[0] + 1) / 2) * ((params[1] + 1) / 2) <= yuv.length) {
                uploadFrame(params[0], params[1]);
            }
        }
        // Nothing uploaded yet, so only the black clear is shown.
        if (videoWidth == 0) {
            return;
        }
        GLES20.glUseProgram(program);
        String[] samplers = {"tY", "tU", "tV"};
        // Binds texture unit i to sampler i so tY, tU and tV read the Y, U and V textures.
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
    }

    /**
     * 把I420的Y、U、V三个平面传到三张纹理
     */
    private void uploadFrame(int width, int height) {
        // Chroma planes are half size rounded up: 641x481 gives 321x241.
        int ySize = width * height;
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        // Also true for the first frame after onSurfaceCreated reset the size to 0, so buffers
        // always exist before the puts below.
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            yPlane = ByteBuffer.allocateDirect(ySize);
            uPlane = ByteBuffer.allocateDirect(cw * ch);
            vPlane = ByteBuffer.allocateDirect(cw * ch);
        }
        yPlane.clear();
        // I420 layout: all of Y first, then all of U, then all of V; position(0) rewinds each
        // buffer for glTexImage2D.
        yPlane.put(yuv, 0, ySize).position(0);
        uPlane.clear();
        uPlane.put(yuv, ySize, cw * ch).position(0);
        vPlane.clear();
        vPlane.put(yuv, ySize + cw * ch, cw * ch).position(0);
        texImage(textures[0], width, height, yPlane);
        texImage(textures[1], cw, ch, uPlane);
        texImage(textures[2], cw, ch, vPlane);
    }

    private void texImage(int texture, int width, int height, ByteBuffer plane) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // GL_LUMINANCE copies each byte into r, g and b, which is why the shader samples only .r.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] data) {
        // glVertexAttribPointer reads floats from client memory, which needs a direct buffer in
        // native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }
}
