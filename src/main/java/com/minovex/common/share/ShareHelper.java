/*
 * Shares plain text through the system chooser, and shares bitmaps by saving them as PNG files and
 * handing a media URI to a chosen app. On Android M and later, shareBitmap first checks the
 * storage permissions, showing a dialog and requesting them if they are missing; otherwise it
 * starts SaveAndShareTask on the thread pool. The task writes the file and resolves a MediaStore
 * URI in the background, then on the main thread dispatches by share type to one of the shareVia
 * methods. On the normal path, ShareCallback hears of the task start, the saved URI and the share
 * outcome, in that order.
 */
package com.minovex.common.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.debug.log.Logger;
import com.minovex.App;
import com.paintitfunny.colorbynumber.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ShareHelper {

    /**
     * Wraps an ACTION_SEND text intent in a chooser titled with the subject, which is also sent as
     * EXTRA_SUBJECT.
     */
    public static void shareText(Context context, String content, String subject) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(shareIntent, subject));
    }

    /**
     * Shares with type "Other" and an empty subject, so the saved image goes to shareViaAnyApp.
     */
    public static void shareImage(Activity activity, String uuid, Bitmap bitmap, ShareCallback callback) {
        shareBitmap(activity, uuid, "Other", "", bitmap, callback);
    }

    /**
     * Sends onTaskStarted(null) and onImageSaved(null) so a caller can reset any state it keeps
     * for a running share when no task will start; a null callback is skipped.
     */
    private static void clearCallback(ShareCallback callback) {
        if (callback != null) {
            callback.onTaskStarted(null);
            callback.onImageSaved(null);
        }
    }

    /**
     * The type string picks the target app in onPostExecute and must match one of its cases
     * exactly, for example "Whatsapp" and not "WhatsApp"; uuid becomes the tag in the file name.
     * Below API 23 no check is made, because storage permissions are granted at install time
     * there.
     */
    public static void shareBitmap(Activity activity, String uuid, String type, String
            subject, Bitmap bitmap, ShareCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission =
                    ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);
            int readPermission =
                    ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE);

            // If either storage permission is missing, no task starts; the OK button requests both
            // with request code 1, and nothing here retries the share after a grant, so the caller
            // has to call again.
            if (writePermission != PackageManager.PERMISSION_GRANTED ||
                    readPermission != PackageManager.PERMISSION_GRANTED) {
                AtomicBoolean permissionDenied = new AtomicBoolean(false);
                new AlertDialog.Builder(activity).setMessage(R.string.pbn_alert_storage_required_share)
                                                 .setPositiveButton(R.string.pbn_common_btn_ok,
                                                         new DialogInterface.OnClickListener() {
                                                             @Override
                                                             public void onClick(DialogInterface dialog, int which) {
                                                                 permissionDenied.set(true);
                                                                 ActivityCompat
                                                                         .requestPermissions(activity,
                                                                                 asArray(
                                                                                         WRITE_EXTERNAL_STORAGE,
                                                                                         READ_EXTERNAL_STORAGE),
                                                                                 1);
                                                                 // The callback is reset here and again in the
                                                                 // dismiss listener, which also fires when the button
                                                                 // closes the dialog, so callers can see the reset
                                                                 // twice.
                                                                 clearCallback(callback);
                                                             }
                                                         })
                                                 .setOnDismissListener(
                                                         new DialogInterface.OnDismissListener() {
                                                             @Override
                                                             public void onDismiss(DialogInterface dialog) {
                                                                 clearCallback(callback);
                                                             }
                                                         }).show();
            } else {
                new SaveAndShareTask(activity, type, subject, callback, uuid).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        bitmap);
            }
        } else {
            new SaveAndShareTask(activity, type, subject, callback, uuid).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    bitmap);
        }
    }

    /**
     * Each shareVia method returns the exception from building or starting its intent instead of
     * throwing, so onPostExecute can report it through onShareFinished; when the fixed target
     * package is not installed, this is the ActivityNotFoundException from startActivity.
     */
    private static Exception shareViaMessenger(Activity activity, Uri uri, String type) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.orca");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT,
                    App.getInstance().getResources().getString(R.string.pbn_title_share));
            intent.setType(type);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
        return null;
    }

    private static Exception shareViaInstagram(Activity activity, Uri uri, String type) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.instagram.android");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT,
                    App.getInstance().getResources().getString(R.string.pbn_title_share));
            intent.setType(type);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
        return null;
    }

    private static Exception shareViaWhatsApp(Activity activity, Uri uri, String type) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT,
                    App.getInstance().getResources().getString(R.string.pbn_title_share));
            intent.setType(type);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
        return null;
    }

    /**
     * No package is set, so any app that handles an image send can receive it.
     */
    private static Exception shareViaAnyApp(Activity activity, Uri uri, String type) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT,
                    App.getInstance().getResources().getString(R.string.pbn_title_share));
            intent.setType(type);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
        return null;
    }

    private static Exception shareViaEmail(Activity activity, Uri uri, String subject) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.setType("application/octet-stream");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
        return null;
    }

    private static Exception shareViaFacebook(Activity activity, Uri uri, String type) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.katana");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT,
                    App.getInstance().getResources().getString(R.string.pbn_title_share));
            intent.setType(type);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
        return null;
    }

    /**
     * Collects its arguments into an array, which is used to pass the two permission names to
     * requestPermissions.
     */
    @SafeVarargs private static <T> T[] asArray(T... ts) {
        return ts;
    }

    /**
     * One-shot AsyncTask: its Bitmap parameter is the image to save, and its result Uri is a
     * MediaStore content URI, a file URI after an exception, or null when nothing was saved.
     */
    private static class SaveAndShareTask extends AsyncTask<Bitmap, Object, Uri> {
        private Activity activity;
        /**
         * Not set by the constructor; doInBackground takes it from the first execute argument.
         */
        private Bitmap bitmap;
        private ShareCallback callback;
        private String shareType;
        private String subject;
        /**
         * Tag placed in the file name, so shares with the same tag overwrite one file.
         */
        private String fileTag;

        SaveAndShareTask(Activity activity, String type, String subject, ShareCallback callback, String fileTag) {
            this.activity = activity;
            this.callback = callback;
            this.shareType = type;
            this.subject = subject;
            this.fileTag = fileTag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hands the task itself to the caller before the background work starts.
            if (callback != null) {
                callback.onTaskStarted(this);
            }
        }

        @Override
        protected Uri doInBackground(Bitmap... bitmaps) {
            Logger.log("doInBackground");
            // Only the first bitmap passed to execute is used.
            bitmap = bitmaps[0];
            File f = null;
            try {
                String root = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath();
                // Files go into a PaintByNumber folder under the public Pictures directory: tag
                // abc gives Pictures/PaintByNumber/share-abc.png, and an existing file of that
                // name is deleted first.
                File myDir = new File(root, "PaintByNumber");
                boolean needMkDirs = !myDir.exists() || !myDir.isDirectory();
                if (needMkDirs) {
                    myDir.mkdirs();
                }
                String fname = String.format("share-%s.png", fileTag);
                f = new File(myDir, fname);
                if (f.exists()) {
                    f.delete();
                }
                FileOutputStream out = new FileOutputStream(f);
                // A recycled bitmap can't be compressed, so the task returns null and
                // onPostExecute reports a NULL URI failure. PNG is lossless, so the quality value
                // 100 has no effect.
                if (!bitmap.isRecycled()) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    return null;
                }
                out.close();
                Logger.log("bitmap saved " + f.toString());
                String filePath = f.getAbsolutePath();
                // Reuse the existing MediaStore entry for the file, or register a new one
                ContentResolver contentResolver = App.getInstance().getContentResolver();
                Cursor cursor = contentResolver.query(MediaStore.Images.Media
                                .EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media._ID },
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[] { filePath }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/images/media");
                    BitmapSaver.closeQuietly(cursor);
                    return Uri.withAppendedPath(baseUri, "" + id);
                } else {
                    BitmapSaver.closeQuietly(cursor);
                    // Otherwise the path is inserted as a new image row and the insert's URI is
                    // returned; if the file no longer exists, the method falls through to null.
                    if (f.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        return App.getInstance()
                                .getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including one in the MediaStore steps, falls back to a plain file
                // URI for the file handle created above.
                return Uri.fromFile(f);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            // onImageSaved is sent before the activity check, so the caller learns of the URI even
            // when no share follows.
            if (callback != null) {
                callback.onImageSaved(uri);
            }
            // When the activity is null or destroyed, onShareFinished is never called.
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            if (uri == null) {
                if (callback != null) {
                    callback.onShareFinished(false, new NullPointerException("NULL URI"));
                }
                return;
            }
            // Switching on a null shareType throws; an unknown type is only logged, and
            // onShareFinished is then not called.
            switch (shareType) {
                case "Instagram": {
                    Exception e = shareViaInstagram(activity, uri, "image/*");
                    if (callback != null) {
                        callback.onShareFinished(e == null, e);
                    }
                    break;
                }
                case "Facebook": {
                    Exception e = shareViaFacebook(activity, uri, "image/*");
                    if (callback != null) {
                        callback.onShareFinished(e == null, e);
                    }
                    break;
                }
                case "Other": {
                    Exception e = shareViaAnyApp(activity, uri, "image/*");
                    if (callback != null) {
                        callback.onShareFinished(e == null, e);
                    }
                    break;
                }
                case "Whatsapp": {
                    Exception e = shareViaWhatsApp(activity, uri, "image/*");
                    if (callback != null) {
                        callback.onShareFinished(e == null, e);
                    }
                    break;
                }
                case "Messenger": {
                    Exception e = shareViaMessenger(activity, uri, "image/*");
                    if (callback != null) {
                        callback.onShareFinished(e == null, e);
                    }
                    break;
                }
                case "Email": {
                    // Email passes the subject where the other cases pass a MIME type.
                    Exception e = shareViaEmail(activity, uri, subject);
                    if (callback != null) {
                        callback.onShareFinished(e == null, e);
                    }
                    break;
                }
                default:
                    Logger.log("error type " + shareType);
            }
        }
    }

    /**
     * Callers get onTaskStarted and onImageSaved with null values when a share is dropped for
     * missing permissions; onShareFinished reports success only when the target activity started
     * without an exception.
     */
    public interface ShareCallback {
        void onTaskStarted(AsyncTask task);

        void onImageSaved(Uri uri);

        void onShareFinished(boolean success, @Nullable Exception exception);
    }

}
