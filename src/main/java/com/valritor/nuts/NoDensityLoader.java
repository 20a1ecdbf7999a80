package com.valritor.nuts;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Abstract class which wraps the behaviour to follow when loading a bitmap with
 * a {@link BitmapFactory} according to the current Android's version.
 * 
 * <p>
 * From SDK 4 on, bitmaps loaded from resources are scaled according to the
 * screen density; this class prevents that scaling from happening.
 * </p>
 */
public abstract class NoDensityLoader {

    /**
     * Build.VERSION.SDK is a string, so it is parsed. The loader is chosen once, when the class
     * loads.
     */
    public static final NoDensityLoader instance = Integer.parseInt(Build.VERSION.SDK) < 4 ? new OldSchoolLoader() : new NewSchoolLoader();

    /**
     * replacement for BitmapFactory.decodeResource(res, id).
     * 
     * @see #decode(Resources, int)
     */
    public static Bitmap decodeFromResource(Resources res, int id) {

        return instance.decode(res, id);
    }

    /**
     * Decodes the resource without density scaling.
     * 
     * @param res is the Resources to read from
     * @param id is the resource id of the bitmap
     * @return the decoded bitmap
     */
    abstract Bitmap decode(Resources res, int id);

    // loader for SDK 4 and later
    private static class NewSchoolLoader extends NoDensityLoader {

        @Override
        Bitmap decode(Resources res, int id) {

            // disable density scaling
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps the decoded bitmap at the pixel size stored in the resource instead of scaling
            // it to the screen density.
            options.inScaled = false;
            Bitmap bm = BitmapFactory.decodeResource(res, id, options);
            // With no density, drawing does not scale the bitmap by density either.
            bm.setDensity(Bitmap.DENSITY_NONE);
            return bm;
        }
    }

    // loader for SDK versions before 4
    private static class OldSchoolLoader extends NoDensityLoader {

        /**
         * Before SDK 4 resources are not density-scaled, so a plain decode is enough.
         */
        @Override
        Bitmap decode(Resources res, int id) {

            // Just standard decoding
            return BitmapFactory.decodeResource(res, id, null);
        }
    }
}
