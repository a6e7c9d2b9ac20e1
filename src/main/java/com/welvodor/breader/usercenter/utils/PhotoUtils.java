/*
 * Builds the system intents for taking, picking and cropping an image, each started for a result
 * under the caller's request code, and turns the URIs they return into a file path or a Bitmap.
 * getRealPath dispatches on the form of the URI. A file URI gives its path directly, document URIs
 * are resolved per provider, and other content URIs are queried for the DATA column through
 * queryData.
 */
package com.welvodor.breader.usercenter.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Camera, album and crop intents for the head image, and reading their results back.
 */
public class PhotoUtils {

    /** Takes a photo with the system camera, written to imageUri; the result comes as requestCode. */
    public static void openCamera(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 24 the camera writes into a content URI, so it needs read and write grants on
        // imageUri.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // With EXTRA_OUTPUT the full photo goes to imageUri instead of coming back as a thumbnail
        // in the result data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Picks an image from the album; the result's data is its content URI. */
    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Crops orgUri to the aspect ratio aspectX:aspectY, scaled to width x height, written to desUri. */
    public static void cropImage(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY, int width, int height, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the crop activity needs read access to the content URI in orgUri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(orgUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        // With return-data false, the result is written through desUri and no Bitmap comes back in
        // the Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file path behind an album URI (file, media or document URI), or null when there is none. */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document URIs come from the storage access framework picker, and each provider encodes
        // docId its own way.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // docId looks like primary:Pictures/a.jpg. Only the primary volume is mapped,
                // giving the external storage directory plus /Pictures/a.jpg; other volumes fall
                // through to null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // Here docId is a plain number appended as the row id; a non-numeric id throws
                // NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                return queryData(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // docId looks like image:42; its last part, 42, is the MediaStore _ID that the
                // selection matches.
                String[] split = docId.split(":");
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{split[split.length - 1]});
            }
            return null;
        }
        // A plain content URI, such as the one openAlbum returns, is queried directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested, and the first row's value is the path.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Decodes the image at uri, or null when it cannot be read. */
    public static Bitmap readBitmap(Uri uri, Context context) throws FileNotFoundException {
        // openInputStream throws FileNotFoundException when the target is missing; decodeStream
        // returns null for data it can't decode.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // Errors on close are ignored, so they can't replace the decoded result.
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
