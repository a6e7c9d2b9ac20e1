/*
 * Holds one page's picture and draws it as a strip of columns+1 vertical edges spanning the full
 * view height. draw rebuilds the x coordinates on every call from the shift, the fold line and the
 * chosen part. It uploads the bitmap as a texture the first time the page is drawn after setBitmap
 * or setGl, and draws the flat colour when there is no bitmap. Texture coordinates never change,
 * so a fold only moves vertices and the picture follows them. All GL calls must come from the
 * thread that owns the GL context.
 */
package com.welvodor.breader.bookview.view.bookView.pageView;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page as OpenGL draws it: its picture as a texture (or its background colour while it has
 * none) on a strip of columns, so a flip can fold the page along a vertical line. The view spans
 * -ratio..ratio across and -1..1 down.
 */
public class PageMesh {
    /** Which part of the page to draw against a fold line. */
    public static final int WHOLE = 0, FRONT = 1, BACK = 2;

    /**
     * Used as a divisor for every edge position, so it must be positive.
     */
    private final int columns;
    /**
     * Two 2D points per column edge, top then bottom, refilled on each draw.
     */
    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;
    /**
     * ARGB colour drawn when there is no usable bitmap; its alpha is ignored and drawn as 1.
     */
    private int color;
    private Bitmap bitmap;
    /**
     * Whether the current bitmap is already in the texture. setBitmap and setGl clear it, so the
     * next draw uploads again.
     */
    private boolean uploaded;
    /**
     * GL texture name, 0 until the first upload generates one. It is kept across bitmap changes,
     * so new pictures reuse it.
     */
    private final int[] texture = new int[1];

    public PageMesh(int columns) {
        this.columns = columns;
        // (columns + 1) edges × 2 points × 2 floats; e.g. 20 columns need 84 floats.
        vertices = buffer((columns + 1) * 4);
        texCoords = buffer((columns + 1) * 4);
        for (int i = 0; i <= columns; i++) {
            float u = (float) i / columns;
            // u runs from 0 to 1 across the page; v is 0 at the top vertex and 1 at the bottom,
            // matching the top-first vertex order, so the bitmap shows upright.
            texCoords.put(u).put(0).put(u).put(1);
        }
        // Rewinds so glTexCoordPointer reads from the first float.
        texCoords.position(0);
    }

    private static FloatBuffer buffer(int floats) {
        // A direct buffer in native byte order, since GL reads client arrays from native memory.
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** A new GL context: the texture is uploaded again on the next draw. */
    public void setGl(GL10 gl) {
        uploaded = false;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        uploaded = false;
    }

    /**
     * Draws the page moved right by shift (view units). With a fold line at x = fold, FRONT is the
     * part left of it and BACK the part right of it turned over onto the left side, shaded.
     */
    public void draw(GL10 gl, float ratio, float shift, float fold, int part) {
        vertices.position(0);
        for (int i = 0; i <= columns; i++) {
            // Edge i is spread evenly over -ratio..ratio and then moved by shift; e.g. ratio 0.5,
            // 4 columns and shift 0 give -0.5, -0.25, 0, 0.25, 0.5.
            float x = -ratio + 2 * ratio * i / columns + shift;
            if (part == FRONT) {
                // FRONT: edges past the fold collapse onto it, so the part right of the fold has
                // zero width.
                x = Math.min(x, fold);
            } else if (part == BACK) {
                // BACK: edges left of the fold collapse onto it, and an edge d to its right is
                // mirrored to d left of it; e.g. fold 0.2 and x 0.5 give -0.1.
                x = x <= fold ? fold : 2 * fold - x;
            }
            // Top point, then bottom: the order GL_TRIANGLE_STRIP needs to form two triangles per
            // column.
            vertices.put(x).put(1).put(x).put(-1);
        }
        vertices.position(0);
        // The folded-back part is darkened to 80% in both textured and colour drawing.
        float shade = part == BACK ? 0.8f : 1f;
        // A recycled bitmap is treated as none, and the colour is drawn instead.
        boolean textured = bitmap != null && !bitmap.isRecycled();
        if (textured && !uploaded) {
            if (texture[0] == 0) {
                gl.glGenTextures(1, texture, 0);
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            // a page is as large as the screen, seldom a power of two: clamped, it needs no repeat
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // Uploads the whole bitmap as level 0. This runs only while uploaded is false, so a
            // page that stays the same costs no upload per frame.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            uploaded = true;
        }
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        if (textured) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
            // The colour multiplies the texels under the default GL_MODULATE environment, so shade
            // darkens the picture.
            gl.glColor4f(shade, shade, shade, 1f);
        } else {
            gl.glColor4f(Color.red(color) / 255f * shade, Color.green(color) / 255f * shade,
                    Color.blue(color) / 255f * shade, 1f);
        }
        // Two vertices per edge: 2·(columns+1) vertices draw 2·columns triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, (columns + 1) * 2);
        // The arrays and texturing are switched back off, so the next mesh or a colour draw starts
        // clean.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }
}
