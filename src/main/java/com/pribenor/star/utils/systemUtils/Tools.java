/*
 * Static helpers for screens. A number check and a send-code countdown serve sign-in forms. The
 * picture chooser starts the album or camera with request codes 1000 or 1001, and the screen's
 * onActivityResult then turns the result into a File: for the album through getPictureFile on the
 * returned Uri, and for the camera by reading getCaremaFile, which must be the same file the
 * camera Intent was given. The share helpers hand plain text to the system chooser.
 */
package com.pribenor.star.utils.systemUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Button;

import com.pribenor.star.utils.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Tools {

    /**
     * Request codes of the picture sources. The screens' onActivityResult handle 1000 (album, the
     * picked picture's Uri in data) and 1001 (camera, the picture in getCaremaFile()).
     */
    public static final int REQUEST_ALBUM = 1000;
    public static final int REQUEST_CAMERA = 1001;

    /**
     * The countdown length, 60 seconds in milliseconds.
     */
    private static final long CODE_WAIT_MILLIS = 60 * 1000;

    /**
     * @return whether phone is an 11-digit mainland mobile number: 1, then 3 to 9, then 9 digits
     */
    public static boolean isMobileNO(String phone) {
        // matches needs the whole string to fit: "13812345678" passes, while "12812345678" or a
        // 10-digit number fails. A null phone throws.
        return phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * Counts the code button down for 60 seconds. The button is disabled and shows the seconds
     * left; afterwards it is enabled again with its own text.
     *
     * @param context the screen that holds the button
     */
    public static void animationCode(Context context, Button button) {
        // The original text is saved so that onFinish can put it back.
        CharSequence text = button.getText();
        button.setEnabled(false);
        // The timer ticks every 1000 ms and is not kept, so once started it runs the full 60
        // seconds.
        new CountDownTimer(CODE_WAIT_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are rounded down: for example, 45300 ms left shows 重新获取(45s).
                button.setText("重新获取(" + (millisUntilFinished / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }

    /**
     * Lets the user take the picture from the album or the camera. The result goes to
     * activity.onActivityResult with REQUEST_ALBUM or REQUEST_CAMERA.
     */
    public static void showCameraDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择图片");
        builder.setItems(new String[]{"相册", "拍照"}, (dialog, which) -> {
            // which is the index in the items array: 0 for the album, 1 for the camera.
            if (which == 0) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // The picked picture's content Uri comes back in the result Intent's data.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, REQUEST_ALBUM);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A content Uri through the manifest's FileProvider: a file:// Uri may not leave the app.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", getCaremaFile()));
                // The camera app needs write access to the content Uri to store the picture there.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
        // Cancel only closes the dialog, so no result reaches the activity.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * @return the picked picture as a file: a file Uri's own file, otherwise a copy of the Uri's
     * content in the cache folder
     */
    public static File getPictureFile(Context context, Uri uri) {
        // A file Uri already names a path, so no copy is made and that file itself is returned.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // A new name each time, so an image loader never serves the previous picture for it.
        File file = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes both streams even when the copy fails.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            // Copies in 8192-byte blocks until read returns -1 at the end of the stream.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // The error is only logged, and the file is still returned, possibly empty or cut
            // short.
            L.d("Tools ---- getPictureFile----->" + e.toString());
        }
        return file;
    }

    /**
     * @return the file the camera writes its picture to, always the same one
     */
    public static File getCaremaFile() {
        // The name is the same every time, so each photo overwrites the last one.
        return new File(BaseApplication.getAppContext().getExternalCacheDir(), "camera.jpg");
    }

    /**
     * Shares text through the system share sheet.
     */
    public static void showSystemShare(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * Shares a page through the system share sheet: title as the subject, text followed by the
     * page url as the text. A plain-text share carries no picture, so imageUrl is not sent.
     */
    public static void showShare(Context context, String title, String text, String imageUrl, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
