/*
 * Renders one bitmap as a full-viewport quad through a GLES 2.0 program and can write the rendered
 * square to a JPEG. onSurfaceCreated compiles the shaders and uploads the bitmap as a texture.
 * onDrawFrame sets a square viewport at the top left, feeds the adjustment fields and the FILTERS
 * row chosen by static shader_selection into uniforms, and draws. The fragment shader adjusts the
 * source, tints, resaturates and warms a copy, adjusts that copy with the *_filter values, and
 * blends both. After setIs_save(true), the next frame is read back through saveFrame.
 */
package com.daldavo.client.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Environment;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 发布图片时的滤镜渲染器（OpenGL ES 2.0，给GLSurfaceView用）。
 * 把图片画成一张正方形纹理，先按图片参数（亮度、对比度、饱和度、r/g/b增益）调整，
 * 再叠加shader_selection选中的滤镜（0为原图，1～10为各种色调），滤镜颜色再按*_filter参数调整，
 * 最后按filter_al（0～1）把滤镜结果和原图混合。
 * setIs_save(true)后下一帧把画面读出来保存成 SD卡/faceImage.jpg（发布页从这里读图）。
 */
public class GLLayer implements GLSurfaceView.Renderer {

	private static final String TAG = "GLLayer";

	/** 当前滤镜序号，0为原图 */
	public static int shader_selection = 0;

	/** 各滤镜的色调 {r, g, b, 饱和度系数, 暖色偏移} */
	private static final float[][] FILTERS = {
			{ 1.00f, 1.00f, 1.00f, 1.00f, 0.00f }, // 原图
			{ 1.10f, 0.88f, 0.92f, 1.10f, 0.03f }, // 玫瑰
			{ 1.08f, 0.92f, 1.02f, 1.20f, 0.02f }, // 牡丹
			{ 1.02f, 1.02f, 0.96f, 0.85f, 0.04f }, // 百合
			{ 1.05f, 1.04f, 0.85f, 1.05f, 0.05f }, // 水仙
			{ 0.85f, 0.92f, 1.15f, 1.10f, -0.03f }, // 蓝色妖姬
			{ 1.04f, 1.06f, 0.90f, 0.90f, 0.02f }, // 雏菊
			{ 0.98f, 0.90f, 1.10f, 0.95f, 0.00f }, // 薰衣草
			{ 1.06f, 0.96f, 1.00f, 0.90f, 0.06f }, // 樱花
			{ 1.05f, 0.98f, 0.80f, 0.50f, 0.03f }, // 古典
			{ 1.12f, 0.95f, 0.95f, 1.30f, 0.00f }, // 郁金香
	};

	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";

	/**
	 * adjust adds brightness, scales contrast about 0.5, mixes between luma grey and the colour
	 * for saturation, then applies per-channel gains and clamps to 0..1. For a channel of 0.7 with
	 * brightness 0.1 and contrast 1.5, the result is (0.8-0.5)*1.5+0.5 = 0.95.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "uniform sampler2D uTexture;\n"
			// x亮度 y对比度 z饱和度
			+ "uniform vec3 uImage;\n"
			+ "uniform vec3 uImageRgb;\n"
			+ "uniform vec3 uFilter;\n"
			+ "uniform vec3 uFilterRgb;\n"
			+ "uniform vec3 uTint;\n"
			// x饱和度系数 y暖色偏移
			+ "uniform vec2 uTone;\n"
			+ "uniform float uAlpha;\n"
			+ "const vec3 W = vec3(0.299, 0.587, 0.114);\n"
			+ "vec3 adjust(vec3 c, vec3 p, vec3 rgb) {\n"
			+ "  c = c + p.x;\n"
			+ "  c = (c - 0.5) * p.y + 0.5;\n"
			+ "  float l = dot(c, W);\n"
			+ "  c = mix(vec3(l), c, p.z);\n"
			+ "  return clamp(c * rgb, 0.0, 1.0);\n"
			+ "}\n"
			+ "void main() {\n"
			+ "  vec4 src = texture2D(uTexture, vTexCoord);\n"
			+ "  vec3 base = adjust(src.rgb, uImage, uImageRgb);\n"
			+ "  vec3 f = base * uTint;\n"
			+ "  float l = dot(f, W);\n"
			+ "  f = mix(vec3(l), f, uTone.x);\n"
			+ "  f = f + vec3(uTone.y, uTone.y * 0.5, -uTone.y);\n"
			+ "  f = adjust(clamp(f, 0.0, 1.0), uFilter, uFilterRgb);\n"
			+ "  gl_FragColor = vec4(mix(base, f, clamp(uAlpha, 0.0, 1.0)), src.a);\n"
			+ "}\n";

	/**
	 * Corners run bottom-left, bottom-right, top-left, top-right, drawn as a triangle strip
	 * covering the whole viewport. TEX_COORDS pairs them in the same order.
	 */
	private static final float[] VERTICES = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	/** 纹理坐标：图片第一行在上 */
	private static final float[] TEX_COORDS = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };

	private final Bitmap bitmap;
	private final int size;

	/**
	 * These values feed uImage and uImageRgb. The defaults of 0 brightness, contrast 1, saturation
	 * 1 and gains of 1 leave colours unchanged.
	 */
	private float bright = 0f;
	private float contrast = 1f;
	private float saturation = 1f;
	private float filter_r = 1f;
	private float filter_g = 1f;
	private float filter_b = 1f;
	/**
	 * Blend weight of the filtered result, clamped to 0..1 in the shader. It is ignored while
	 * shader_selection is 0.
	 */
	private float filter_al = 1f;
	/**
	 * These values drive the second adjust pass on the tinted colour through uFilter and
	 * uFilterRgb, with the same neutral defaults.
	 */
	private float bright_filter = 0f;
	private float contrast_filter = 1f;
	private float saturation_filter = 1f;
	private float filter_r_filter = 1f;
	private float filter_g_filter = 1f;
	private float filter_b_filter = 1f;
	/**
	 * Volatile because the caller's thread sets it, while the GLSurfaceView render thread reads
	 * and clears it.
	 */
	private volatile boolean is_save = false;

	private int program;
	private int textureId;
	private int viewWidth;
	private int viewHeight;
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texBuffer;

	/**
	 * @param context 上下文
	 * @param bitmap 要处理的图片
	 * @param size 显示和保存的边长（像素，一般为屏幕宽）
	 */
	public GLLayer(Context context, Bitmap bitmap, int size) {
		this.bitmap = bitmap;
		this.size = size;
		vertexBuffer = toBuffer(VERTICES);
		texBuffer = toBuffer(TEX_COORDS);
	}

	private static FloatBuffer toBuffer(float[] data) {
		// Direct buffer in native byte order, as glVertexAttribPointer needs. Position is reset to
		// 0 so GL reads from the start.
		FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(data).position(0);
		return fb;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		textureId = tex[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// A null or recycled bitmap leaves the texture without image data.
		if (bitmap != null && !bitmap.isRecycled()) {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// program is 0 when compiling or linking failed, and frames are then only cleared.
		if (program == 0) {
			return;
		}
		// 正方形画面，边长取size和画面的较小者，放在左上
		int side = Math.min(size > 0 ? size : viewWidth, Math.min(viewWidth, viewHeight));
		// GL's window origin is bottom-left, so y = viewHeight - side puts the square at the top.
		// For example, a 1080x1500 view with size 1080 gets the viewport (0, 420, 1080, 1080).
		GLES20.glViewport(0, viewHeight - side, side, side);
		GLES20.glUseProgram(program);

		int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
		int aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		GLES20.glEnableVertexAttribArray(aPosition);
		GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(aTexCoord);
		GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);

		float[] f = FILTERS[Math.max(0, Math.min(FILTERS.length - 1, shader_selection))];
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uImage"), bright, contrast, saturation);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uImageRgb"), filter_r, filter_g, filter_b);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uFilter"), bright_filter, contrast_filter,
				saturation_filter);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uFilterRgb"), filter_r_filter, filter_g_filter,
				filter_b_filter);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uTint"), f[0], f[1], f[2]);
		GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uTone"), f[3], f[4]);
		// Alpha 0 for the original filter shows only the adjusted base, so the *_filter values
		// have no visible effect then.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), shader_selection == 0 ? 0f : filter_al);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(aPosition);
		GLES20.glDisableVertexAttribArray(aTexCoord);

		// The read happens right after drawing in the same onDrawFrame, before GLSurfaceView swaps
		// buffers, so it captures this frame. The flag is cleared first so each request saves
		// once.
		if (is_save) {
			is_save = false;
			saveFrame(0, viewHeight - side, side);
		}
	}

	/** 把画面读出来存成SD卡/faceImage.jpg */
	private void saveFrame(int x, int y, int side) {
		if (side <= 0) {
			return;
		}
		IntBuffer buffer = IntBuffer.allocate(side * side);
		// RGBA with UNSIGNED_BYTE gives 4 bytes per pixel, one int each. The region matches the
		// drawing viewport.
		GLES20.glReadPixels(x, y, side, side, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		int[] rgba = buffer.array();
		int[] argb = new int[side * side];
		for (int row = 0; row < side; row++) {
			// GL的第0行在下面，翻过来
			int src = row * side;
			int dst = (side - 1 - row) * side;
			for (int col = 0; col < side; col++) {
				int p = rgba[src + col];
				// 内存中为RGBA字节，按小端整数读出为ABGR
				int r = p & 0xff;
				int g = (p >> 8) & 0xff;
				int b = (p >> 16) & 0xff;
				// Alpha is forced to opaque for the JPEG. For example, bytes R=0x10, G=0x20 and
				// B=0x30 become 0xFF102030.
				argb[dst + col] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		Bitmap out = Bitmap.createBitmap(argb, side, side, Bitmap.Config.ARGB_8888);
		File file = new File(Environment.getExternalStorageDirectory(), "faceImage.jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 95, fos);
			fos.flush();
		} catch (IOException e) {
			LogUtils.e(e.getMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			// The temporary bitmap is recycled whether or not writing succeeded.
			out.recycle();
		}
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		// A failed compile logs the compiler message and returns 0, which createProgram treats as
		// failure.
		if (status[0] == 0) {
			Log.e(TAG, "shader: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	private static int createProgram(String vertex, String fragment) {
		int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertex);
		int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragment);
		// If either shader fails, the result is 0 and onDrawFrame only clears the screen.
		if (vs == 0 || fs == 0) {
			return 0;
		}
		int prog = GLES20.glCreateProgram();
		GLES20.glAttachShader(prog, vs);
		GLES20.glAttachShader(prog, fs);
		GLES20.glLinkProgram(prog);
		int[] status = new int[1];
		GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e(TAG, "program: " + GLES20.glGetProgramInfoLog(prog));
			GLES20.glDeleteProgram(prog);
			return 0;
		}
		return prog;
	}

	public void setIs_save(boolean is_save) {
		this.is_save = is_save;
	}

	public float getBright() {
		return bright;
	}

	public void setBright(float bright) {
		this.bright = bright;
	}

	public float getContrast() {
		return contrast;
	}

	public void setContrast(float contrast) {
		this.contrast = contrast;
	}

	public float getSaturation() {
		return saturation;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	public float getFilter_r() {
		return filter_r;
	}

	public void setFilter_r(float filter_r) {
		this.filter_r = filter_r;
	}

	public float getFilter_g() {
		return filter_g;
	}

	public void setFilter_g(float filter_g) {
		this.filter_g = filter_g;
	}

	public float getFilter_b() {
		return filter_b;
	}

	public void setFilter_b(float filter_b) {
		this.filter_b = filter_b;
	}

	public float getFilter_al() {
		return filter_al;
	}

	public void setFilter_al(float filter_al) {
		this.filter_al = filter_al;
	}

	public float getBright_filter() {
		return bright_filter;
	}

	public void setBright_filter(float bright_filter) {
		this.bright_filter = bright_filter;
	}

	public float getContrast_filter() {
		return contrast_filter;
	}

	public void setContrast_filter(float contrast_filter) {
		this.contrast_filter = contrast_filter;
	}

	public float getSaturation_filter() {
		return saturation_filter;
	}

	public void setSaturation_filter(float saturation_filter) {
		this.saturation_filter = saturation_filter;
	}

	public float getFilter_r_filter() {
		return filter_r_filter;
	}

	public void setFilter_r_filter(float filter_r_filter) {
		this.filter_r_filter = filter_r_filter;
	}

	public float getFilter_g_filter() {
		return filter_g_filter;
	}

	public void setFilter_g_filter(float filter_g_filter) {
		this.filter_g_filter = filter_g_filter;
	}

	public float getFilter_b_filter() {
		return filter_b_filter;
	}

	public void setFilter_b_filter(float filter_b_filter) {
		this.filter_b_filter = filter_b_filter;
	}
}
