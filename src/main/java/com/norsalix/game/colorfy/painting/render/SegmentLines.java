/*
 * Draws a fixed set of line segments in black, faded by alpha. The constructor converts each
 * segment's endpoints from pixels to GL units once, flipping y and multiplying by scale2. On the
 * GL thread, init compiles the program and uploads those vertices, and each draw binds them and
 * issues one GL_LINES call with two vertices per segment. Vertices are built only in the
 * constructor, so later changes to the list are not drawn.
 */
package com.norsalix.game.colorfy.painting.render;

import android.graphics.Paint;
import android.opengl.GLES20;

import com.gl.screen.ScreenConfig;
import com.norsalix.game.colorfy.painting.tool.LineSegment;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * Draws a list of line segments.
 */

public class SegmentLines extends GlProgram {

	private String vertexShaderSource = "uniform mat4 u_Matrix;" +
			"attribute vec4 a_Position;" +
			"void main() {" +
			"gl_Position = u_Matrix * a_Position;" +
			"}";
	private String fragmentShaderSource = "precision mediump float;" +
			"uniform vec4 u_Color;" +
			"void main() {" +
			"gl_FragColor = u_Color;" +
			"}";

	private int coordsPerVertex = 2;

	private float[] vertexData;
	private int vertexBufferId;
	private List<LineSegment> segments;
	private int scale2;
	private int colorLocation;
	private Paint paint = new Paint();
	private FloatBuffer vertexBuffer;

	public SegmentLines(List<LineSegment> points, int scale2) {
		super();
		segments = points;
		this.scale2 = scale2;
		vertexData = buildVertices();
	}

	/**
	 * Four floats per segment, start then end. A segment from (100, 50) to (300, 50) with unitSize
	 * 100 and scale2 2 becomes (2, -1) and (6, -1). An empty list gives an empty array and draws
	 * nothing.
	 */
	private float[] buildVertices() {
		int size = segments.size();
		float[] vertex = new float[size * 4];
		for (int i = 0; i < size; i++) {
			LineSegment seg = segments.get(i);

			vertex[4 * i + 0] = seg.start.x/ScreenConfig.unitSize * scale2;
			vertex[4 * i + 1] = seg.start.y * -1 / ScreenConfig.unitSize * scale2;
			vertex[4 * i + 2] = seg.end.x/ScreenConfig.unitSize * scale2;
			vertex[4 * i + 3] = seg.end.y * -1 / ScreenConfig.unitSize * scale2;
		}

		return vertex;
	}

	/**
	 * Does not delete an earlier buffer itself; init calls release first, which frees it.
	 */
	private void uploadBuffer() {
		int bufferIds[] = new int[1];
		GLES20.glGenBuffers(bufferIds.length, bufferIds, 0);
		vertexBufferId = bufferIds[0];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexData.length * 4, null, GLES20.GL_STATIC_DRAW);
		GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, vertexData.length * 4, vertexBuffer);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	private void bindAttributes() {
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
		// Releasing first lets init run again without keeping the previous program and buffer.
		release();

		vertexBuffer = createFloatBuffer(vertexData);

		createProgram(vertexShaderSource, fragmentShaderSource);
		GLES20.glUseProgram(programId);
		GLES20.glEnableVertexAttribArray(getAttrib("a_Position"));

		uploadBuffer();

		colorLocation = getUniform("u_Color");
	}


	@Override
	public void draw() {
		super.draw();
		bindAttributes();
		GLES20.glLineWidth(2.0f);

		// The colour is fixed at black; only the alpha channel varies, set through setAlpha.
		GLES20.glUniform4f(colorLocation, 0.0f, 0.0f, 0.0f, alpha);
		// One vertex per coordinate pair, so n segments draw 2n vertices as n separate lines.
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexData.length / coordsPerVertex);
	}


	@Override
	public void release() {
        super.release();
		if (vertexBufferId != 0) {
			int bufferIds[] = new int[1];
			bufferIds[0] = vertexBufferId;
			GLES20.glDeleteBuffers(bufferIds.length, bufferIds, 0);
			// Zeroing the id prevents a second release from deleting the same name.
			vertexBufferId = 0;
		}
	}
}
