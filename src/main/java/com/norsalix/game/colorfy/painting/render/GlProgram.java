/*
 * Base for the overlay's GL drawables. It compiles and links a shader pair into programId, offers
 * uniform and attribute lookups, and holds per-object alpha, a hidden flag, scale and offset.
 * Subclasses call createProgram during init, and each of their draws calls this draw to bind the
 * program and upload u_Matrix before setting their own attributes and uniforms. Every method that
 * calls GLES20 must run on the thread that owns the GL context.
 */
package com.norsalix.game.colorfy.painting.render;

import android.opengl.GLES20;

import com.gl.screen.ScreenConfig;
import com.ihs.commons.log.Logger;
import com.norsalix.game.colorfy.painting.PaintingOverlay;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlProgram {
	protected float alpha = 1.0f;
	protected int programId;
	private boolean hidden = false;
	public float scale = 1.0f;
	public float offsetX = 0;
	public float offsetY = 0;
	PaintingOverlay renderer;

	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden){
		this.hidden = hidden;
	}
	public void setRenderer(PaintingOverlay layer) {
		renderer = layer;
	}

	/**
	 * Leaves programId at 0 if either shader fails to compile or if linking fails. A non-zero
	 * programId is reused; subclass init methods call release first, so it is normally 0 here.
	 */
	protected void createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader == 0) {
			Logger.d("CGOPENGL", "load vertext failed");
			return;
		}
		int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

		if (fragmentShader == 0) {
			Logger.d("CGOPENGL", "load fragment failed");
			return;
		}

		if (programId == 0) {
			programId = GLES20.glCreateProgram();
		}

		if (programId != 0) {
			GLES20.glAttachShader(programId, vertexShader);
			GLES20.glAttachShader(programId, fragmentShader);
			GLES20.glLinkProgram(programId);

			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);

			if (linkStatus[0] != GLES20.GL_TRUE) {
				Logger.d("CGOPENGL", "link shader failed");
				GLES20.glDeleteProgram(programId);
				programId = 0;
			}

			// Shaders already attached are only flagged for deletion by GL and stay alive as long
			// as the program does.
			GLES20.glDeleteShader(vertexShader);
			GLES20.glDeleteShader(fragmentShader);
		}

	}

	protected int getUniform(String name) {
		return GLES20.glGetUniformLocation(programId, name);
	}

	protected int getAttrib(String name) {
		return GLES20.glGetAttribLocation(programId, name);
	}

	public void draw() {
		GLES20.glUseProgram(programId);
		applyTransform();
	}

	/**
	 * Maps 0..255 to 0..1, so 128 becomes about 0.502. A value of 0 also sets the hidden flag, and
	 * any other value clears it.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha / 255f;
		if(alpha == 0){
			setHidden(true);
		}else{
			setHidden(false);
		}
	}

	FloatBuffer createFloatBuffer(float[] data) {
		// GLES20 buffer calls need a direct buffer in native byte order; rewinding to position 0
		// makes GL read from the first float.
		FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(data);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Returns 0 when the shader cannot be created or fails to compile.
	 */
	int compileShader(int type, String shaderCode) {
		int shaderId = GLES20.glCreateShader(type);
		if (shaderId != 0) {
			GLES20.glShaderSource(shaderId, shaderCode);
			GLES20.glCompileShader(shaderId);

			int[] compiled = new int[1];
			GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compiled, 0);
			if (compiled[0] == 0) {
				GLES20.glDeleteShader(shaderId);
				shaderId = 0;
				Logger.d("CGOPENGL", "load shader failed");
			}
		}

		return shaderId;
	}

	/**
	 * Uploads u_Matrix: offset and scale combined with the projection matrix.
	 */

	void applyTransform() {
		float[] modelMatrix = new float[16];
		android.opengl.Matrix.setIdentityM(modelMatrix, 0);
		android.opengl.Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0);
		android.opengl.Matrix.scaleM(modelMatrix, 0, scale, scale, 1.0f);

		int matrixUniform = GLES20.glGetUniformLocation(programId, "u_Matrix");

		float[] projectionMatrix = ScreenConfig.projectionMatrix;

		float[] finalMatrix = new float[16];
		// multiplyMM computes model times projection, so projection is applied to the vertex first
		// and the offset and scale then act in clip space. With scale 2 and offsetX 0.1, a
		// projected x of 0.3 ends at 0.7.
		android.opengl.Matrix.multiplyMM(finalMatrix, 0, modelMatrix, 0, projectionMatrix, 0);

		GLES20.glUniformMatrix4fv(matrixUniform, 1, false, finalMatrix, 0);
	}

	protected void release() {
		// Zeroing programId lets a later createProgram create a fresh program.
		if (programId != 0) {
			GLES20.glDeleteProgram(programId);
			programId = 0;
		}
	}
}
