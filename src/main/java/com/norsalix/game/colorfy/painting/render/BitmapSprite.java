/*
 * Draws a bitmap as a textured rectangle whose top-left corner sits at the model origin. The
 * bitmap comes from the constructor or from setBitmap, and setSize scales the rectangle from
 * pixels into GL units. On the GL thread, init builds the program, uploads the texture, and fills
 * one vertex buffer with positions followed by texture coordinates. Each draw first uploads any
 * bitmap handed over by setBitmap under the object's lock, then binds the texture on unit 0 and
 * draws two triangles with the sprite's alpha applied. release deletes the texture, buffer and
 * program so init can run again.
 */
package com.norsalix.game.colorfy.painting.render;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.gl.screen.ScreenConfig;

import java.nio.FloatBuffer;

public class BitmapSprite extends GlProgram {
	private String vertexShaderSource = "uniform mat4 u_Matrix;" +
			"attribute vec4 a_Position;" +
			"attribute vec2 a_TexCoord;" +
			"attribute vec2 a_TexCoord2;" +
			"varying vec2 v_TexCoord;" +
			"void main() {" +
			"v_TexCoord = a_TexCoord;" +
			"gl_Position = u_Matrix * a_Position;" +
			"}";
	private String fragmentShaderSource = "precision mediump float;" +
			"varying vec2 v_TexCoord;" +
			"uniform sampler2D u_TextureUnit;" +
			"uniform float colorAlpha;" +
			"void main() {" +
			"gl_FragColor = texture2D(u_TextureUnit, v_TexCoord);" +
			"gl_FragColor = gl_FragColor * colorAlpha;" +
			"}";
	private int coordsPerVertex = 2;
	/**
	 * Two triangles cover x 0..1 and y 0..-1, so the quad hangs below and to the right of the
	 * origin. setSize rewrites these same twelve values in the same vertex order.
	 */
	protected float[] positionCoords = new float[]{
			0.0f, -1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f, //屏幕右上
			0.0f, -1.0f,
			1.0f, 0.0f,
			1.0f, -1.0f     //屏幕右下
	};

	/**
	 * Texture coordinate t runs downward from the bitmap's first row, so the bottom vertices (y
	 * -1) take t = 1 and the image appears upright.
	 */
	protected float[] texCoords = new float[]{
			0.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f, //texture 右上
			0.0f, 1.0f,
			1.0f, 0.0f,
			1.0f, 1.0f     //texture 右下
	};

	private int textureUnitLocation;
	private int alphaLocation;
	private int textureId;
	private int texCoordSize = 2;

	protected FloatBuffer texCoordBuffer;
	protected FloatBuffer positionBuffer;
	protected Bitmap bitmap;

	int vertexBufferId;
	/**
	 * Written by setBitmap and consumed by draw on the GL thread; both touch it only while holding
	 * this object's lock.
	 */
	private Bitmap pendingBitmap;


	public BitmapSprite(Bitmap bitmap) {
		this.bitmap = bitmap;
		texCoordBuffer = createFloatBuffer(texCoords);
		positionBuffer = createFloatBuffer(positionCoords);
	
	}
	public BitmapSprite() {
		texCoordBuffer = createFloatBuffer(texCoords);
		positionBuffer = createFloatBuffer(positionCoords);

	}

	/**
	 * Reuses the current texture name when there is one, so a new bitmap replaces the old image in
	 * place; otherwise it generates a name. Returns 0 if generation fails, and because
	 * updateTexture stores that 0, the next upload tries to generate again. GL_TEXTURE_2D is left
	 * unbound on return.
	 */
	int uploadTexture(Bitmap bmp) {
		int[] textures = new int[1];
		if(textureId == 0){
			GLES20.glGenTextures(1, textures, 0);
		}else{
			textures[0] = textureId;
		}
		if (textures[0] == 0) {
			Log.e("CGOPENGL", "gen texture failed");
			return 0;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		//设置 放大缩小的filter
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		//设置边界 (WRAP_S) 【0， 1】
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		//设置边界（WRAP_T）【0， 1】
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

		//取消bitmap绑定
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		return textures[0];
	}

	protected void updateTexture(Bitmap bmp){
		textureId = uploadTexture(bmp);
	}
	
	public void setBitmap(Bitmap bmp) {
		synchronized (this) {
			pendingBitmap = bmp;
			this.bitmap = bmp;
		}
	}


	/**
	 * Converts pixel size to GL units by dividing by ScreenConfig.unitSize and negates the height
	 * so the quad extends downward: width 200 and height 50 with unitSize 100 give x 2 and y -0.5.
	 * Only the client-side buffer is rebuilt; the GPU copy is written in uploadBuffers, which init
	 * calls.
	 */
	public void setSize(int width, int height){
		PointF topLeft = new PointF(0, 0);
		PointF bottomLeft = new PointF(0, (float)-height/ScreenConfig.unitSize);
		PointF topRight = new PointF((float)width/ScreenConfig.unitSize, 0);
		PointF bottomRight = new PointF((float)width/ScreenConfig.unitSize, (float)-height/ScreenConfig.unitSize);

		// Vertices 0 and 3 are both bottom-left, and 2 and 4 are both top-right, because the two
		// triangles share that diagonal.
		positionCoords[0] = positionCoords[6] = bottomLeft.x;
		positionCoords[1] = positionCoords[7] = bottomLeft.y;

		positionCoords[2] = topLeft.x;
		positionCoords[3] = topLeft.y;

		positionCoords[4] = positionCoords[8]= topRight.x;
		positionCoords[5] = positionCoords[9]= topRight.y;

		positionCoords[10]= bottomRight.x;
		positionCoords[11]= bottomRight.y;

		positionBuffer = createFloatBuffer(positionCoords);
	}
	/* upload buffer*/
	private void uploadBuffers() {
		int positionAttri = getAttrib("a_Position");
		int textureAttri = getAttrib("a_TexCoord");

		GLES20.glEnableVertexAttribArray(positionAttri);
		GLES20.glEnableVertexAttribArray(textureAttri);

		int bufferIds[] = new int[1];
		GLES20.glGenBuffers(bufferIds.length, bufferIds, 0);
		vertexBufferId = bufferIds[0];
		//glBindBuffer set current buffer, now it is vertexBuffer
		//after that, the following buffer calls affect this buffer
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		// One buffer holds both arrays: the 12 position floats take bytes 0..47 and the 12 texture
		// floats follow at byte 48, 96 bytes in all.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, positionCoords.length * 4 + texCoords.length * 4, null, GLES20.GL_STATIC_DRAW);
		GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, positionCoords.length * 4, positionBuffer);
		GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, positionCoords.length * 4 , texCoords.length * 4, texCoordBuffer);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	private void bindAttributes() {
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		int positionAttri = getAttrib("a_Position");
		int textureAttri = getAttrib("a_TexCoord");

		// positions first, texture coordinates after them in the same buffer; stride is 8 bytes
		GLES20.glVertexAttribPointer(positionAttri, 2, GLES20.GL_FLOAT, false, 8, 0);
		// The offset is positionCoords.length * 4, which is 48 bytes for the default twelve floats
		// and matches where uploadBuffers wrote the texture block.
		GLES20.glVertexAttribPointer(textureAttri, 2, GLES20.GL_FLOAT, false, 8, positionCoords.length * 4);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	/**
	 * Must run on the thread that owns the GL context. It calls release first, so a repeated init
	 * frees the earlier program, texture and buffer.
	 */
	public void init() {
        release();
		createProgram(vertexShaderSource, fragmentShaderSource);
		GLES20.glUseProgram(programId);

		textureUnitLocation = getUniform("u_TextureUnit");
		alphaLocation = getUniform("colorAlpha");

		updateTexture(bitmap);
		uploadBuffers();

		GLES20.glEnable(GLES20.GL_BLEND);
		// Source factor ONE with ONE_MINUS_SRC_ALPHA expects premultiplied colour; the fragment
		// shader scales all four channels by colorAlpha, so a faded sprite stays consistent with
		// that blend.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void draw() {
		super.draw();
		synchronized (this) {
			// Uploading here keeps texture calls on the GL thread, and clearing the field
			// afterwards means each handed-over bitmap is uploaded once.
			if (pendingBitmap != null) {
				updateTexture(pendingBitmap);
				pendingBitmap = null;
			}
		}
		bindAttributes();

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		GLES20.glUniform1i(textureUnitLocation, 0);
		GLES20.glUniform1f(alphaLocation, alpha);


		// Twelve coordinates at two per vertex give six vertices, the two triangles of the quad.
		GLES20.glDrawArrays(
				GLES20.GL_TRIANGLES, 0, positionCoords.length / coordsPerVertex);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	@Override
	public void release() {
        super.release();
		// Zeroing the ids lets uploadTexture generate a fresh texture and lets a second release
		// skip names already deleted.
		if (textureId != 0) {
			int[] tmp = new int[1];
			tmp[0] = textureId;
			GLES20.glDeleteTextures(1, tmp, 0);
			textureId = 0;
		}

		if (vertexBufferId != 0) {
			int[] tmp = new int[1];
			tmp[0] = vertexBufferId;
			GLES20.glDeleteBuffers(1, tmp, 0);
			vertexBufferId = 0;
		}

	}


}
