/*
 * Wraps Universal Image Loader behind a lazily created instance and adds helpers that write
 * bitmaps to external storage. The constructor initialises the library's global ImageLoader with a
 * fade-in, memory and disc caching default, and a 50 MB disc cache; the loadImage overloads use
 * that shared loader. The overloads differ only in the options they pass: the defaults, fade or no
 * fade, and a placeholder resource. saveImageToSD writes a JPEG and asks the media scanner to
 * index it, while savePhotoToSDCard writes a PNG only when external storage is mounted.
 */
package com.ralvivel.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final int LOAD_IMAGE = 1;
    private static ImageUtils mInstance;
    private AbsListView.OnScrollListener mScrollListener;


    /**
     * The first call fixes the loader configuration; contexts passed to later calls are ignored.
     */
    public static ImageUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ImageUtils(context);
        }

        return mInstance;
    }

    public ImageUtils(Context context) {
        // The fade lasts 300 ms, and these options become the defaults for any display call that
        // passes none.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(true)
                .cacheOnDisc(true).build();

        // The disc cache cap is 50 * 1024 * 1024 = 52,428,800 bytes, and the application context
        // is used instead of the one passed in.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context.getApplicationContext()).discCacheSize(50 * 1024 * 1024)
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Uses the constructor's default options: fade plus memory and disc caching.
     */
    public void loadImage(String uri, ImageView iv) {
        ImageLoader.getInstance().displayImage(uri, iv);
    }

    public void loadImage(String uri, ImageView iv,
                          ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, iv, listener);
    }

    /**
     * Builds new options on each call; passing them replaces the defaults for this call, so isFade
     * false keeps the caching but drops the fade.
     */
    public void loadImage(String uri, ImageView iv, boolean isFade) {
        DisplayImageOptions options;
        if (isFade) {
            options = new DisplayImageOptions.Builder()
                    .displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(
                            true).cacheOnDisc(true).build();
        } else {
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisc(true).build();
        }
        ImageLoader.getInstance().displayImage(uri, iv, options);
    }

    /**
     * Shorthand for the overload below with the fade on.
     */
    public void loadImage(String uri, int ResId, ImageView iv) {
        loadImage(uri, ResId, iv, true);
    }

    /**
     * ResId is shown while loading, for an empty URI and on failure, so in those cases the view
     * shows the placeholder rather than its previous content.
     */
    public void loadImage(String uri, int ResId, ImageView iv, boolean isFade) {
        DisplayImageOptions options;
        if (isFade) {
            options = new DisplayImageOptions.Builder()
                    .showStubImage(ResId)
                    .showImageForEmptyUri(ResId)
                    .showImageOnFail(ResId)
                    .displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(
                            true).cacheOnDisc(true).build();
        } else {
            options = new DisplayImageOptions.Builder().showStubImage(ResId)
                    .showImageForEmptyUri(ResId).showImageOnFail(ResId)
                    .cacheInMemory(true).cacheOnDisc(true).build();
        }
        ImageLoader.getInstance().displayImage(uri, iv, options);
    }

    /**
     * No view is involved: the bitmap arrives only through the listener, loaded with the default
     * options.
     */
    public void loadImage(String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, listener);
    }

    /**
     * Created once and shared; the two true flags pause loading during both scroll and fling.
     */
    public AbsListView.OnScrollListener getScrollListener() {
        if (mScrollListener == null) {
            mScrollListener = new PauseOnScrollListener(ImageLoader
                    .getInstance(), true, true);
        }

        return mScrollListener;
    }

    /**
     * 保存图片到SD卡
     *
     * @throws IOException
     */
    public void saveImageToSD(Context ctx, String filePath, Bitmap bitmap,
                              int quality) throws IOException {
        // A null bitmap writes nothing, throws nothing and triggers no scan.
        if (bitmap != null) {
            // The parent directory comes from cutting at the last separator, so "/sdcard/a/b.jpg"
            // gives "/sdcard/a". A filePath with no separator makes lastIndexOf return -1, and
            // substring then throws.
            File file = new File(filePath.substring(0, filePath
                    .lastIndexOf(File.separator)));
            if (!file.exists()) {
                // If the directories can't be made, the FileOutputStream below throws
                // FileNotFoundException, which reaches the caller as an IOException.
                file.mkdirs();
            }
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(filePath));
            // quality is the JPEG level, from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
            bos.close();
            // Pass a null ctx to skip the media scan.
            if (ctx != null) {
                scanPhoto(ctx, filePath);
            }
        }
    }

    /***
     * 检查SD卡是否存在
     *
     * @return
     */

    public static boolean checkSDCardAvailable() {
        // Only a fully mounted volume counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

    }

    /***
     * 保存图片到SDCard
     *
     * @param photoBitmap
     *            ,
     * @param photoName
     *            存储名字
     * @param path
     *            路径
     */
    public void savePhotoToSDCard(Bitmap photoBitmap, String path,
                                  String photoName) {
        // When storage isn't mounted, the method returns without doing anything or reporting it.
        if (checkSDCardAvailable()) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // photoName is used as given; no extension is added, although PNG data is written.
            File photoFile = new File(path, photoName);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                // The stream has already created the file, so a null bitmap leaves an empty file
                // behind.
                if (photoBitmap != null) {
                    // PNG is lossless and ignores the quality value. If compress returns false,
                    // the partly written file stays and only the finally block closes the stream.
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream)) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                }
            } catch (FileNotFoundException e) {
                // On an I/O failure the partial or empty file is deleted, and the finally block
                // still runs.
                photoFile.delete();
                e.printStackTrace();
            } catch (IOException e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        // Runs on every path, so after a successful write the stream is closed a
                        // second time, which FileOutputStream allows.
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Asks the media scanner to index the file, so apps reading the media store can see it.
     */
    private void scanPhoto(Context ctx, String imgFileName) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgFileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }

}
