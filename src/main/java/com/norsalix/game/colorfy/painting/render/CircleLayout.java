/*
 * Builds vertex rings for three concentric circles around a centre given in pixels, and draws a
 * fan in a single colour. setGeometry converts the centre and radii to GL units with y flipped,
 * fills one array of 1092 vertices, stores two packed ARGB colours and marks the data dirty. On
 * the GL thread, init compiles the program and uploads the array, and draw re-uploads it whenever
 * dirty is set. draw unpacks the first colour into u_Color1 and draws only the first 364 vertices
 * as a triangle fan. invalidate asks the owning renderer for another guide frame.
 */
package com.norsalix.game.colorfy.painting.render;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.gl.screen.ScreenConfig;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;

import java.nio.FloatBuffer;

public class CircleLayout extends GlProgram {
	private String vertexShaderSource = "uniform mat4 u_Matrix;" +
			"attribute vec4 a_Position;" +
			"varying vec4 gPosition;" +
			"void main() {" +
			"gl_Position = u_Matrix * a_Position;" +
			"gPosition = u_Matrix * a_Position;" +
			"}";
	private String fragmentShaderSource = "precision mediump float;" +
			"uniform mat4 u_Matrix1;" +
			"uniform vec4 u_Color1;" +
			"varying vec4 gPosition;" +

			"uniform float uXY;"+
			"uniform vec2 center;" +
			"uniform float radius3;" +
			"void main() {" +
			"gl_FragColor = u_Color1;" +
			"}";
	private int colorUniform1;
	private int colorUniform2;
	private int colorUniform3;

	private int radiusUniform1;
	private int radiusUniform2;
	private int radiusUniform3;
	int xyUniform;
	private int centerUniform;

	private float radius1, radius2, radius3;
	private int colorValue, colorValue2;
	private int vertexBufferId;
	private int unusedColorIndex;
	/**
	 * Set by setGeometry and cleared once the GPU buffer holds the new vertices, either in init or
	 * in refreshBuffer called from draw.
	 */
	private boolean dirty = false;

	private float centerX, centerY;

	private int coordsPerVertex = 2;
	private float[] vertexData;
	private FloatBuffer vertexBuffer;

	public CircleLayout(PointF center, float r1, int c1, float r2, int c2, float r3, int unused){
		setGeometry(center, r1, c1, r2, c2, r3, unused);
	}
	public void setGeometry(PointF center, float r1, int c1, float r2, int c2, float r3, int unused){
		/* convert the center to GL units, y flipped */
		centerX = center.x / ScreenConfig.unitSize ;
		// Screen y grows downward while GL y grows upward, so y is negated: a centre at pixel
		// (300, 200) with unitSize 100 becomes (3, -2).
		centerY = center.y * -1.0f / ScreenConfig.unitSize ;

		if (vertexData == null) {
			// 364 vertices per circle, two floats each, three circles: 2184 floats. The array is
			// allocated once and refilled by later calls.
			vertexData = new float[364 * 2 * 3];
		}
		int i = 0;
		r3 /= ScreenConfig.unitSize;
		r1 /= ScreenConfig.unitSize;
		r2 /= ScreenConfig.unitSize;

		/*
		 * calculate coordinates of the three circles
		 */

		vertexData[0] = centerX;
		// Vertex 0 is the centre, the hub of the triangle fan that draw uses, and vertices 1 to
		// 363 lie on the r1 circle.
		vertexData[1] = centerY;
		for (i = 1; i < 364; i ++){
			vertexData[i * 2 + 0] = centerX + (float)(r1 * Math.cos(i * 0.017444444444444446));
			vertexData[i * 2 + 1] = centerY + (float)(r1 * Math.sin(i * 0.017444444444444446));
		}
		vertexData[i * 2 + 0] = centerX + r2;
		vertexData[i * 2 + 1] = centerY + r2;

		// Vertices 364 to 727 lie on the r2 circle and 728 to 1091 on the r3 circle; their angles
		// keep counting from the vertex index rather than restarting at zero.
		for (; i < 364 * 2; i ++){
			vertexData[i * 2 + 0] = centerX + (float)(r2 * Math.cos(i * 0.017444444444444446));
			vertexData[i * 2 + 1] = centerY + (float)(r2 * Math.sin(i * 0.017444444444444446));
		}

		vertexData[i * 2 + 0] = centerX + r3;
		vertexData[i * 2 + 1] = centerY + r3;

		for (; i < 364 * 3; i ++){
			vertexData[i * 2 + 0] = centerX + (float)(r3 * Math.cos(i * 0.017444444444444446));
			vertexData[i * 2 + 1] = centerY + (float)(r3 * Math.sin(i * 0.017444444444444446));
		}
		radius3 = r3;
		radius1 = r1;
		radius2 = r2;
		colorValue = c1;
		colorValue2 = c2;
		unusedColorIndex = unused;
		dirty = true;
	}
	/**
	 * Deletes the previous buffer before generating a new one, so repeated refreshes keep one
	 * buffer per layout. It reads vertexBuffer, which must be rebuilt from vertexData first.
	 */
	private void uploadBuffer() {
		if(vertexBufferId != 0){
			int bufferIds[] = new int[1];
			bufferIds[0] = vertexBufferId;
			GLES20.glDeleteBuffers(1, bufferIds, 0);
		}
		int bufferIds[] = new int[1];
		GLES20.glGenBuffers(bufferIds.length, bufferIds, 0);
		vertexBufferId = bufferIds[0];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.length * 4, null, GLES20.GL_STATIC_DRAW);
		GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, vertexData.length * 4, vertexBuffer);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	private void bindAttributes(){
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
			int positionAttri = getAttrib("a_Position");
			GLES20.glVertexAttribPointer(
					positionAttri, coordsPerVertex, /*coordinates per vertex*/
					GLES20.GL_FLOAT, false,
					8, // stride in bytes
					0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

    public void init() {
        release();
	vertexBuffer	= createFloatBuffer(vertexData);

        createProgram(vertexShaderSource, fragmentShaderSource);
		GLES20.glUseProgram(programId);
        GLES20.glEnableVertexAttribArray(getAttrib("a_Position"));

	uploadBuffer();

		// Names the shader does not declare, or declares but never uses, may return location -1,
		// and GL ignores uniform uploads made to -1.
		colorUniform1 = getUniform("u_Color1");
		colorUniform2 = getUniform("u_Color2");
		colorUniform3 = getUniform("u_Color3");

		radiusUniform1 = getUniform("radius1");
		radiusUniform2 = getUniform("radius2");
		radiusUniform3 = getUniform("radius3");

		centerUniform = getUniform("center");
		xyUniform = GLES20.glGetUniformLocation(programId, "uXY");

	dirty = false;
    }

	/**
     * Uploads the combined matrix to both u_Matrix and u_Matrix1.
     */
    @Override
    void applyTransform() {
        float[] modelMatrix = new float[16];
        android.opengl.Matrix.setIdentityM(modelMatrix, 0);
        android.opengl.Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0);
        android.opengl.Matrix.scaleM(modelMatrix, 0, scale, scale, 1.0f);

        int matrixUniform = GLES20.glGetUniformLocation(programId, "u_Matrix");

        float[] projectionMatrix = ScreenConfig.projectionMatrix;

        float[] finalMatrix = new float[16];
        android.opengl.Matrix.multiplyMM(finalMatrix, 0, modelMatrix, 0, projectionMatrix, 0);

        GLES20.glUniformMatrix4fv(matrixUniform, 1, false, finalMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "u_Matrix1"), 1, false, finalMatrix, 0);
    }

    /**
     * Rebuilds the client buffer from the current vertexData and re-uploads it. Calling this from
     * draw means setGeometry itself makes no GL calls.
     */
    void refreshBuffer(){
	    vertexBuffer	= createFloatBuffer(vertexData);

GLES20.glEnableVertexAttribArray(getAttrib("a_Position"));
	    uploadBuffer();
	    dirty = false;
    }

	@Override
	public void draw() {
	    super.draw();

	    if(dirty){
		refreshBuffer();
	    }
bindAttributes();

		// Width over height of the view, sent to uXY.
		float ratio = (float)ScreenConfig.viewWidth/ScreenConfig.viewHeight;
		GLES20.glUniform1f(xyUniform, ratio);
	    // Unpacks a packed ARGB int. Masking with 0xff after the shift also strips sign extension
	    // when the alpha byte is 0x80 or above: 0x80FF0000 gives r 255, g 0, b 0, a 128, uploaded
	    // as 1, 0, 0, 0.502.
	    float r = (colorValue >> 16) & 0xff;
	    float g = (colorValue >> 8) & 0xff;
	    float b = colorValue & 0xff;
	    float a = (colorValue >> 24) & 0xff;

		    GLES20.glUniform4f(colorUniform1, r / 255, g / 255, b / 255, a / 255);

		    GLES20.glUniform1f(radiusUniform1, radius1 * scale);
		    GLES20.glUniform1f(radiusUniform2, radius2 * scale);
		    // radius3 is sent squared after scaling: 0.5 at scale 2 sends 1.0.
		    GLES20.glUniform1f(radiusUniform3, radius3 * scale * (radius3 * scale));

		    GLES20.glUniform2f(centerUniform, centerX, centerY);
		    // 2184 floats / 2 / 3 = 364 vertices, so the fan covers only the centre and the r1
		    // ring.
		    GLES20.glDrawArrays(
				    /*whole circle is GLES20.GL_TRIANGLE_FAN, half is GL_TRIANGLE_STRIP*/
				    GLES20.GL_TRIANGLE_FAN, 0, vertexData.length / coordsPerVertex/ 3);

			// The second colour is unpacked the same way and written into u_Color1 after the draw
			// call.
			r = (colorValue2 >> 16) & 0xff;
			g = (colorValue2 >> 8) & 0xff;
			b = colorValue2 & 0xff;
			a = (colorValue2 >> 24) & 0xff;

			GLES20.glUniform4f(colorUniform1, r / 255, g / 255, b / 255, a / 255);
	}

	/*notify redraw after calculation*/
	public void invalidate(){
		if(renderer != null)
			renderer.requestGuideRender();
		else
			EventLogger.logException("circlelayout_invalidate_render_null");
	}
	@Override
	public void release() {
        super.release();

        // Zeroing the id keeps a later uploadBuffer or release from deleting this name again.
        if (vertexBufferId != 0) {
	    int bufferIds[] = new int[1];
	    bufferIds[0] = vertexBufferId;
	    GLES20.glDeleteBuffers(bufferIds.length, bufferIds, 0);
	    vertexBufferId = 0;
        }
	}

}
