/*
 * Static helpers that copy an asset directory tree into the app's internal files directory, round
 * a nullable Double to an Integer, map a camera orientation to a rotation value, and build a RectF
 * from an int array. The copy makes sure each target directory exists before any file in it is
 * written. It then walks the asset listing, treating each entry with no children as a file and
 * recursing into the others.
 */
package ai.velteren.hrv;

import ai.velteren.hrv.camera.api.CameraOrientation;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * The path must be non-empty, because its first character is read without a length check.
     */
    private static String withLeadingSlash(String path) {
        if (path.charAt(0) != '/') {
            return '/' + path;
        }
        return path;
    }

    private static void copyAssetFile(Context context, String assetPath, String targetPath) throws IOException {
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(targetPath)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // read returns -1 at end of stream, which ends the loop; each chunk is written up to
            // the count actually read.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
        }
    }

    private static void ensureDirectory(File dir) throws IOException {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("Can't create directory, a file is in the way");
            }
        } else {
            // The result of mkdirs is not checked; the isDirectory test below decides success, so
            // a directory that already exists by then still passes.
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new IOException("Unable to create directory");
            }
        }
    }

    private static String withTrailingSlash(String path) {
        if (path.charAt(path.length() - 1) != '/') {
            return path + '/';
        }
        return path;
    }

    // Copies the content of assets directory to the local file path
    // Returns the full path of the copied directory
    public static String copyFromAssetManager(Context context, String fromAssetPath, String localPath) {

        // For example, localPath "models" gives the files directory followed by "/models".
        String target = context.getFilesDir() + withLeadingSlash(localPath);

        File targetDir = new File(target);
        try {
            ensureDirectory(targetDir);

            AssetManager assetManager = context.getAssets();

            String[] files = assetManager.list(fromAssetPath);

            if (files == null)
                return target;

            for (String file : files) {
                String subAssetPath = withTrailingSlash(fromAssetPath) + file;
                String[] sub_files = assetManager.list(subAssetPath);
                if (sub_files == null) return target;
                // An asset listing with no entries is taken to be a file, so an empty asset folder
                // is copied as a file.
                if (sub_files.length == 0) {// if it is a file
                    copyAssetFile(context, subAssetPath, withTrailingSlash(target) + file);
                } else {// if it is a folder
                    // The recursion gets the local path, not target, because each call prefixes
                    // the files directory itself.
                    copyFromAssetManager(context, subAssetPath, withTrailingSlash(localPath) + file);
                }
            }
        } catch (IOException e) {
            // I/O failures are swallowed, and the target path is returned even when the copy
            // stopped partway.
            return target;
        }

        return target;
    }

    public static Integer doubleToInteger(Double value) {
        if (value == null) {
            return null;
        }
        // Math.round returns a long that is cast to int, so 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.round(value);
    }

    public static int resolveOrientation(CameraOrientation cameraOrientation) {
        switch (cameraOrientation) {
            case LEFT_RIGHT:
                // flip image by the X axis
                return -1;

            case RIGHT_LEFT:
                return 180;

            case BOTTOM_TOP:
                return 90;

            case TOP_BOTTOM:
            default:
                return 0;
        }
    }

    public static RectF toRectF(int[] rectValues) {
        if (rectValues == null) {
            return null;
        }

        // The array needs at least four values: left, top, right, bottom.
        RectF rectF = new RectF(rectValues[0], rectValues[1], rectValues[2], rectValues[3]);
        // isEmpty is true when left >= right or top >= bottom, so {10, 10, 10, 50} yields null.
        return rectF.isEmpty() ? null : rectF;
    }

}
