/*
 * Builds timestamped file names in an SZMF folder on external storage, launches the system camera
 * or gallery through startActivityForResult, and turns the returned image into a map holding a
 * scaled bitmap under "bitmap" and its path under "path". The caller must keep the File returned
 * by startCamera and pass it to onStartCameraResult when the result arrives; gallery results go to
 * onStartPicDepotResult together with the returned Intent. Requested sizes are multiplied by the
 * screen density, truncated to an int, before PicUtil decodes the file. imgEncode and imgToBase64
 * turn a bitmap, or a path decoded at 70 units, into JPEG bytes or Base64 text, and isCameraCanUse
 * probes the hardware camera by opening and releasing it.
 */
package com.callato.mfhk.util.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.util.Base64;
import android.widget.Toast;

import com.callato.mfhk.R;
import com.callato.mfhk.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Camera相关工具类
 *
 */
public class CameraUtil {

    /**
     * Keys shared by every result map; callers read the bitmap and the path back by these exact
     * strings.
     */
    private static final String BIT_MAT = "bitmap";
    private static final String PATH = "path";

    /**
     * Request codes: CAMERA is public so callers can pass it to startCamera, while selectPicture
     * always uses PIC, so gallery results arrive with code 10.
     */
    public static final int CAMERA = 9;
    private static final int PIC = 10;

    private static final String DATA_DIR = "/SZMF";
    private static final String PNG_FORMAT = ".png";
    private static final String JPEG_FORMAT = ".jpeg";
    private static final String JPG_FORMAT = ".jpg";
    private static final String ZIP_FORMAT = ".zip";
    /**
     * Names are built from this pattern, so two calls within the same second give the same name,
     * and the delete after each build removes the earlier file.
     */
    private static final String DATA_FORMAT = "yyyy-MM-dd-hhmmss";

    /**
     * Returns a File for a not-yet-created .zip in the SZMF folder, or null when external storage
     * is not mounted; only the folder is created here.
     */
    public static File createZipFile() {
        File zipFile = null;
        try {
            String sampleSDCardDirectory;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File SDCardDirectory = Environment.getExternalStorageDirectory();
                File sampleDirectory = new File(SDCardDirectory, "/SZMF");
                // The return value of mkdirs is ignored; it is false whenever the folder already
                // exists, which is the usual case after the first call.
                sampleDirectory.mkdirs();
                sampleSDCardDirectory = SDCardDirectory.toString() + "/SZMF";
            } else {
                return null;
            }

            SimpleDateFormat data = new SimpleDateFormat(DATA_FORMAT, Locale.SIMPLIFIED_CHINESE);
            Date nowDate = new Date();
            String dateString = data.format(nowDate);
            zipFile = new File(sampleSDCardDirectory, dateString + ZIP_FORMAT);

            // Clears a leftover file with the same timestamp name so the caller starts from an
            // empty path.
            if (zipFile.isFile()) {
                zipFile.delete();
            }

        } catch (Exception e) {
            // 出错时返回已创建的文件对象（可能为null）
        }

        return zipFile;
    }


    /**
     * 创建专用于相机的文件
     */
    public static File creatCameraFile() {
        // Builds a .jpg name in the same folder without starting any activity, and returns null if
        // the storage is unmounted or an exception is thrown.
        File out = null;
        try {
            String sampleSDCardDirectory;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File SDCardDirectory = Environment.getExternalStorageDirectory();
                File sampleDirectory = new File(SDCardDirectory, DATA_DIR);
                sampleDirectory.mkdirs();
                sampleSDCardDirectory = SDCardDirectory.toString() + DATA_DIR;
            } else {
                return null;
            }
            SimpleDateFormat data = new SimpleDateFormat(DATA_FORMAT, Locale.SIMPLIFIED_CHINESE);
            Date nowDate = new Date();
            String dateString = data.format(nowDate);
            out = new File(sampleSDCardDirectory, dateString + JPG_FORMAT);
            if (out.isFile()) {
                out.delete();
            }

        } catch (Exception e) {
            // 出错时返回已创建的文件对象（可能为null）
        }
        return out;
    }

    /**
     * 启动相机拍照
     */
    public File startCamera(Activity activity, int requestCode) {
        // Returns early because both the toasts and the intent need a live Activity.
        if (activity == null) {
            return null;
        }

        try {
            File out = null;
            String sampleSDCardDirectory;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File SDCardDirectory = Environment.getExternalStorageDirectory();
                File sampleDirectory = new File(SDCardDirectory, DATA_DIR);
                sampleDirectory.mkdirs();
                sampleSDCardDirectory = SDCardDirectory.toString() + DATA_DIR;
            } else {
                // With no mounted storage, the user is shown a toast and no intent is started.
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_insert_memory_card), Toast.LENGTH_SHORT).show();
                return null;
            }
            SimpleDateFormat dataDm = new SimpleDateFormat(DATA_FORMAT, Locale.SIMPLIFIED_CHINESE);
            Date nowDate = new Date();
            String dateString = dataDm.format(nowDate);
            out = new File(sampleSDCardDirectory, dateString + JPG_FORMAT);
            if (out.isFile()) {
                out.delete();
            }
            // The authority must match a FileProvider declared for this package; getUriForFile
            // throws for files outside its configured paths, which lands in the catch below.
            Uri muri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".TTFileProvider", out);
            Intent intent_c = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent_c.putExtra("android.intent.extras.CAMERA_FACING", 0);
            intent_c.putExtra(MediaStore.EXTRA_OUTPUT, muri);
            // The capture app writes the photo into the file behind muri, so the returned File is
            // the caller's only handle to the picture when the result comes back.
            activity.startActivityForResult(intent_c, requestCode);

            return out;
        } catch (Exception e) {
            // Any failure after the name is chosen, such as no app handling ACTION_IMAGE_CAPTURE,
            // shows a toast and falls through to null.
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_camera_start_fail), Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    /**
     * 启动系统相册选取图片
     */
    public void selectPicture(Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(picIntent, PIC);
        } catch (Exception e) {
            // Reached when no gallery app can handle ACTION_PICK.
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_gallery_start_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理相机拍照返回逻辑，返回包含bitmap对象和图片地址，默认按照70px
     */
    public HashMap<String, Object> onStartCameraResult(Activity activity, File picCameraFile) {
        //默认按照70px处理
        return onStartCameraResult(activity, picCameraFile, 70, 70);
    }


    /**
     * 处理相机拍照返回逻辑，返回包含bitmap对象和图片地址
     *
     * @param width         目标宽(像素)
     * @param height        目标高(像素)
     */
    private HashMap<String, Object> onStartCameraResult(Activity activity, File picCameraFile, int width, int height) {
        // A null file means the caller lost or never received the File from startCamera.
        if (picCameraFile == null) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_has_no_pic), Toast.LENGTH_SHORT).show();
            return null;
        }

        // Density is truncated, so 1.5 becomes 1 and 2.75 becomes 2; with the default 70 at
        // density 3.0 the decode target is 210 by 210.
        int scale = (int) activity.getResources().getDisplayMetrics().density;

        HashMap<String, Object> map = new HashMap<String, Object>();
        String path = picCameraFile.getPath();
        // A decode failure returns null without a toast, unlike the null-file case above.
        Bitmap bitmap = PicUtil.getBitmapProportion(width * scale, height * scale, path);
        if (bitmap == null) {
            return null;
        }

        map.put(BIT_MAT, bitmap);
        map.put(PATH, path);

        return map;
    }

    /**
     * 处理选取照片结果
     */
    public HashMap<String, Object> onStartPicResult(Activity activity, String picUrl) {
        // A null path gets a toast and a null map.
        if (picUrl == null) {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_has_no_pic), Toast.LENGTH_SHORT).show();
            return null;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();

        // The bitmap is decoded at full size and then sized to a fixed 120 by 120, with no density
        // scaling, unlike the other result handlers.
        Bitmap bitmap = BitmapFactory.decodeFile(picUrl);
        bitmap = PicUtil.zoomBitmap(bitmap, 120, 120);
        if (bitmap == null) {
            return null;
        }

        map.put(BIT_MAT, bitmap);
        map.put(PATH, picUrl);

        return map;
    }

    /**
     * 处理相册选取照片结果，默认按照70px处理
     */
    public HashMap<String, Object> onStartPicDepotResult(Activity activity, Intent data) {
        //默认按照70px处理
        return onStartPicDepotResult(activity, data, 70, 70);
    }

    /**
     * 处理相册选取照片结果
     *
     * @param width    目标宽(像素)
     * @param height   目标高(像素)
     */
    public HashMap<String, Object> onStartPicDepotResult(Activity activity, Intent data, int width, int height) {
        // Data is null when the user backs out of the picker.
        if (data == null) {
            return null;
        }

        float scale = activity.getResources().getDisplayMetrics().density;

        try {
            // The float density is cast before multiplying, so 70 at density 2.75 gives 140, not
            // 192.
            width = width * (int) scale;
            height = height * (int) scale;

            //兼容7.0
            String path = "";
            // On API 24 and above the Uri is resolved through FileUtils.getPath; the cursor branch
            // serves older versions only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = FileUtils.getPath(activity, data.getData());
            } else {
                Uri pic = data.getData();
                // A null projection asks the provider for all columns.
                Cursor cursor = activity.getContentResolver().query(pic, null, null, null, null);//查询数据库，参考API，如果没有数据返回null
                if (null == cursor) {//针对没有cursor返回的做处理
                    String strUri = data.getDataString();
                    // A data string without a dot makes substring(-1) throw, which ends in the
                    // error toast in the outer catch.
                    String pathHead = strUri.substring(strUri.lastIndexOf('.'));
                    if (PNG_FORMAT.equalsIgnoreCase(pathHead) ||
                            JPEG_FORMAT.equalsIgnoreCase(pathHead) ||
                            JPG_FORMAT.equalsIgnoreCase(pathHead)) {
                        //针对返回pic/xxx.png的情况，直接截取路径，不然获取不到全路径
                        path = strUri.substring(strUri.indexOf("//") + 2);
                    } else {
                        return null;
                    }

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    Bitmap bitmap = PicUtil.getBitmapProportion(width, height, path);
                    if (bitmap != null) {
                        map.put(BIT_MAT, bitmap);
                        map.put(PATH, path);

                        return map;
                    }

                    return null;

                } else {//Cursor返回即正常使用
                    cursor.moveToFirst();
                    // Reads column index 1 of the first row as the file path, relying on the
                    // column order of the full projection.
                    path = cursor.getString(1);
                    cursor.close();
                }
            }

            // A null path from FileUtils makes the substring below throw and ends in the outer
            // catch.
            if (!"".equals(path)) {
                // 判断是否能读
                String ext = path.substring(path.lastIndexOf('.'));
                // Only .png, .jpg and .jpeg are accepted, compared without regard to case, even
                // though the cursor branch did no extension check of its own.
                if (!PNG_FORMAT.equalsIgnoreCase(ext)
                        && !JPG_FORMAT.equalsIgnoreCase(ext)
                        && !JPEG_FORMAT.equalsIgnoreCase(ext)) {
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getString(R.string.toast_pic_format_error), Toast.LENGTH_SHORT).show();
                    return null;
                }

                Bitmap bitmap = PicUtil.getBitmapProportion(width, height, path);

                if (bitmap != null) {
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put(BIT_MAT, bitmap);
                    map.put(PATH, path);

                    return map;
                }

                return null;

            } else {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_pic_get_error), Toast.LENGTH_SHORT).show();
                return null;
            }
        } catch (Exception e) {
            // Any exception in the resolving steps, including cursor or substring errors, is
            // reported to the user with the same message.
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_pic_get_error), Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    private boolean isNewGooglePhotosUri(Uri uri) {
        // Compares the Uri authority with the Google Photos content provider authority; a null
        // authority yields false.
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    /**
     * 将图片压缩为JPEG字节数组
     *
     * @param picUrl   图片路径
     * @param bitmap   图片对象
     * @param activity Context
     */
    public byte[] imgEncode(String picUrl, Bitmap bitmap, Activity activity) {
        int width = 70;
        float scale = activity.getResources().getDisplayMetrics().density;

        // The same truncation applies here: density 3.0 gives 210 and density 1.5 gives 70.
        width = (int) scale * width;

        // The path is decoded only when no bitmap is passed; an empty or null path with a null
        // bitmap returns null.
        if (bitmap == null && picUrl != null && picUrl.length() > 0) {
            bitmap = PicUtil.getBitmapProportion(width, width, picUrl);
        }

        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();

            // Quality 100 keeps the bitmap's full resolution and only re-encodes it; no size
            // reduction happens here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            baos.flush();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // written bytes.
            baos.close();

            return baos.toByteArray();
        } catch (Exception exception) {
            // 压缩失败时返回null
        } finally {
            try {
                // A second flush and close on the in-memory stream does nothing harmful; it runs
                // after the return value is computed.
                baos.flush();
                baos.close();
            } catch (IOException e) {
                // 忽略关闭流时的异常
            }
        }

        return null;
    }

    /**
     * 检验Camera是否可用
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        android.hardware.Camera mCamera = null;
        try {
            // Camera.open throws when the camera is held by another app or cannot be accessed, and
            // that case sets canUse to false.
            mCamera = android.hardware.Camera.open();
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            if (mCamera != null) {
                try {
                    // Releasing right away frees the camera for the capture app or any other user.
                    mCamera.release();
                } catch (Exception e) {
                    // 忽略释放相机时的异常
                }
            }
        }

        return canUse;
    }

    /**
     * 根据bitmap转base64
     */
    public String imgToBase64(String picUrl, Bitmap bitmap, Activity activity) {
        int width = 70;
        float scale = activity.getResources().getDisplayMetrics().density;

        width = (int) scale * width;

        if (bitmap == null && picUrl != null && picUrl.length() > 0) {
            bitmap = PicUtil.getBitmapProportion(width, width, picUrl);
        }

        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();

            // 压缩图片画质
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            baos.flush();
            baos.close();

            byte[] bytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks into long output, so receivers must accept
            // wrapped text.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception exception) {
            // 压缩失败时返回null
        } finally {
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
