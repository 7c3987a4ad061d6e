/*
 * Rasterises the 95 printable ASCII glyphs of a font asset with Paint into one power-of-two GLES 1
 * texture, 16 equal cells to a row, and records each glyph's advance. getTextWidth and drawText
 * turn those pixel advances into design units through the screen scale and the public
 * scaleX/scaleY. drawText then emits two textured triangles per character. loadFont must have run
 * first, on the GL thread; until then every advance is 0 and the texture id is 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

// FontRenderer - draws text from one texture holding the glyphs of a font asset
public final class FontRenderer {

	// printable ASCII, laid out in rows of 16 cells in the texture
	private static final int FIRST = 32;
	private static final int LAST = 126;
	private static final int COLUMNS = 16;

	private final Context context;
	// screen pixels per design unit, across and down
	private final float screenScaleX;
	private final float screenScaleY;

	// the text's own scale
	public float scaleX = 1f;
	public float scaleY = 1f;

	/**
	 * charHeight is a line's height in pixels and heightDivisor the pixels per design unit down, so
	 * charHeight*scaleY/heightDivisor is a line's height in design units.
	 */
	int charHeight = 0;
	float heightDivisor = 1f;

	private final float widths[] = new float[LAST - FIRST + 1]; // advance of each glyph in pixels
	private int cellWidth = 0;
	private int textureWidth = 1;
	private int textureHeight = 1;
	private final int[] textureIds = new int[1];

	private float red = 1f, green = 1f, blue = 1f, alpha = 1f;

	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;

	// designHeight is the height of the design space that scaleY maps the screen to
	public FontRenderer(Context context, GL10 gl, float scaleX, float scaleY, int designHeight) {
		this.context = context;
		this.screenScaleX = scaleX;
		this.screenScaleY = scaleY;
		this.heightDivisor = scaleY;
	}

	/**
	 * Renders the glyphs of the font asset at the pixel size that ends its name (Verdana34.bff is
	 * 34 px) into a texture. It must run on the GL thread while its context is current.
	 */
	public void loadFont(String name, GL10 gl) throws IOException {
		context.getAssets().open(name).close(); // IOException when there is no such asset
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(), name));
		// Every digit in the name is kept, so Verdana34.bff gives 34. A name with digits elsewhere
		// joins them all, and a name with no digits throws NumberFormatException.
		paint.setTextSize(Integer.parseInt(name.replaceAll("\\D", "")));
		paint.setColor(Color.WHITE);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// ascent is negative, so an ascent of -32 with a descent of 7 gives a 39 px line.
		charHeight = metrics.descent - metrics.ascent;

		for (int i = 0; i < widths.length; i++) {
			widths[i] = paint.measureText(String.valueOf((char) (FIRST + i)));
			// The cell is the widest advance rounded up plus 2, leaving one spare pixel on each
			// side: a widest glyph of 20.3 px gives 23.
			cellWidth = Math.max(cellWidth, (int) Math.ceil(widths[i]) + 2);
		}
		int rows = (widths.length + COLUMNS - 1) / COLUMNS;
		// GLES 1 textures need power-of-two sides. Cells of 23 px need 368 px across, so the width
		// doubles up to 512.
		while (textureWidth < COLUMNS * cellWidth)
			textureWidth *= 2;
		while (textureHeight < rows * charHeight)
			textureHeight *= 2;

		// white glyphs on transparent: the bitmap is premultiplied, as the blend function expects
		Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < widths.length; i++) {
			// x skips the padding pixel. y is the baseline, the row's top minus the negative
			// ascent, so each glyph's top meets its row's top.
			canvas.drawText(String.valueOf((char) (FIRST + i)),
					(i % COLUMNS) * cellWidth + 1, (i / COLUMNS) * charHeight - metrics.ascent, paint);
		}

		gl.glGenTextures(1, textureIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	// tints the text drawn after this call
	public void setColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	// the glyph's cell in the texture; characters outside printable ASCII show as '?'
	private int glyph(char c) {
		// '?' is 63, so any character outside the range, such as an accented letter, maps to cell
		// 31.
		return (c < FIRST || c > LAST) ? '?' - FIRST : c - FIRST;
	}

	// width in design units by which drawText advances for this text
	public float getTextWidth(String text) {
		float width = 0;
		for (int i = 0; i < text.length(); i++)
			width += widths[glyph(text.charAt(i))];
		// Pixels become design units here: 200 px over a screen scale of 1.5 at scaleX 1 gives
		// about 133.3. An empty string gives 0.
		return width / screenScaleX * scaleX;
	}

	/**
	 * Draws the text with its top-left at x, y in design units, one textured quad per character.
	 */
	public void drawText(GL10 gl, String text, float x, float y) {
		int count = text.length();
		// Each character takes 12 floats (6 vertices of x and y) at 4 bytes each. The buffers only
		// ever grow and are reused across calls.
		if (vertexBuffer == null || vertexBuffer.capacity() < count * 12) {
			vertexBuffer = ByteBuffer.allocateDirect(count * 12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			texCoordBuffer = ByteBuffer.allocateDirect(count * 12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		((Buffer) vertexBuffer).clear();
		((Buffer) texCoordBuffer).clear();

		// Each quad covers a whole cell, padding included, while x below advances only by the
		// glyph's width, so neighbouring quads overlap on transparent pixels.
		float w = cellWidth / screenScaleX * scaleX;
		float h = charHeight / screenScaleY * scaleY;
		float du = cellWidth / (float) textureWidth;
		float dv = charHeight / (float) textureHeight;
		for (int i = 0; i < count; i++) {
			int g = glyph(text.charAt(i));
			float u = (g % COLUMNS) * du;
			float v = (g / COLUMNS) * dv;
			// two triangles, the same corners in vertices and texture coordinates
			vertexBuffer.put(new float[]{x, y, x + w, y, x + w, y + h, x, y, x + w, y + h, x, y + h});
			texCoordBuffer.put(new float[]{u, v, u + du, v, u + du, v + dv, u, v, u + du, v + dv, u, v + dv});
			x += widths[g] / screenScaleX * scaleX;
		}
		((Buffer) vertexBuffer).position(0);
		((Buffer) texCoordBuffer).position(0);

		// The tint modulates the white texels. Multiplying red, green and blue by alpha keeps the
		// tint premultiplied, so red at half alpha becomes 0.5, 0, 0, 0.5.
		gl.glColor4f(red * alpha, green * alpha, blue * alpha, alpha);
		// Texturing and blending are not switched on here, so the caller must already have them
		// enabled.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count * 6);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
