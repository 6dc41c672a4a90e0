/*
 * Builds a JPEG thumbnail from an image file so that its longer side is REQ_IMG_BIG_SIDE pixels.
 * decodeFile reads the file in two passes: the first reads only the bounds, which give a
 * power-of-two sample size, and the second decodes at that size and rotates the result to match
 * the EXIF orientation tag. createThumbnail scales that bitmap to its exact final size and writes
 * it as a JPEG, and it reports any failure as false instead of throwing. No fields hold state, so
 * calls are independent, and decodeFile is protected so a subclass can replace the decoding step.
 */
package com.norvilin.bullet.util.Base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil
{
    protected static final float IMG_PROPORTIONS = 1.7f;
    /**
     * Pixel length of the thumbnail's longer side. It is used both as the sampling threshold in
     * decodeFile and as the exact scaled size here.
     */
    protected static final int REQ_IMG_BIG_SIDE = 250;
    /**
     * JPEG quality on compress's 0-100 scale. 100 keeps the most detail and gives the largest
     * file.
     */
    protected static final int REQ_JPG_IMG_QUALITY = 100;
    public static final String DEFAULT_IMAGE_FORMAT = ".jpg";
    public static final String THUMBNAIL_SUFFIX = "_thumb";

    public boolean createThumbnail(String bigPhotoPath, String smallPhotoPath)
    {
        Bitmap resizedBitmap = null;
        OutputStream outStream = null;
        boolean success = true;

        try
        {
            // The bitmap comes back already upright. Its longer side is under 500 px, and it is at
            // least 250 px unless the source is smaller. A failed read returns null, and the
            // getWidth call then throws NullPointerException, which the catch below turns into
            // false.
            Bitmap bmpOrig = this.decodeFile(bigPhotoPath, REQ_IMG_BIG_SIDE);

            int width = bmpOrig.getWidth();
            int height = bmpOrig.getHeight();

            // calculate final bitmap width and height
            int finalImgWidth;
            int finalImgHeight;

            // The longer side becomes 250 and the other side keeps the aspect ratio. For example,
            // a 500x375 decode gives a width of 250 and a height of (int)(250 / 1.333) = 187. A
            // square image takes the else branch and becomes 250x250.
            if (width > height)
            {
                finalImgWidth = REQ_IMG_BIG_SIDE;
                finalImgHeight = (int) (REQ_IMG_BIG_SIDE / ((float) width / height));
            }
            else
            {
                finalImgHeight = REQ_IMG_BIG_SIDE;
                finalImgWidth = (int) (REQ_IMG_BIG_SIDE / ((float) height / width));
            }

            // resize the bitmap to thumb dimensions
            resizedBitmap = Bitmap.createScaledBitmap(bmpOrig, finalImgWidth, finalImgHeight, true);

            // recycled to save memory
            bmpOrig.recycle();

            // write the final bitmap to specified path
            File smallImage = new File(smallPhotoPath);

            if (!smallImage.exists())
            {
                // The file is created only when it is missing. An existing file is truncated and
                // overwritten when FileOutputStream opens it.
                smallImage.createNewFile();
            }

            outStream = new FileOutputStream(smallImage);

            // compress writes the whole encoded JPEG into the stream, so the stream is closed only
            // after this call.
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, REQ_JPG_IMG_QUALITY, outStream);

            // recycled
            resizedBitmap.recycle();

            outStream.close();
        }
        catch (Exception ex)
        {
            success = false;
        }
        catch (OutOfMemoryError e)
        {
            // A large decode or scale can run out of heap. Catching the error makes the caller see
            // false instead of having the error propagate.
            success = false;
        }
        finally
        {
            // This runs on both the success and the failure paths, so the scaled bitmap and the
            // stream are released even when an exception skipped the lines above.
            if (!Base.isNull(resizedBitmap))
            {
                resizedBitmap.recycle();
            }

            if (!Base.isNull(outStream))
            {
                try
                {
                    outStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    protected Bitmap decodeFile(String filePath, int requiredSize)
    {
        FileInputStream fis = null;
        Bitmap finalImage = null;

        try
        {
            File f = new File(filePath);

            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the 90, 180 and 270 degree tags trigger a rotation. Mirrored orientations and a
            // missing tag, which is read as ORIENTATION_NORMAL, leave the pixels as stored.
            boolean rotate = orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_180
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270;

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, so even
            // a huge image costs almost no memory here.
            o.inJustDecodeBounds = true;

            fis = new FileInputStream(f);

            BitmapFactory.decodeStream(fis, null, o);
            // The bounds pass uses up this stream, so a fresh stream is opened below for the real
            // decode.
            fis.close();

            int scale = 1;

            int width_tmp;
            int height_tmp;

            // width_tmp always holds the longer side, so the threshold below is checked against
            // the longer side whatever the orientation.
            if (o.outWidth > o.outHeight)
            {
                width_tmp = o.outWidth;
                height_tmp = o.outHeight;
            }
            else
            {
                width_tmp = o.outHeight;
                height_tmp = o.outWidth;
            }

            while (true)
            {
                // Example: for a 4000x3000 source with requiredSize 250, the longer side halves to
                // 2000, 1000, 500 and then 250, and the loop stops because 125 < 250. That leaves
                // scale at 16 and gives a decode of about 250x187.
                if (width_tmp / 2 < requiredSize)
                {
                    break;
                }

                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize makes the decoder keep one pixel in every scale pixels per side, so
            // memory drops by about scale squared.
            o2.inSampleSize = scale;

            fis = new FileInputStream(f);
            finalImage = BitmapFactory.decodeStream(fis, null, o2);

            fis.close();

            if (rotate)
            {
                Matrix matrix = new Matrix();

                if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                {
                    matrix.postRotate(180);
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                {
                    matrix.postRotate(90);
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                {
                    matrix.postRotate(270);
                }

                // This creates a new bitmap. A 90 or 270 degree turn swaps width and height, so
                // createThumbnail scales using the upright dimensions.
                finalImage = Bitmap.createBitmap(finalImage, 0, 0, finalImage.getWidth(), finalImage.getHeight(), matrix,
                        false);
            }

        }
        catch (FileNotFoundException e)
        {
            // Any read error is printed, and the method returns whatever finalImage holds at that
            // point, which is null if the decode had not finished.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // This closes the stream if an exception skipped the close calls above.
            if (!Base.isNull(fis))
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return finalImage;
    }
}
