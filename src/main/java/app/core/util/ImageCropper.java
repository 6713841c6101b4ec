/*
 * Builds pick, capture and crop intents and starts them from an Activity or a Fragment, so the
 * result returns to that component's onActivityResult with the given request code. Each Activity
 * method has a Fragment twin that differs only in which component receives the result. The usual
 * order is pick or capture, then crop the obtained Uri, then decode the crop output with
 * getBitmap. The camera and crop intents write into the caller's output Uri instead of returning
 * image data in the result intent.
 */
package app.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.InputStream;

/**
 * 头像的取图与裁剪：相册、拍照、系统裁剪（com.android.camera.action.CROP），结果经
 * onActivityResult 以调用方给的请求码返回；裁剪结果写到 output。
 */
public class ImageCropper {

  public static void openGallery(Activity activity, int requestCode) {
    // If no app handles the pick intent, ActivityNotFoundException propagates to the caller.
    activity.startActivityForResult(galleryIntent(), requestCode);
  }

  public static void pickFromGallery(Fragment fragment, int requestCode) {
    fragment.startActivityForResult(galleryIntent(), requestCode);
  }

  public static void openCamera(Activity activity, Uri output, int requestCode) {
    // output must be a Uri the camera app can write to, such as a FileProvider content Uri. After
    // RESULT_OK, read the photo from output.
    activity.startActivityForResult(cameraIntent(output), requestCode);
  }

  public static void takePhoto(Fragment fragment, Uri output, int requestCode) {
    fragment.startActivityForResult(cameraIntent(output), requestCode);
  }

  /**
   * aspectX:aspectY sets the crop box ratio and outputX by outputY sets the pixel size; for
   * example, 1, 1, 300, 300 gives a square 300x300 image.
   */
  public static void cropImage(Activity activity, Uri source, Uri output, int aspectX, int aspectY,
                               int outputX, int outputY, int requestCode) {
    activity.startActivityForResult(cropIntent(source, output, aspectX, aspectY, outputX, outputY), requestCode);
  }

  public static void crop(Fragment fragment, Uri source, Uri output, int aspectX, int aspectY,
                          int outputX, int outputY, int requestCode) {
    fragment.startActivityForResult(cropIntent(source, output, aspectX, aspectY, outputX, outputY), requestCode);
  }

  /** 读出 uri 指向的图片，读不出时为 null。 */
  public static Bitmap getBitmap(Uri uri, Context context) {
    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
      // decodeStream returns null for data it cannot decode. Exceptions such as a missing file or
      // denied access also give null, and the stream is always closed.
      return BitmapFactory.decodeStream(in);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static Bitmap decodeImage(Uri uri, Context context) {
    // Same as getBitmap.
    return getBitmap(uri, context);
  }

  public static Bitmap decodeBitmap(Uri uri, Context context) {
    // Same as getBitmap.
    return getBitmap(uri, context);
  }

  private static Intent galleryIntent() {
    return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        .setType("image/*");
  }

  private static Intent cameraIntent(Uri output) {
    // The read and write grants let the camera app write into the output Uri.
    return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, output)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
  }

  private static Intent cropIntent(Uri source, Uri output, int aspectX, int aspectY, int outputX, int outputY) {
    // The Android SDK does not define this action string, so whether a handler exists depends on
    // the device. "return-data" false asks for the result in EXTRA_OUTPUT rather than inside the
    // intent. "scale" allows resizing to outputX by outputY. outputFormat carries the enum name
    // "PNG".
    return new Intent("com.android.camera.action.CROP")
        .setDataAndType(source, "image/*")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        .putExtra("crop", "true")
        .putExtra("aspectX", aspectX)
        .putExtra("aspectY", aspectY)
        .putExtra("outputX", outputX)
        .putExtra("outputY", outputY)
        .putExtra("scale", true)
        .putExtra("return-data", false)
        .putExtra(MediaStore.EXTRA_OUTPUT, output)
        .putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
  }
}
