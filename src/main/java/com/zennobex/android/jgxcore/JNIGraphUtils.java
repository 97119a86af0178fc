/*
 * Decodes images and rasterizes single characters into int ARGB pixel arrays for native code,
 * which reads the results from public fields after each call. For loadImage, the caller sizes
 * aImageFileData with fillImageFileData, fills it, then calls loadImage to get width, pitch, alpha
 * flag and pixels. drawText draws one character in white on a transparent, fixed 64×64 bitmap and
 * copies it into aTextData. getTextWidth and drawText share one Paint and Rect, so each call
 * leaves the last text size set for the next.
 */
package com.zennobex.android.jgxcore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class JNIGraphUtils {
    public Paint oFont = null;
    public Bitmap fontImage = null;
    public Canvas fontCanvas = null;

    public byte[] aImageFileData = null;
    public int iImageWidth = 0;
    public int iImageHeight = 0;
    public int iImagePitch = 0;
    public int iImageAlpha = 0;
    public int[] aImageData = null;

    public int iTextWidth = 0;
    public int iTextHeight = 0;
    public int iTextPitch = 0;
    public int iTextAlpha = 0;
    public int[] aTextData = null;
    
    private Rect mTextRect = new Rect();

    JNIGraphUtils() {
        oFont = new Paint();

        // Glyph canvas fixed at 64×64; anything drawn beyond it is clipped when copied out.
        fontImage = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        fontCanvas = new Canvas(fontImage);
        fontImage.eraseColor(0);

        aTextData = new int[64 * 64];

        oFont.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        oFont.setAntiAlias(true);

    }

    /**
     * Only allocates; the caller writes the file bytes into aImageFileData before calling
     * loadImage.
     */
    public void fillImageFileData(int nSize) {
        this.aImageFileData = new byte[nSize];
    }

    /**
     * Returns 0 on success and -1 if decoding fails. The input bytes are released either way, so a
     * retry needs fillImageFileData again.
     */
    public int loadImage() {
        int idRet = 0;
        Bitmap img = null;

        img = BitmapFactory.decodeByteArray(this.aImageFileData, 0, this.aImageFileData.length);
        this.aImageFileData = null;
        if (img != null) {
            this.iImageWidth = img.getWidth();
            this.iImageHeight = img.getHeight();
            // Bytes per row at 4 bytes per ARGB pixel; a 100-pixel-wide image gives 400.
            this.iImagePitch = this.iImageWidth << 2;
            this.iImageAlpha = img.hasAlpha()?1:0;
            this.aImageData = new int[this.iImageWidth * this.iImageHeight];

            img.getPixels(this.aImageData, 0, this.iImageWidth, 0, 0, this.iImageWidth, this.iImageHeight);
            img.recycle();
        }
        else {
            idRet = -1;
        }

        return idRet;
    }

    public void releaseImageData() {
        this.aImageFileData = null;
        this.aImageData = null;
    }

    public int getTextWidth(String strContent, int iFontSize) {
        oFont.setTextSize(iFontSize);
        oFont.getTextBounds(strContent, 0, strContent.length(), mTextRect);
        // Guards against a negative bounds width; the result is never below 0.
        return mTextRect.width() >= 0 ? mTextRect.width() : 0;
    }

    public void drawText(char key, int iFontSize) {
        int x = 0;
        int y = 0;
        String strText = String.format("%c", key);

        oFont.setTextSize(iFontSize);

        fontImage.eraseColor(0);

        oFont.getTextBounds(strText, 0, 1, mTextRect);

        oFont.setColor(0xFFFFFFFF);
        // The width is the right edge of the glyph bounds, so it includes the left-side offset.
        // The height is ascent span plus descent plus the bounds bottom: ascent -20, descent 5 and
        // bottom 4 give 29.
        this.iTextWidth = mTextRect.right;
        this.iTextHeight = (int) (-oFont.ascent() + oFont.descent() + mTextRect.bottom);
        // Putting the baseline at -ascent places the font's ascent line at row 0 of the bitmap.
        fontCanvas.drawText(strText, x, y - oFont.ascent(), oFont);

        if (this.iTextWidth > 0) {
            // Copies only the top-left width×height block, but with a stride of 64, so rows in
            // aTextData stay 64 ints apart, matching iTextPitch of 256 bytes.
            fontImage.getPixels(this.aTextData, 0, fontImage.getWidth(), 0, 0, Math.min(this.iTextWidth, fontImage.getWidth()),
                    Math.min(this.iTextHeight, fontImage.getHeight()));

        }
        this.iTextPitch = fontImage.getWidth() << 2;
    }

    /**
     * Chooses a decode subsampling factor; -1 disables either limit. lowerBound is the smallest
     * factor that fits maxNumOfPixels, and upperBound the largest that keeps both sides at least
     * minSideLength. Example: a 4000×3000 image with a 1,000,000-pixel budget and no side limit
     * gives ceil(sqrt(12)) = 4, which is already a power of two, so 4.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        final double w = options.outWidth;
        final double h = options.outHeight;

        final int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        final int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h
                / minSideLength));

        int sampleSize;
        // When the two limits conflict, the pixel budget wins.
        if (upperBound < lowerBound) {
            sampleSize = lowerBound;
        }
        else if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            sampleSize = 1;
        }
        else if (minSideLength == -1) {
            sampleSize = lowerBound;
        }
        else {
            sampleSize = upperBound;
        }

        // Factors up to 8 round up to a power of two (3 becomes 4). Larger ones round up to a
        // multiple of 8 (10 becomes 16).
        if (sampleSize <= 8) {
            int n = 1;
            while (n < sampleSize) {
                n <<= 1;
            }

            sampleSize = n;
        }
        else {
            sampleSize = ((sampleSize + 7) / 8) * 8;
        }

        return sampleSize;
    }
}
