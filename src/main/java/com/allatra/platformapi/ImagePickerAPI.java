/*
 * Serves image requests that arrive as JSON strings: it launches the camera, gallery or a file
 * picker, turns a returned image into a cached copy plus a downscaled, EXIF-rotated preview, crops
 * cached images, and reads them back as Base64. Results go out as JSONObject messages on the
 * Handler given to the constructor, with the caller's callback id echoed back. takePicture and
 * pickImage only record the callback id and preview size and start an activity; the real work
 * happens later, when the host passes the activity result to resultCallback. The callback ids, the
 * preview size and the camera target file are instance fields shared by every flow, so a newer
 * request overwrites an older one's values.
 */
package com.allatra.platformapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.allatra.AllatraTalkCore;
import com.allatra.WIGActivity;
import com.allatra.commons.utils.FileUtils;
import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.cache.CacheUtils;
import com.allatra.commons.utils.cache.CachedFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ImagePickerAPI {

    private static final String TAG = "ImagePicker";
    /**
     * Cast to Activity whenever a chooser is started, so it must be an Activity for those calls.
     */
    private Context mContext;
    /**
     * Target the camera app writes into; resultCallback finds the capture only through this field,
     * since the camera flow never reads the result Intent's data.
     */
    private File photoFile;
    /**
     * Each callback id starts at -1; each request method overwrites its own id with the caller's
     * value, or with 0 when the JSON has no callback key.
     */
    private int takePictureCallback = -1;
    private int pickImageCallback = -1;
    private int clipImageCallback = -1;
    /**
     * Preview bounding box in pixels used by createPreview; it is set by whichever of takePicture,
     * pickImage or clipImage ran last, and is 0 when the JSON key is missing.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Receives every result message; what is one of the JavaBridge callback codes and obj is the
     * result JSONObject.
     */
    private Handler mHandler;

    public ImagePickerAPI(Context context, Handler handler) {
        mHandler = handler;
        mContext = context;
    }

    /**
     * Only the exact, case-sensitive values Camera and PhotoLibrary can return true; any other
     * string returns false, and a null string throws NullPointerException.
     */
    public boolean isSourceTypeAvailable(String sourceType) {
        if (sourceType.equals("Camera")) {
            PackageManager pm = mContext.getPackageManager();
            // Either a back or a front camera counts.
            return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                    pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        } else if (sourceType.equals("PhotoLibrary")) {
            Intent photoPicker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // True only if some installed app can handle the same gallery pick Intent that
            // showImageChooser sends.
            return photoPicker.resolveActivity(mContext.getPackageManager()) != null;
        }
        return false;
    }

    public void takePicture(String jsonStr) {
        try {
            JSONObject data = new JSONObject(jsonStr);
            // optInt yields 0 for missing keys, so an absent width or height leaves a 0 preview
            // box.
            takePictureCallback = data.optInt("callback");
            previewWidth = data.optInt("width");
            previewHeight = data.optInt("height");
            // The request code is what resultCallback matches for the camera flow.
            showCameraChooser(WIGActivity.REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same setup as takePicture, but for the gallery; the chosen image arrives later in
     * resultCallback under REQUEST_CODE_PICK_IMAGE.
     */
    public void pickImage(String jsonStr) {
        try {
            JSONObject data = new JSONObject(jsonStr);
            pickImageCallback = data.optInt("callback");
            previewWidth = data.optInt("width");
            previewHeight = data.optInt("height");
            showImageChooser(WIGActivity.REQUEST_CODE_PICK_IMAGE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If no camera app resolves, nothing starts and no callback is ever posted. photoFile must
     * stay set until resultCallback handles REQUEST_CODE_TAKE_PICTURE.
     */
    public void showCameraChooser(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            // Names are unique only per second, so two captures started within the same second
            // target the same file.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "camera_" + timeStamp + ".jpg";
            photoFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageFileName);

            // With EXTRA_OUTPUT the camera app writes the full-size JPEG to this URI instead of
            // returning only a thumbnail in the result Intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(mContext, photoFile));
            // Grants the receiving app read access to the URI passed in EXTRA_OUTPUT.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Log.d("PlatformAPI", photoFile.getAbsolutePath());
            ((Activity) mContext).startActivityForResult(takePictureIntent, requestCode);
        }
    }

    /**
     * Does nothing, and posts nothing, when no gallery app resolves the Intent.
     */
    public void showImageChooser(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        }
    }

    public void showFileChooser(int requestCode, String types) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // A null or empty types string falls back to any MIME type.
        intent.setType((types == null || types.isEmpty()) ? "*/*" : types);
        // Restricts results to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * For values containing %, returns percent * base / 100 truncated toward zero, so 33.3% of 100
     * gives 33; any other value must be a plain integer. An empty string or a decimal without %
     * throws NumberFormatException, which aborts clipImage without posting a result.
     */
    private int parseBitmapValue(String valueStr, int base) {
        if (valueStr.contains("%")) {
            float percent = Float.parseFloat(valueStr.replace("%", ""));
            return (int) (percent * base / 100);
        } else {
            return Integer.parseInt(valueStr);
        }
    }

    /**
     * Reads only the header: with inJustDecodeBounds no pixels are allocated, and only outWidth,
     * outHeight and the MIME type are filled in.
     */
    private BitmapFactory.Options getBitmapOptions(String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        return options;
    }

    /**
     * Crops a cached image to a rectangle given in its displayed, EXIF-rotated orientation, caches
     * the crop and a preview of it, and posts uri and previewUri under
     * IMAGE_PICKER_CLIP_IMAGE_CALLBACK; any exception, such as a missing imageUri or a bad
     * coordinate, ends the call with no message posted.
     */
    public void clipImage(String jsonStr) {
        JSONObject result = null;
        String outUri = "", previewUri = "";
        BitmapRegionDecoder decoder = null;

        try {
            JSONObject data = new JSONObject(jsonStr);
            clipImageCallback = data.optInt("callback");
            String imageUri = data.getString("imageUri");
            previewWidth = data.optInt("previewWidth");
            previewHeight = data.optInt("previewHeight");

            Log.d("PlatformAPI", "clipImage:" + data.toString());

            // Only the last path segment of imageUri is used, as the cache key.
            String hash = imageUri.substring(imageUri.lastIndexOf("/") + 1);
            CachedFile cachedFile = CacheUtils.getFileFromCache(mContext, hash);
            String fileName = cachedFile.file.getAbsolutePath();
            Log.d("PlatformAPI", "source file: " + fileName);

            BitmapFactory.Options options = getBitmapOptions(fileName);
            // Region decoding reads just the cropped area instead of the whole bitmap; the decoder
            // is recycled in finally whether or not the crop succeeds.
            decoder = BitmapRegionDecoder.newInstance(cachedFile.file.getAbsolutePath(), false);
            int width = options.outWidth;
            int height = options.outHeight;
            float rotation = getImageRotation(cachedFile.file);
            Log.d("ImagePickerAPI", "rotation: " + rotation);

            // Swaps to displayed dimensions, so the percentages and bounds in the request refer to
            // what the user sees.
            if (rotation == 90 || rotation == 270) {
                int temp = width;
                width = height;
                height = temp;
            }

            // x and width percentages are relative to the displayed width; y and height
            // percentages are relative to the displayed height.
            int x = parseBitmapValue(data.optString("x"), width);
            int y = parseBitmapValue(data.optString("y"), height);
            int clipWidth = parseBitmapValue(data.optString("width"), width);
            int clipHeight = parseBitmapValue(data.optString("height"), height);

            Log.d(TAG, "clipImage, x: " + x + ", y: " + y + ", width: " + clipWidth + ", height: " + clipHeight);

            options = new BitmapFactory.Options();
            int left, top, right, bottom;
            left = top = right = bottom = -1;

            // map the clip rectangle from the displayed orientation back to the stored image
            if (rotation == 90) {
                // Example: a stored 400x300 image shown at 90 degrees gives width=300 and
                // height=400 here, so a displayed clip at x=50, y=100, 100 wide and 60 tall maps
                // to left=100, top=150, right=160, bottom=250 in stored pixels.
                left = y;
                bottom = width - x;
                top = bottom - clipWidth;
                right = y + clipHeight;
            } else if (rotation == 180) {
                // At 180 degrees both axes are mirrored: for a stored 400x300 image, x=50, y=20,
                // 100 wide and 60 tall give left=250, right=350, top=220, bottom=280.
                right = width - x;
                left = right - clipWidth;
                bottom = height - y;
                top = bottom - clipHeight;
            } else if (rotation == 270) {
                // At 270 degrees the displayed y runs along stored x reversed: with height=400,
                // y=100 and a clip height of 60 give right=300 and left=240, while displayed x
                // maps straight to stored y.
                right = height - y;
                left = right - clipHeight;
                top = x;
                bottom = x + clipWidth;
            } else if (rotation == 0) {
                left = x;
                top = y;
                right = x + clipWidth;
                bottom = y + clipHeight;
            }

            Log.d(TAG, "clipImage, left: " + left + ", top: " + top + ", right: " + right + ", bottom: " + bottom);

            // The region comes out in stored orientation, so the crop still needs the source's
            // rotation applied before it is displayed.
            Bitmap bitmap = decoder.decodeRegion(new Rect(left, top, right, bottom), options);
            String outFileName = saveBitmap(bitmap, "cropped" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
            // Bitmap.compress writes no orientation tag, so the source's rotation is written back
            // as the EXIF orientation of the saved crop.
            if (rotation != 0) {
                int oldRotation = -1;
                if (rotation == 270) {
                    oldRotation = ExifInterface.ORIENTATION_ROTATE_270;
                } else if (rotation == 180) {
                    oldRotation = ExifInterface.ORIENTATION_ROTATE_180;
                } else if (rotation == 90) {
                    oldRotation = ExifInterface.ORIENTATION_ROTATE_90;
                }

                ExifInterface exif = new ExifInterface(outFileName);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + oldRotation);
                exif.saveAttributes();
            }

            File outFile = new File(outFileName);
            // The crop is copied into the cache under a hash of its file URI; the file in external
            // storage is not deleted here.
            outUri = addFileToCache(Uri.fromFile(outFile), outFile);
            // Recycled only after the JPEG is written; createPreview decodes the saved file, not
            // this bitmap.
            bitmap.recycle();

            // createPreview reads the EXIF tag written just above, so the preview comes out
            // upright.
            fileName = createPreview(outFile);
            if (fileName != null && !fileName.isEmpty()) {
                File preview = new File(fileName);
                Log.d("PlatformAPI", "preview file: " + fileName);
                previewUri = addFileToCache(Uri.fromFile(preview), preview);
            }

            result = new JSONObject();
            result.put("callback", clipImageCallback);
            result.put("uri", outUri);
            result.put("previewUri", previewUri);

            // Posted only when every step above has succeeded.
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.IMAGE_PICKER_CLIP_IMAGE_CALLBACK, result));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (decoder != null) {
                decoder.recycle();
            }
        }
    }

    /**
     * Reads a cached image whole and posts the caller's own JSON back, with an added data field
     * that holds the file's bytes as Base64 without line breaks, under
     * IMAGE_PICKER_GET_BASE64_DATA_CALLBACK.
     */
    public void getBase64Data(String jsonStr) {
        byte[] data = null;
        FileInputStream inputStream = null;

        try {
            JSONObject input = new JSONObject(jsonStr);
            // A missing callback key throws here, so nothing is posted; the value is not stored
            // because the input object itself is echoed back.
            input.getString("callback");
            String imageUri = input.getString("imageUri");
            String hash = imageUri.substring(imageUri.lastIndexOf("/") + 1);
            CachedFile cachedFile = CacheUtils.getFileFromCache(mContext, hash);

            try {
                inputStream = new FileInputStream(cachedFile.file);
                // The buffer is sized from the file length and filled by a single read call.
                data = new byte[(int) cachedFile.file.length()];
                inputStream.read(data);
            } catch (Exception ex) {
                // A failed open or read returns without posting any message.
                return;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex) {

                    }
                }
            }

            input.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.IMAGE_PICKER_GET_BASE64_DATA_CALLBACK, input));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves a URI to a filesystem path through the MediaStore DATA column; a null URI, a
     * missing column or an empty cursor gives null (the last two throw inside and are caught), and
     * when the resolver returns no cursor the URI's own path is used.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } catch (Exception ex) {
                return null;
            } finally {
                // Runs on every exit, including the returns inside try.
                cursor.close();
            }
        }
        return uri.getPath();
    }

    /**
     * Copies src to dest in 1 KB chunks, overwriting dest; errors are printed and not rethrown.
     */
    public void copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            in.close();
            out.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; only the three pure rotations are
     * recognised, so a missing tag, a flipped orientation or an unreadable file all give 0.
     */
    private float getImageRotation(File file) {
        float rotation = 0.0f;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Log.d("PlatformAPI", "orientation: " + orientation);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rotation;
    }

    /**
     * A cancelled request still posts a message, with empty uri and previewUri. Request codes
     * other than REQUEST_CODE_TAKE_PICTURE and REQUEST_CODE_PICK_IMAGE post with code 0 and
     * callback -1.
     */
    public void resultCallback(int requestCode, int resultCode, Intent data) {
        JSONObject result = null;
        int callbackId = -1, callbackEvent = 0;
        String outUri = "", previewUri = "";

        try {
            if (resultCode == Activity.RESULT_OK) {
                File file = null;
                Uri uri = null;

                // Gallery pick: the MediaStore path is tried first, and otherwise the image is
                // copied out through the content resolver.
                if (requestCode == WIGActivity.REQUEST_CODE_PICK_IMAGE) {
                    uri = data.getData();
                    Log.d("PlatformAPI", "uri: " + uri);

                    String fileName = getPath(uri);
                    Log.d("PlatformAPI", "path: " + fileName);

                    // With no usable path, the stream is decoded and saved again as a JPEG on
                    // external storage, so that the later steps have a file to work on.
                    if (fileName == null) {
                        try {
                            String localPath, fileTitle;
                            Bitmap bitmap;
                            InputStream input;
                            BitmapFactory.Options options = new BitmapFactory.Options();

                            input = mContext.getContentResolver().openInputStream(uri);
                            bitmap = BitmapFactory.decodeStream(input, null, options);
                            fileTitle = uri.toString();
                            int startIndex = fileTitle.lastIndexOf("/");

                            // The last URI segment names the copy, so a URI ending in /42 gives
                            // image_42.jpg.
                            if (startIndex > 0) {
                                fileTitle = fileTitle.substring(startIndex + 1);
                            }

                            // saveBitmap returns null on failure, which leaves file null so that
                            // no uri is produced.
                            localPath = saveBitmap(bitmap, "image_" + fileTitle + ".jpg");
                            fileName = localPath;
                            Log.d("PlatformAPI", "localPath: " + fileName);
                            input.close();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (fileName != null) {
                        file = new File(fileName);
                    }

                } else if (requestCode == WIGActivity.REQUEST_CODE_TAKE_PICTURE) {
                    // Relies on the photoFile set by the showCameraChooser call that started this
                    // request.
                    uri = Uri.fromFile(photoFile);
                    file = new File(photoFile.getAbsolutePath());

                    Log.d("PlatformAPI", "uri: " + uri);
                }

                // The cache key comes from uri, so for a gallery pick it is the content URI, not
                // the local copy's path.
                if (file != null && uri != null) {
                    outUri = addFileToCache(uri, file);

                    String fileName = createPreview(file);

                    if (fileName != null && !fileName.isEmpty()) {
                        File preview = new File(fileName);
                        Log.d("PlatformAPI", "preview file: " + fileName);
                        previewUri = addFileToCache(Uri.fromFile(preview), preview);
                    }
                }
            }

            // Routing is chosen outside the RESULT_OK branch, so cancelled requests reach the same
            // callback id and event.
            if (requestCode == WIGActivity.REQUEST_CODE_PICK_IMAGE) {
                callbackId = pickImageCallback;
                callbackEvent = JavaBridge.IMAGE_PICKER_PICK_IMAGE_CALLBACK;
            } else if (requestCode == WIGActivity.REQUEST_CODE_TAKE_PICTURE) {
                callbackId = takePictureCallback;
                callbackEvent = JavaBridge.IMAGE_PICKER_TAKE_PICTURE_CALLBACK;
            }

            result = new JSONObject();
            result.put("callback", callbackId);
            result.put("uri", outUri);
            result.put("previewUri", previewUri);

            mHandler.sendMessage(mHandler.obtainMessage(callbackEvent, result));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies file into the cache entry keyed by a hash of uri and returns the authority prefix
     * plus that entry's absolute path; the same uri always maps to the same entry, so a repeat
     * overwrites it.
     */
    private String addFileToCache(Uri uri, File file) {
        String hash = StrUtils.getHash(uri.toString());
        CachedFile cachedFile = CacheUtils.getFileFromCache(mContext, hash);
        copyFile(file, cachedFile.file);
        return AllatraTalkCore.getAuthorityUri() + cachedFile.file.getAbsolutePath();
    }

    /**
     * Doubles the sample size while both halved dimensions still exceed the targets, then rewrites
     * outWidth and outHeight to the sampled size. Example: 4000x3000 with a target of 800x600
     * halves to 2000x1500; 1 and 2 still exceed both targets, 4 gives 500, which does not exceed
     * 800, so inSampleSize is 4 and the estimate is 1000x750.
     */
    public static void calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the target in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        options.inSampleSize = inSampleSize;
        options.outHeight = height / inSampleSize;
        options.outWidth = width / inSampleSize;
    }

    /**
     * Returns the original path when the stored size already fits previewWidth x previewHeight,
     * otherwise the path of a new JPEG that is sampled down, turned upright from EXIF and scaled
     * to fit the box with its aspect ratio kept.
     */
    private String createPreview(File file) {
        String outFile = file.getAbsolutePath();

        BitmapFactory.Options options = getBitmapOptions(outFile);
        int width = options.outWidth;
        int height = options.outHeight;

        Log.d("PlatformAPI", "width: " + width);
        Log.d("PlatformAPI", "height: " + height);
        Log.d("PlatformAPI", "preview width: " + previewWidth);
        Log.d("PlatformAPI", "preivew height: " + previewHeight);

        // The fit test uses stored dimensions, before any rotation.
        if (width <= previewWidth && height <= previewHeight) {
            return file.getAbsolutePath();
        }

        calculateInSampleSize(options, previewWidth, previewHeight);
        options.inJustDecodeBounds = false;

        Log.d("PlatformAPI", "inSampleSize: " + options.inSampleSize);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        Bitmap scaledBitmap = null;

        width = bitmap.getWidth();
        height = bitmap.getHeight();
        float rotation = getImageRotation(file);
        Log.d("ImagePickerAPI", "rotation: " + rotation);

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // Rotation runs after sampling, on the smaller bitmap.
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            bitmap.recycle();
        } else {
            scaledBitmap = bitmap;
        }

        Matrix matrix = new Matrix();
        // CENTER scales uniformly so the whole image fits the box; for example, a 1000x750 bitmap
        // in an 800x800 box scales by 0.8 to 800x600.
        matrix.setRectToRect(new RectF(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight()),
                new RectF(0, 0, previewWidth, previewHeight),
                Matrix.ScaleToFit.CENTER);

        Bitmap resizedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                scaledBitmap.getHeight(),
                matrix, true);

        scaledBitmap.recycle();

        String fileTitle = file.getName();
        int startIndex = fileTitle.lastIndexOf(".");
        if (startIndex > 0) {
            fileTitle = fileTitle.substring(0, startIndex);
        }
        // For example, camera_x.jpg with a 200x150 box becomes camera_x_preview_200_150.jpg.
        fileTitle += "_preview_" + previewWidth + "_" + previewHeight + ".jpg";
        Log.d("PlatformAPI", "preview file: " + fileTitle);

        outFile = saveBitmap(resizedBitmap, fileTitle);
        resizedBitmap.recycle();

        return outFile;
    }

    /**
     * Writes a quality-100 JPEG to the external storage root, overwriting any file of the same
     * name. null is returned when the write fails.
     */
    private String saveBitmap(Bitmap bitmap, String title) {
        String outFile = "";
        FileOutputStream stream = null;
        try {
            outFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + title;
            stream = new FileOutputStream(outFile);
            if (stream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.close();
            }
        } catch (Exception ex) {
            outFile = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
        }
        return outFile;
    }
}
