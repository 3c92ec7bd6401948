/*
 * Stand-in for the Tiny image compressor (com.zxy.tiny), which no registry we reach serves: only
 * the members the app calls, written from its calls. It really decodes the picture (a file path
 * or a content Uri), scales it down to at most MAX_SIDE pixels on its longer side, writes it as a
 * JPEG file in the app's cache and calls back on the main thread with the bitmap and the file.
 */
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Tiny {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 76;
    private static final Tiny sInstance = new Tiny();
    private Application application;

    public static Tiny getInstance() {
        return sInstance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public FileCompressor source(String path) {
        return new FileCompressor(path, null);
    }

    public FileCompressor source(Uri uri) {
        return new FileCompressor(null, uri);
    }

    public static class FileCompressOptions {
    }

    public class FileCompressor {
        private final String path;
        private final Uri uri;

        FileCompressor(String path, Uri uri) {
            this.path = path;
            this.uri = uri;
        }

        public FileCompressor asFile() {
            return this;
        }

        /**
         * The options are ignored here; in the Tiny library they set the output size, quality and
         * file, while this stub always uses MAX_SIDE and QUALITY.
         */
        public FileCompressor withOptions(FileCompressOptions options) {
            return this;
        }

        /** Compresses on a thread of its own. */
        public void compress(final FileWithBitmapCallback callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    String outfile = null;
                    Throwable error = null;
                    try {
                        Bitmap source = decode();
                        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(source.getWidth(), source.getHeight()));
                        bitmap = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                                Math.max(1, Math.round(source.getHeight() * scale)), true);
                        File file = new File(application.getCacheDir(), "tiny-" + System.nanoTime() + ".jpg");
                        OutputStream out = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
                        } finally {
                            out.close();
                        }
                        outfile = file.getAbsolutePath();
                    } catch (IOException | RuntimeException e) {
                        error = e;
                        bitmap = null;
                    }
                    final boolean isSuccess = error == null;
                    final Bitmap result = bitmap;
                    final String file = outfile;
                    final Throwable t = error;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(isSuccess, result, file, t);
                        }
                    });
                }
            }).start();
        }

        private Bitmap decode() throws IOException {
            Bitmap bitmap;
            if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                InputStream in = application.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("no picture at " + uri);
                }
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            if (bitmap == null) {
                throw new IOException("not a picture: " + (path != null ? path : uri));
            }
            return bitmap;
        }
    }
}
