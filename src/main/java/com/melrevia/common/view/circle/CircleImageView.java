/*
 * Replaces ImageView drawing with a circle filled by the image through a BitmapShader. The image
 * is scaled so its shorter side matches the circle's diameter and is centred, cropping the longer
 * side. Any drawable that cannot be turned into a bitmap, or a view with no room inside its
 * padding, falls back to ordinary ImageView drawing. paint and matrix are reused across draws;
 * only the shader is new each time.
 */
package com.melrevia.common.view.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that shows its image center-cropped into a circle (e.g. a user's head image).
 */
public class CircleImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        // Drawing space inside the padding. The circle's diameter is the smaller of these two
        // sizes.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        float size = Math.min(w, h);
        // Scaling by the shorter side covers the square with no gaps. A 200x100 bitmap in an 80x80
        // square gets scale 0.8, which gives 160x80.
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        // left and top place the square in the middle of the padded area.
        float left = getPaddingLeft() + (w - size) / 2f;
        float top = getPaddingTop() + (h - size) / 2f;
        matrix.setScale(scale, scale);
        // The translation centres the scaled bitmap on the square. In the example, x moves by (80
        // - 160) / 2 = -40, cropping 40px off each side.
        matrix.postTranslate(left + (size - bitmap.getWidth() * scale) / 2f, top + (size - bitmap.getHeight() * scale) / 2f);
        // CLAMP only matters if the circle goes past the bitmap's edge. A new shader is made on
        // every draw because the bitmap can change between draws.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, paint);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is used as is, with no copy.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size, such as plain colours, cannot be rasterised here.
        // onDraw then uses the normal square drawing.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // Other drawables are drawn into a new bitmap at their intrinsic size on every onDraw
        // call.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
