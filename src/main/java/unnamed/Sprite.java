package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//sprite - contains texture and display on screen functions
public final class Sprite {

	private float vertices[];
	private float texCoords[];
	private int[] textureIds = new int[1];

	float texScaleV=1.0f;
	float texScaleU=1.0f;
	
	private FloatBuffer vertexBuffer; //vertices buffer
	private FloatBuffer texCoordBuffer; //texture coord buffer

	// constructor, creates a sprite object with the texture dimensions
	// or any other size to match quad and texture
	public Sprite(int width, int height) {

		// Four x,y corners walked in one direction for GL_TRIANGLE_FAN; texCoords lists the
		// matching corners in the same order.
		vertices=new float[]{0,height, width,height, width,0, 0,0};

		int texH=1;
		int texW=1;

		// Rounds up to a power of two, so 720x1200 gives 1024x2048, with texScaleU 0.703125 and
		// texScaleV 0.5859375.
		while(texH<height)
			texH*=2;

		while(texW<width)
			texW*=2;

		// coordinates of the actual color data in the power-of-two texture
		texScaleV=height/(float)texH;
		texScaleU=width/(float)texW;
				
		// Assumes the bitmap has the rounded-up size, with the art in its first width x height
		// pixels.
		texCoords=new float[]{0f,texScaleV, texScaleU,texScaleV, texScaleU,0f, 0f,0f};
		
		// Four bytes per float, in native order for GL. The buffers are direct so GL can read them
		// outside the Java heap.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4); //create a vertex buffer
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
		
		ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(texCoords.length * 4); //create a texture buffer
		byteBuffer2.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuffer2.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		((Buffer) texCoordBuffer).position(0);
	}

	// draw the sprite quad on screen
	// a scale of 0 draws nothing and leaves the matrix alone, as scaling by 0 cannot be undone
	public void drawSprite(GL10 gl, float xPos, float yPos, float red, float green, float blue, float alpha, float scaleX, float scaleY)  {
		if ((scaleX==0)||(scaleY==0))
			return;

		// The translation and scale are undone at the end, so callers can draw sprites one after
		// another without pushing the matrix.
		gl.glTranslatef(xPos, yPos, 0.0f);
		gl.glScalef(scaleX, scaleY, 1f);

		gl.glColor4f(red, green, blue, alpha);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays (GL10.GL_TRIANGLE_FAN, 0, 4);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glScalef(1/scaleX,1/scaleY,1f);
		gl.glTranslatef(-xPos, -yPos, 0.0f);
	}

	// draw untinted at original size
	public void drawAt(GL10 gl, float xPos, float yPos) {
		drawSprite(gl, xPos, yPos,1f,1f,1f,1f,1f,1f);
	}

	// draw with a color tint at original size
	public void drawTinted(GL10 gl, float xPos, float yPos, 
			float red, float green, float blue, float alpha) {

		drawSprite(gl, xPos, yPos,red,green,blue,alpha,1f,1f);
	}
	
	/**
	 * Creates a new texture name on each call. It must run on the GL thread while its context is
	 * current.
	 */
	public void loadTexture(GL10 gl, Context context, int id) {

		InputStream is = context.getResources().openRawResource(id);
		
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		gl.glGenTextures(1, textureIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

		Log.w("Space Shooter","texture loaded. Num: "+Integer.toString(textureIds[0])+" id: "+Integer.toString(id));
		
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// GL keeps its own copy after the upload, so the bitmap is no longer needed.
		bitmap.recycle();

	}

	public void releaseTexture(GL10 gl) {
		// textureIds[0] still holds the deleted name after this call.
		gl.glDeleteTextures(1, textureIds, 0);
		Log.w("Space Shooter","texture freed: "+Integer.toString(textureIds[0]));
	}

}
