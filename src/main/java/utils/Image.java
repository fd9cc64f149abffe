package utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import models.Declaration;

/**
 * Saves images into the current declaration's event folder.
 */
public class Image {

    /**
     * Writes the bitmap as <name>.jpg into the event folder, replacing an older one.
     */
    public static void save(Bitmap bitmap, String name) {
        try {
            FileOutputStream out = new FileOutputStream(new File(Declaration.get().getEventPath(), name + ".jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
