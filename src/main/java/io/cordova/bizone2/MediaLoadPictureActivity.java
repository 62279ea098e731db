/*
 * Lets the user pick a gallery image, shows it upright and hands it off for upload with a caption.
 * onCreate prepares the storage folders and opens the picker at once. onActivityResult then
 * decodes the chosen image, rotates it by its EXIF orientation, displays it and writes it as a
 * JPEG named from the per-instance timestamp ts. The upload button later passes that same file
 * name, the caption and the intent extras to UploadMediaGroups or UploadMedia, chosen by
 * curractivity_r. Cancelling the pick or pressing Back starts VideoActivityMess or VideoActivity,
 * again chosen by curractivity_r, and finishes this screen.
 */
package io.cordova.bizone2;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaLoadPictureActivity extends AppCompatActivity {

    /**
     * Request code for the picker opened in onCreate; onActivityResult handles a pick only when
     * its result carries this code.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private static int RESULT_LOAD_IMAGE2 = 1;
    /**
     * Handles only request code 666, and any other code does nothing. A grant and a denial each
     * just show a toast; no folders are made here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 666: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission was granted, yay!", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }      }
    /**
     * Extras copied from the launching intent in onCreate. curractivity_r decides both which
     * upload class is built and which screen Back or a cancelled pick returns to.
     */
    private String currname_r;
    private String curruser_r;
    private String curractivity_r;
    private String currtab_r;
    EditText editText;
    /**
     * Seconds since the epoch, taken once when the instance is built; for example 1000500 ms gives
     * 1000. ts is the shared suffix of the saved file and the upload names, so both refer to
     * pho_1000.jpg for this instance.
     */
    Long tsLong = System.currentTimeMillis()/1000;
    String ts = tsLong.toString();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_load_picture);
        // getExtras() must return a bundle holding these keys. curractivity_r must also be
        // non-null, since it is later compared with equals and used in a String switch, which
        // throws on null.
        curruser_r = getIntent().getExtras().getString("curruser");
        currname_r = getIntent().getExtras().getString("currname");
        curractivity_r = getIntent().getExtras().getString("curractivity");
        currtab_r = getIntent().getExtras().getString("currtab");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        editText = findViewById(R.id.editText2);
        // Caps the caption box at 200 px less than the screen height; for example 1920 px gives
        // 1720 px.
        editText.setMaxHeight(height-200);
        // From API 29 only app-specific external folders are touched: the files root and a debug
        // folder in the external cache. Below that, a TiGde tree with files and cache/debug is
        // built under the shared storage root, and only when TiGde does not exist yet. mkdir makes
        // one level at a time, so each parent is made before its child.
        if (Build.VERSION.SDK_INT >= 29) {
            File dirStream = new File(getExternalFilesDir(null).toString()); dirStream.mkdir();
            File dir2 = new File(getExternalCacheDir()+"/debug");
            dir2.mkdir();
        } else {
            File dir = new File(Environment.getExternalStorageDirectory() + "/TiGde");
            Log.i("Опять с файлами гемор:", getPackageName() + " путь: " + Environment.getExternalStorageDirectory() + "/TiGde");
            if (!dir.exists()) {
                if (dir.mkdir()) {
                    File dir3 = new File(Environment.getExternalStorageDirectory() + "/TiGde/files");
                    dir3.mkdir();
                    File dir2 = new File(Environment.getExternalStorageDirectory() + "/TiGde/cache");
                    if (dir2.mkdir()) {
                        File dir4 = new File(Environment.getExternalStorageDirectory() + "/TiGde/cache/debug");
                        dir4.mkdir();
                    }
                } else {
                    Log.i("Опять с файлами гемор3:", "Нет ни хуя");
                }
            } else {
                Log.i("Опять с файлами гемор2:", "все ок");
            }
        }
        // The picker opens straight away, so the screen is filled in from its result rather than
        // from a first tap.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_LOAD_IMAGE);
           final ProgressBar progressBar = findViewById(R.id.progressBarLP);
        final Button buttonLoadImage2 = findViewById(R.id.buttonLoadPicture2);
        // Hides the button and shows progress before the upload object is built, so the same image
        // is not sent twice by a second tap.
        buttonLoadImage2.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {

                                                   buttonLoadImage2.setVisibility(View.GONE);
                                                   progressBar.setVisibility(View.VISIBLE);

                                                   // Only the exact string VideoActivity selects
                                                   // UploadMediaGroups; every other caller,
                                                   // VideoActivityMess included, gets UploadMedia.
                                                   if (curractivity_r.equals("VideoActivity")){
                                                       new UploadMediaGroups(getApplication(), 77,currtab_r, curractivity_r, editText.getText().toString(), "pic", "pho_"+ts+".jpg", "pho_"+ts, curruser_r, currname_r, "l");
                                                   }else {
                                                       new UploadMedia(getApplication(), 77,currtab_r, curractivity_r, editText.getText().toString(), "pic", "pho_"+ts+".jpg", "pho_"+ts, curruser_r, currname_r, "l");
                                                   }
                                       }
                                           }
        );
    }

    /**
     * Goes to VideoActivityMess when that screen was the caller, and to VideoActivity otherwise.
     * Only user and name are passed back; tab and activity are not.
     */
    @Override
    public void onBackPressed(){
        Intent intent;
        switch(curractivity_r){
            case("VideoActivityMess"):
                intent = new Intent(getApplication(),  VideoActivityMess.class);
                break;
            default:
                intent = new Intent(getApplication(),  VideoActivity.class);
                break;
        }
        intent.putExtra("curruser", curruser_r);
        intent.putExtra("currname", currname_r);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filesdir;
         // The save folder matches what onCreate prepared: app-specific Pictures on API 29 and up,
         // TiGde/files on older devices.
         if (android.os.Build.VERSION.SDK_INT >= 29) {
             filesdir = getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).toString();
         } else {
             filesdir = android.os.Environment.getExternalStorageDirectory().toString() + "/TiGde/files";
         };
        Log.i("tag:", String.valueOf(resultCode));
        // Acts only on a successful pick with data. A cancel, another request code or empty data
        // take the else branch and leave this screen.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
        Log.i("tag_res_lo:", "ok");
            Uri selectedImage = data.getData();
            Bitmap yourSelectedImage = this.getBitmapFromUri(selectedImage);
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Reads the MediaStore DATA column to get a file path for the picked content, because
            // ExifInterface below is built from that path and not from the Uri.
            Cursor cursor = MediaLoadPictureActivity.this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            String currentImagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();
            // На всякий случай сделаем проверку на поворот фотографии - часто мы делаем фото в книжной ориентации, а фоточка в галерее может выглядеть как лежащая... А нам это не нужно...
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(currentImagePath);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            // If EXIF cannot be read (or there is no file path), the orientation counts as
            // undefined and the bitmap is left as decoded.
            int orientation = ei != null
                    ? ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    : ExifInterface.ORIENTATION_UNDEFINED;
            // Only the three rotation tags are undone; for example ROTATE_90 on a 4000x3000 bitmap
            // yields 3000x4000. NORMAL, mirrored and unknown values keep the bitmap as decoded.
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    yourSelectedImage = rotateImage(yourSelectedImage, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    yourSelectedImage = rotateImage(yourSelectedImage, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    yourSelectedImage = rotateImage(yourSelectedImage, 270);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
            ImageView imageView = this.findViewById(R.id.imgView);
            imageView.setImageBitmap(yourSelectedImage);
            // Swaps the pick button for the upload button and shows the caption field once an
            // image is on screen.
            Button button2 = this.findViewById(R.id.buttonLoadPicture2);
            button2.setVisibility(View.VISIBLE);
            Button button = this.findViewById(R.id.buttonLoadPicture);
            button.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);

            try {
                // Writes the possibly rotated bitmap at JPEG quality 100 to filesdir/pho_<ts>.jpg,
                // the name the upload button passes on.
                File filez=new File(filesdir+"/pho_"+ts+".jpg");
                FileOutputStream out = new FileOutputStream(filez);
                yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
            catch (Exception e) {
                Log.e("file err:", "Failed to save/resize image due to: " + e.toString());
                // With no saved file there is nothing to upload, so the upload button is hidden
                // again and a toast is shown.
                button2.setVisibility(View.GONE);
                Toast.makeText(this, "Не удалось сохранить фото", Toast.LENGTH_SHORT).show();
            }

        }else {
            // Same return routing as onBackPressed, with only user and name passed back.
            Intent intent;
            switch(curractivity_r){
                case("VideoActivityMess"):
                    intent = new Intent(getApplication(),  VideoActivityMess.class);
                    break;
                default:
                    intent = new Intent(getApplication(),  VideoActivity.class);
                    break;
            }            intent.putExtra("curruser", curruser_r);
            intent.putExtra("currname", currname_r);
            startActivity(intent);
            finish();
        }


    }
    /**
     * Posts a change notification for the uri, then decodes the whole image through the content
     * resolver. Any exception is printed and null is returned instead of a bitmap.
     */
    public Bitmap getBitmapFromUri(Uri uri) {
        getContentResolver().notifyChange(uri, null);
        ContentResolver cr = getContentResolver();
        Bitmap bitmap;
        try {
            bitmap = android.provider.MediaStore.Images.Media
                    .getBitmap(cr, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Builds a rotation matrix, and createBitmap applies it to a new bitmap with filtering on. For
     * 90 and 270 degrees the width and height swap.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * Copies until read returns -1, in chunks of at most 1024 bytes; 2500 bytes are written as
     * 1024, 1024 and 452. Neither stream is flushed or closed here, so the caller must close them.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException{
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }
}
