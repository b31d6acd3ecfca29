package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Static helpers for writing bitmaps and strings under the app's internal and external files
 * directories.
 */
public class ImageFileUtils {
    private static final PrefixedLogger LOG = new PrefixedLogger(
            ImageFileUtils.class);


    /**
     * maxWidth is not used; the file gets a random name under "StickerbooksThumbnails" and is
     * saved as JPEG.
     */
    public static String saveStickerbookThumbnail(Context sc, Bitmap bitmap,
                                                  int maxWidth) throws IOException {
        return saveBitmapToAppDir(sc,
                "StickerbooksThumbnails",
                bitmap, Bitmap.CompressFormat.JPEG);
    }

    public static String buildPreviewPath(Context context, String md5Hex) {
        File dir = context.getExternalFilesDir("ProductV2Preview");
        // The file name is ProductTypes.md5Hex applied to the given argument, not the argument
        // itself, and it has no extension.
        return dir.getAbsolutePath() + "/" + ProductTypes.md5Hex(md5Hex);
    }

    public static String saveBitmapInDirectory(Context sc, Bitmap bitmap,
                                               String directory, int maxWidth, int offset,
                                               int placeInList) throws IOException {
        File dir = new File(directory);
        // The name is built as "index-widthxoffset", for example placeInList 2, maxWidth 300 and
        // offset 5 give "2-300x5", and ".jpg" is added when written.
        String nameSuffix = placeInList + "-" + maxWidth + "x"
                + offset;
        if (!dir.exists()) {
            // mkdirs result is not checked; a failure shows up later as FileNotFoundException from
            // writeBitmapFile.
            dir.mkdirs();
        }
        return writeBitmapFile(dir, nameSuffix, bitmap,
                Bitmap.CompressFormat.JPEG);
    }


    /**
     * Read string from a given file.
     *
     * @param sc
     *            The context.
     * @param filename
     *            The file.
     * @return The string or <code>null</code> if the file cannot be read.
     */
    public static String readStringFromFile(Context sc, String filename) {
        try {
            FileInputStream input = sc.openFileInput(filename);
            // The reader uses the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    input));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a multi-line file comes back joined into one
                // line.
                str.append(line);
            }
            // Streams are closed only on success; an exception thrown during reading skips both
            // close calls.
            reader.close();
            input.close();
            return str.toString();
        } catch (FileNotFoundException e) {
            LOG.info("Failed loading string from file - file can not be opened for reading.");
        } catch (IOException e) {
            LOG.infoWithTrace("Failed loading string from file.", e);
        }
        return null;
    }

    /**
     * Saves a bitmap to application directory on the external storage.
     *
     * @param context
     *            the context.
     * @param resolutionFolder
     *            the name of the sub directory that will be created.
     * @param bitmap
     *            the bitmap.
     * @param format
     *            the compression format.
     * @return the full path of the saved file.
     * @throws IOException
     *             if the bitmap cannot be written.
     */
    private static String saveBitmapToAppDir(Context context,
                                             String resolutionFolder, Bitmap bitmap, Bitmap.CompressFormat format)
            throws IOException {
        String filename = null;

        // getExternalFilesDir may return null when external storage is unavailable, and the next
        // line would then throw NullPointerException.
        File sut = context.getExternalFilesDir(resolutionFolder);
        if (!sut.exists()) {
            sut.mkdirs();
        }
        Random r = new Random();

        // The loop retries until the name is free. The name is current millis followed by a random
        // long, for example "1700000000000" + "-42" gives "1700000000000-42", and the random part
        // may carry a minus sign.
        do {
            long l1 = System.currentTimeMillis();
            long l2 = r.nextLong();
            filename = Long.toString(l1) + Long.toString(l2);
            File f = new File(sut, filename);
            // This checks the name without an extension, while writeBitmapFile adds ".jpg" or
            // ".png", so the check does not look at the file that is finally written.
            if (f.exists()) {
                filename = null;
            }
        } while (filename == null);
        return writeBitmapFile(sut, filename, bitmap, format);
    }

    /**
     * Write bitmap to a file in the given directory.
     *
     * @param dir
     *            the directory.
     * @param filename
     *            the filename.
     * @param bitmap
     *            the bitmap.
     * @param format
     *            the compression format.
     * @return the full path to the written file.
     * @throws IOException
     *             if the bitmap is null or recycled, or cannot be written.
     */
    private static String writeBitmapFile(File dir, String filename,
                                          Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        // A null or recycled bitmap is reported as IOException, so callers handle it through one
        // failure path.
        if (bitmap != null && !bitmap.isRecycled()) {
            String extension = null;
            switch (format) {
                case JPEG:
                    extension = ".jpg";
                    break;
                case PNG:
                    extension = ".png";
                    break;
                default:
                    extension = ".img";
            }
            File f = new File(dir, filename + extension);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f);
                // Quality 90 only affects lossy formats such as JPEG; PNG ignores it. The boolean
                // result of compress is not checked.
                bitmap.compress(format, 90, out);
                out.flush();
            } catch (FileNotFoundException e) {
                LOG.info("Failed saving bitmap to file - file cannot be opened for writing.");
                throw e;
            } catch (IOException e) {
                LOG.infoWithTrace("Failed saving bitmap to file.", e);
                throw e;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ignored) {
                    // Ignore.
                }
            }
            return f.getAbsolutePath();
        } else {
            LOG.info("Failed saving bitmap to file - bitmap is null or recycled");
            throw new IOException("Failed saving bitmap to file - bitmap is null or recycled");
        }
    }


    /**
     * Return a valid path for an image part of a product.
     *
     * @param destinationDir
     *            The destination directory.
     * @param x
     *            part x index.
     * @param y
     *            part y index.
     * @param index
     *            part index
     * @return The image path.
     */
    public static String buildImagePath(String destinationDir, int x,
                                        int y, int index) {
        // Produces "index-xxy.jpg", for example index 1, x 2 and y 3 give "dir/1-2x3.jpg", the
        // same pattern as saveBitmapInDirectory.
        return destinationDir + "/" + index + "-" + x + "x" + y + ".jpg";
    }

    /**
     * Save list of 3d preview images.
     *
     * @param sc
     *            The context.
     * @param previews
     *            The list of previews, in order.
     * @param width
     *            The width.
     * @return A list of the preview paths.
     * @throws IOException
     *             If failing to write the images.
     */
    public static List<String> saveBitmapList(Context sc, List<Bitmap> previews,
                                              int width) throws IOException {
        File dir = sc
                .getExternalFilesDir("ProductPreviw3D");
        String appendTogether;
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            // Files from the previous run are cleared so stale previews with other widths or
            // counts do not remain. Only direct children are deleted, and failed deletions are
            // ignored.
            deleteFilesIn(dir);
        }

        // Names are "width-i.png", so the order of the returned paths matches the order of the
        // input list.
        appendTogether = Integer.toString(width);
        List<String> result;
        result = new ArrayList<String>(previews.size());
        for (int i = 0; i < previews.size(); ++i) {
            // Any null or recycled bitmap aborts the loop with IOException, which can leave a
            // partial set on disk.
            result.add(writeBitmapFile(dir,
                    appendTogether + "-" + i, previews.get(i),
                    Bitmap.CompressFormat.PNG));
        }
        return result;
    }

    /**
     * Deletes the files within a directory.
     *
     * @param dir
     *            The directory.
     */
    public static void deleteFilesIn(File dir) {
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }


    /**
     * Write string to a given file.
     *
     * @param sc
     *            The context.
     * @param filename
     *            The file.
     * @param text
     *            The text.
     * @return <code>true</code> if succeeded.
     */
    public static boolean writeStringToFile(Context sc, String filename,
                                            String text) {
        try {
            // MODE_PRIVATE replaces any existing content of the file.
            OutputStreamWriter out = new OutputStreamWriter(sc.openFileOutput(
                    filename, Context.MODE_PRIVATE));
            out.write(text);
            out.flush();
            // The writer is not closed if write or flush throws.
            out.close();

            return true;
        } catch (FileNotFoundException e) {
            LOG.info("Failed saving string to file - file can not be opened for writing.");
        } catch (IOException e) {
            LOG.infoWithTrace("Failed saving string to file.", e);
        }
        return false;
    }


    /**
     * Check if file exists.
     *
     * @param path
     *            The path to the file.
     * @return <code>true</code> if the file exists.
     */
    public static boolean fileExists(String path) {
        try {
            File file = new File(path);
            // Catches NullPointerException from a null path and returns false.
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Saves a bitmap to layout images directory.
     *
     * @param context
     *            the context.
     * @param bitmap
     *            the bitmap.
     * @param width
     *            the width of the bitmap.
     * @return the full path of the saved file.
     * @throws IOException
     *             if the bitmap cannot be written.
     */
    public static String saveLayoutImage(Context context, Bitmap bitmap,
                                         int width) throws IOException {
        // width is not used; the file gets a random name under "ProductLayoutImages".
        return saveBitmapToAppDir(context,
                "ProductLayoutImages",
                bitmap, Bitmap.CompressFormat.PNG);
    }

    /**
     * Deletes a file.
     *
     * @param path
     *            The file path.
     * @return <code>true</code> if succeeded.
     */
    public static boolean deleteFile(String path) {
        if (StringUtils.isNotBlank(path)) {
            try {
                File file = new File(path);
                return file.delete();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
