/*
 * Shows a cached picture full screen with finger drag and pinch zoom, and downloads it first when
 * it is not yet on local storage. onCreate builds the cache path from the "video_id" extra, sizes
 * the image view from the intent's dimensions and the display rotation, attaches a touch listener
 * and loads the file with Glide. If the file is missing, it hands the same path to
 * FileLoadingTask, and the listener's onSuccess repeats the sizing and loading. The touch
 * listeners share the matrix, savedMatrix, mode, start, mid and oldDist fields, and each handled
 * event ends by passing the matrix through limitZoom or limitZoomY. Unless the "activity" extra is
 * "mess", a Comments object is also built from the extras.
 */
package io.cordova.bizone2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.util.ArrayList;

public class FullScreenPictureActivityMess extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private TextView VideoText;
    private ImageView imageView;
    private RecyclerView numbersList;
    private LinearLayout chat_input;
    private numbersAdapter adapter;
    private  DatabaseReference mPostReference;
    ArrayList<Profile> list;
    private String curruser;
    private String currname;

    /**
     * Transform applied to imageView and shared by every touch listener; it starts as identity,
     * and limitZoom and limitZoomY treat a scale of exactly 1 on both axes as the cue to apply the
     * fit-to-screen zoom.
     */
    Matrix matrix = new Matrix();
    /**
     * Copy of matrix taken when a gesture starts; each ACTION_MOVE rebuilds matrix from it, so
     * moves apply the total change since the gesture began rather than adding up per event.
     */
    Matrix savedMatrix = new Matrix();
    /**
     * One of NONE, DRAG or ZOOM; set on finger down and up, and read on ACTION_MOVE to choose
     * between translating and scaling.
     */
    int mode = NONE;
    /**
     * Screen point of the first finger at ACTION_DOWN, the origin for drag offsets.
     */
    PointF start = new PointF();
    /**
     * Midpoint of the two fingers when zoom starts, used as the scale pivot.
     */
    PointF mid = new PointF();
    /**
     * Squared finger spread when the second finger went down, the denominator of the zoom factor.
     */
    float oldDist = 1f;
    int width, height;
    /**
     * Gesture modes stored in mode.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    private static final String TAG = "Touch";
    /**
     * The bounds of each axis scale in limitZoom, limitZoomY and CheckLim.
     */
    private static final float MIN_ZOOM = 0.3f,MAX_ZOOM = 3f;

    /**
     * Reads the user and sizing extras, picks the cache path, then either shows the local file
     * with gestures or starts a download whose listener finishes the same work; the Comments setup
     * at the end runs in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_picture_mess);

        mAuth = FirebaseAuth.getInstance();

        // When "extra" is present the user id and name come from "extra" and "extra2", otherwise
        // from "curruser" and "currname"; getExtras is called again on each line, so the intent
        // must carry extras.
        if ((getIntent().getExtras().containsKey("extra"))) {
            curruser = getIntent().getExtras().getString("extra");
            currname = getIntent().getExtras().getString("extra2");
        }
        else {
            curruser = getIntent().getExtras().getString("curruser");
            currname = getIntent().getExtras().getString("currname");
        }

        imageView = findViewById(R.id.imageView);

        String d_o = getIntent().getExtras().getString("d_o");
        // Bundle.getInt yields 0 for a missing key, and the portrait sizing below divides by these
        // as ints, so the caller must send nonzero values for the cases that use them.
        Integer curr_vheight = getIntent().getExtras().getInt("vheight");
        Integer curr_vwidth = getIntent().getExtras().getInt("vwidth");
        String curr_video_id = getIntent().getExtras().getString("video_id");

        String str_path;
        // API 29 and up uses the app's external cache under "/debug/", older versions a folder on
        // shared external storage; the file name is derived from the "video_id" URL in both, and
        // onSuccess rebuilds the same path.
        if (Build.VERSION.SDK_INT >= 29) {
            str_path = this.getExternalCacheDir() + "/debug/";
            str_path += URLUtil.guessFileName(curr_video_id, null, null);
        }
        else {
            str_path = Environment.getExternalStorageDirectory().toString() + "/TiGde/cache/";
            str_path += URLUtil.guessFileName(curr_video_id, null, null);
        }

        // Whether this file exists decides between showing it now and downloading it first.
        File my_file1 = new File(str_path);

        // inJustDecodeBounds reads only the picture's dimensions, with no pixel allocation. The
        // listeners below capture these values as they are at this point; onSuccess reads them
        // again after a download.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(str_path).getAbsolutePath(), options);

        int curr_height = options.outHeight;
        int curr_width = options.outWidth;

        // Screen size is measured once here and captured by every listener below, so a later
        // rotation does not update these values.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int s_height = displayMetrics.heightPixels;
        int s_width = displayMetrics.widthPixels;

        if (my_file1.exists()) {

            // Portrait here means display rotation 0; every other rotation takes the full-screen
            // branch.
            if (getScreenOrientation(this).equals("SCREEN_ORIENTATION_PORTRAIT")) {

                // "cp" only stretches the view to screen width; "cl" also sets the height that
                // keeps the intent's aspect ratio.
                if (d_o.equals("cp")) {
                    int new_height_d = ((s_height * 30) / 100) * curr_vwidth / curr_vheight;
                    imageView.getLayoutParams().width = s_width;
                }
                else if (d_o.equals("cl")) {
                    // Worked example: vheight 720, vwidth 1280, s_width 1080 gives 720*1080/1280 =
                    // 607 after integer division.
                    int new_width_f_d = (curr_vheight * s_width)/curr_vwidth;
                    imageView.getLayoutParams().width = s_width;
                    imageView.getLayoutParams().height = new_width_f_d;
                }
                else {

                    // Without a known d_o code the intent's dimensions decide: a wider-than-tall
                    // picture is sized like "cl", otherwise only the width is set.
                    if (curr_vheight < curr_vwidth) {
                        int new_width_f_d = (curr_vheight * s_width)/curr_vwidth;
                        imageView.getLayoutParams().width = s_width;
                        imageView.getLayoutParams().height = new_width_f_d;
                    }
                    else {
                        int new_height_d = ((s_height * 30) / 100) * curr_vwidth / curr_vheight;
                        imageView.getLayoutParams().width = s_width;
                    }

                }

                //---------------------------------------------------
                imageView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        String str_my_log = "";

                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        int height = size.y;

                        // Scale that makes the picture's width fill the screen width, applied on
                        // the first touch through limitZoomY.
                        double new_zoom = (double) s_width / curr_width;
                        double koef = 0;

                        // koef is the vertical shift: half the difference between the screen
                        // height and the picture's height at fit-width scale. Example: s_height
                        // 2000, s_width 1000, curr_height 3000, curr_width 1000 gives 2000 - 3000
                        // = -1000, so koef = -500; when the picture is no taller than the screen,
                        // koef stays 0.
                        if (curr_height > s_height) {
                            int new_height_t = (s_height - (s_width * curr_height / curr_width));
                            koef = (double) new_height_t / 2;
                        }

                        str_my_log = curr_height + " / " + curr_width + " # " + s_height + " / " + s_width + " / " + new_zoom + " / " + koef + " / " + width + ":" + height;
                        Log.d("curr_sizes:", str_my_log);

                        ImageView view = (ImageView) v;
                        // Before the picture has loaded, or when it failed to load, there is no
                        // drawable and nothing to move.
                        if (view.getDrawable() == null)
                            return false;
                        // ImageView only uses setImageMatrix in MATRIX scale type, so without this
                        // switch the gestures would have no visible effect.
                        view.setScaleType(ImageView.ScaleType.MATRIX);
                        int rightBounds = view.getDrawable().getBounds().right;
                        int leftBounds = view.getDrawable().getBounds().left;
                        int bottomBounds = view.getDrawable().getBounds().bottom;
                        int topBounds = view.getDrawable().getBounds().top;


                        // Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP
                        // match whichever finger caused them.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {

                            case MotionEvent.ACTION_DOWN: // first finger down only
                                savedMatrix.set(matrix);
                                start.set(event.getX(), event.getY());
                                mode = DRAG;
                                break;

                            // ACTION_UP falls through to the POINTER_UP case, so lifting any
                            // finger sets mode to NONE; a finger left on the screen does not drag
                            // until a new ACTION_DOWN.
                            case MotionEvent.ACTION_UP: // first finger lifted

                            case MotionEvent.ACTION_POINTER_UP: // second finger lifted

                                mode = NONE;
                                break;

                            case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down

                                // spacing is squared, so the 10f threshold means the fingers are a
                                // little over 3 px apart; closer touches do not start a zoom.
                                oldDist = spacing(event);
                                if (oldDist > 10f) {
                                    savedMatrix.set(matrix);
                                    midPoint(mid, event);
                                    mode = ZOOM;
                                }

                                break;

                            case MotionEvent.ACTION_MOVE:

                            if (mode == DRAG) { // dragging

                                matrix.set(savedMatrix);
                                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
                            }
                            else if (mode == ZOOM) { // pinch zooming
                                float newDist = spacing(event);
                                if (newDist > 10f) {
                                    matrix.set(savedMatrix);
                                    // Both distances are squared, so the factor is the square of
                                    // the spread ratio: fingers going from 100 to 200 px apart
                                    // give 40000 / 10000 = 4.
                                    float scale1 = newDist / oldDist; // scaling factor

                                    matrix.postScale(scale1, scale1, mid.x, mid.y);
                                }
                            }

                            break;

                        }

                        // Runs after every event, ACTION_DOWN included, so the first touch on an
                        // identity matrix snaps the picture to fit-width scale shifted vertically
                        // by koef.
                        limitZoomY(matrix, (float) new_zoom, (float) koef);
                        view.setImageMatrix(matrix); // display the transformation on screen

                    return true; // indicate event was handled
                    }
                });

                //----------------------------------------------------

            }
            else {

                // landscape: show the picture full screen
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Outside rotation 0 the container is stretched to screen width and the picture to
                // screen height.
                LinearLayout user_image_view = findViewById(R.id.user_image_view);

                ViewGroup.LayoutParams params = user_image_view.getLayoutParams();
                params.width = s_width;
                user_image_view.setLayoutParams(params);

                imageView.getLayoutParams().height = s_height;

                 //---------------------------------------------------
                 imageView.setOnTouchListener(new View.OnTouchListener() {

                      @Override
                      public boolean onTouch(View v, MotionEvent event) {
                           String str_my_log = "";

                            Display display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            int height = size.y;

                           // Scale that makes the picture's height fill the screen height.
                           double new_zoom = (double) s_height / curr_height;
                           double koef = 0;

                           if (s_width > curr_width) {
                                // Worked example: s_width 2000, curr_width 1000, s_height 1000,
                                // curr_height 2000 gives 2000 - 1000*1000/2000 = 1500, so koef =
                                // 750.
                                int new_height_t = (s_width - (s_height * curr_width / curr_height));
                                koef = (double) new_height_t / 2;
                           }
                           else if (s_width < curr_width) {
                                // Same formula as the branch above; only equal widths leave koef
                                // at 0. Example: s_width 1000, s_height 500, curr_width 2000,
                                // curr_height 2000 gives 1000 - 500 = 500, so koef = 250.
                                int new_height_t = (s_width - (s_height * curr_width / curr_height));
                                koef = (double) new_height_t / 2;
                           }

                            str_my_log = curr_height + " / " + curr_width + " # " + s_height + " / " + s_width + " / " + new_zoom + " / " + koef + " / " + width + ":" + height;
                            Log.d("curr_sizes:", str_my_log);

                           ImageView view = (ImageView) v;
                           if (view.getDrawable() == null)
                               return false;
                           view.setScaleType(ImageView.ScaleType.MATRIX);
                           int rightBounds = view.getDrawable().getBounds().right;
                           int leftBounds = view.getDrawable().getBounds().left;
                           int bottomBounds = view.getDrawable().getBounds().bottom;
                           int topBounds = view.getDrawable().getBounds().top;


                           switch (event.getAction() & MotionEvent.ACTION_MASK) {

                               case MotionEvent.ACTION_DOWN: // first finger down only
                                   savedMatrix.set(matrix);
                                   start.set(event.getX(), event.getY());
                                   mode = DRAG;
                                   break;

                               case MotionEvent.ACTION_UP: // first finger lifted

                               case MotionEvent.ACTION_POINTER_UP: // second finger lifted

                                   mode = NONE;
                                   break;

                               case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down

                                   oldDist = spacing(event);
                                   if (oldDist > 10f) {
                                       savedMatrix.set(matrix);
                                       midPoint(mid, event);
                                       mode = ZOOM;
                                   }

                                   break;

                               case MotionEvent.ACTION_MOVE:

                                   if (mode == DRAG) { // dragging

                                       matrix.set(savedMatrix);
                                       matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
                                   }
                                   else if (mode == ZOOM) { // pinch zooming
                                       float newDist = spacing(event);
                                       if (newDist > 10f) {
                                           matrix.set(savedMatrix);
                                           float scale1 = newDist / oldDist; // scaling factor

                                           matrix.postScale(scale1, scale1, mid.x, mid.y);
                                       }
                                   }

                                   break;

                           }

                           // limitZoom writes koef into the X translation, centring the
                           // height-fitted picture horizontally.
                           limitZoom(matrix, (float) new_zoom, (float) koef);
                           view.setImageMatrix(matrix); // display the transformation on screen

                           return true; // indicate event was handled
                          }
                    });

            //----------------------------------------------------

            }


        // SIZE_ORIGINAL asks Glide for the full-resolution picture rather than one sized to the
        // view; both callbacks return false, so Glide still completes its normal handling after
        // them.
        Glide.with(this).load(str_path)
                .apply(new RequestOptions().fitCenter().override(Target.SIZE_ORIGINAL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        // On failure the view falls back to the placeholder background.
                        Log.d("glide_ex:", e.getMessage());

                        imageView.setBackgroundResource(R.drawable.nophotob);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }

                })
                .into(imageView);

        } else {

//--------------------------------------------------------------------------------------------------

        File  cacheFile = new File(str_path);

// Passed to FileLoadingTask below; onSuccess redoes the sizing, gesture setup and loading once the
// file has been written to cacheFile.
FullScreenVideoActivity2.FileLoadingListener listener = new FullScreenVideoActivity2.FileLoadingListener() {
@Override
public void onBegin() {

        }

@Override
public void onEnd() {

        }

@Override
public void onSuccess() {

        // Rebuilds the same path as str_path using the same rules.
        String str_my_path;
        if (android.os.Build.VERSION.SDK_INT >= 29) {
        str_my_path = FullScreenPictureActivityMess.this.getExternalCacheDir() + "/debug/";
        str_my_path += URLUtil.guessFileName(curr_video_id, null, null);
        } else {
        str_my_path = Environment.getExternalStorageDirectory().toString() + "/TiGde/cache/";
        str_my_path += URLUtil.guessFileName(curr_video_id, null, null);
        }

        // The picture's dimensions, read again now that the file is there.
        BitmapFactory.decodeFile(str_my_path, options);
        // options still has inJustDecodeBounds set, so only the dimensions are decoded; these
        // locals shadow the outer values that were read before the file existed.
        int curr_height = options.outHeight;
        int curr_width = options.outWidth;

        if (getScreenOrientation(getApplicationContext()).equals("SCREEN_ORIENTATION_PORTRAIT")) {

            // For "l" only the width is set and CENTER_CROP is used, with no gesture support.
            if (d_o.equals("l")) {
                int new_width_f_d = s_width;
                imageView.getLayoutParams().width = new_width_f_d;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {
                // Otherwise the view becomes as tall as the screen is wide; CENTER_CROP holds
                // until the first touch switches the view to MATRIX.
                int new_height_f_d = s_width;
                imageView.getLayoutParams().height = new_height_f_d;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                //---------------------------------------------------
                imageView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        String str_my_log = "";

                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        int height = size.y;

                        // This listener uses the height-fit formulas of the full-screen branch and
                        // passes koef to limitZoom as an X translation.
                        double new_zoom = (double) s_height / curr_height;
                        double koef = 0;

                        if (s_width > curr_width) {
                            int new_height_t = (s_width - (s_height * curr_width / curr_height));
                            koef = (double) new_height_t / 2;

                        } else if (s_width < curr_width) {
                            int new_height_t = (s_width - (s_height * curr_width / curr_height));
                            koef = (double) new_height_t / 2;

                        }

                        str_my_log = curr_height + " / " + curr_width + " # " + s_height + " / " + s_width + " / " + new_zoom + " / " + koef + " / " + width + ":" + height;
                        Log.d("curr_sizes:", str_my_log);

                        ImageView view = (ImageView) v;
                        if (view.getDrawable() == null)
                            return false;
                        view.setScaleType(ImageView.ScaleType.MATRIX);
                        int rightBounds = view.getDrawable().getBounds().right;
                        int leftBounds = view.getDrawable().getBounds().left;
                        int bottomBounds = view.getDrawable().getBounds().bottom;
                        int topBounds = view.getDrawable().getBounds().top;


                        switch (event.getAction() & MotionEvent.ACTION_MASK) {

                            case MotionEvent.ACTION_DOWN: // first finger down only
                                savedMatrix.set(matrix);
                                start.set(event.getX(), event.getY());
                                mode = DRAG;
                                break;

                            case MotionEvent.ACTION_UP: // first finger lifted

                            case MotionEvent.ACTION_POINTER_UP: // second finger lifted

                                mode = NONE;
                                break;

                            case MotionEvent.ACTION_POINTER_DOWN: // first and second finger down

                                oldDist = spacing(event);
                                if (oldDist > 10f) {
                                    savedMatrix.set(matrix);
                                    midPoint(mid, event);
                                    mode = ZOOM;
                                }

                                break;

                            case MotionEvent.ACTION_MOVE:

                                if (mode == DRAG) { // dragging

                                    matrix.set(savedMatrix);
                                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
                                } else if (mode == ZOOM) { // pinch zooming
                                    float newDist = spacing(event);
                                    if (newDist > 10f) {
                                        matrix.set(savedMatrix);
                                        float scale1 = newDist / oldDist; // scaling factor

                                        matrix.postScale(scale1, scale1, mid.x, mid.y);

                                    }
                                }

                                break;

                        }

                        limitZoom(matrix, (float) new_zoom, (float) koef);

                        view.setImageMatrix(matrix); // display the transformation on screen

                        return true; // indicate event was handled
                    }
                });

                //----------------------------------------------------

            }

        } else {

            // After a download outside rotation 0 the layout matches the full-screen branch, but
            // no touch listener is attached.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout user_image_view = findViewById(R.id.user_image_view);
            ViewGroup.LayoutParams params = user_image_view.getLayoutParams();
            params.width = s_width;
            user_image_view.setLayoutParams(params);

            imageView.getLayoutParams().height = s_height;
        }

        // Loads through the application context with the same options and failure fallback as the
        // first load.
        Glide.with(getApplicationContext()).load(str_my_path)
                .apply(new RequestOptions().fitCenter().override(Target.SIZE_ORIGINAL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.d("glide_ex:", e.getMessage());

                        imageView.setBackgroundResource(R.drawable.nophotob);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {


                        return false;
                    }

                })
                .into(imageView);

        }

@Override
public void onFailure(Throwable error) {

    // On download failure the placeholder is shown and the view gets the same sizing as after
    // success, without gestures or a Glide load.
    imageView.setBackgroundResource(R.drawable.nophotob);

    if (getScreenOrientation(getApplicationContext()).equals("SCREEN_ORIENTATION_PORTRAIT")) {

        if (d_o.equals("l")) {
            int new_width_f_d = s_width;
            imageView.getLayoutParams().width = new_width_f_d;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else {
            int new_height_f_d = s_width;
            imageView.getLayoutParams().height = new_height_f_d;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }

        } else {

                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                LinearLayout user_image_view = findViewById(R.id.user_image_view);
                ViewGroup.LayoutParams params = user_image_view.getLayoutParams();
                params.width = s_width;
                user_image_view.setLayoutParams(params);

                imageView.getLayoutParams().height = s_height;

            }
        }

        };

        // Starts the download of curr_video_id into cacheFile; the listener's callbacks carry out
        // the rest.
        new FileLoadingTask(curr_video_id, cacheFile, listener).execute();
    }

        // getString("activity") must not return null here, as equals is called on its result.
        if (!(getIntent().getExtras().getString("activity").equals("mess"))) {

            new Comments(FullScreenPictureActivityMess.this, getIntent().getExtras().getString("media_file_name"),
                    new Config2().tab_pictures,
                    curruser, currname, getIntent().getExtras().getString("d_o"),
                    getIntent().getExtras().getString("chanal_name"),
                    getIntent().getExtras().getString("chanal_id"),
                    getIntent().getExtras().getString("video_id"),
                    getIntent().getExtras().getInt("vheight"),
                    getIntent().getExtras().getInt("vwidth"),
                    getIntent().getExtras().getString("mess"),
                    getIntent().getExtras().getString("descr"), "MyAction5");

        }

    }
    //---------------------------------------------
    // squared distance between the first two pointers
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Callers only compare and divide these values, so no square root is taken, and the 10f
        // thresholds apply to the squared spread.
        return x * x + y * y;
    }

    //---------------------------------------------
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the first two pointers and writes the result into the given point; callers pass
        // mid, which becomes the postScale pivot.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

//---------------------------------------------
private void limitZoom(Matrix matx, Float cur_zoom, Float cur_x) {

    // Reads the nine matrix entries so the scale and translation can be changed directly and
    // written back.
    float m[] = new float[9];
    matx.getValues(m);

    float mxx = m[Matrix.MSCALE_X];
    float myy = m[Matrix.MSCALE_Y];

    String str_ccc = m[Matrix.MTRANS_X] + " / " + m[Matrix.MTRANS_Y] + " / " + m[Matrix.MSCALE_X] + " / " + m[Matrix.MSCALE_Y] + " / " + m[Matrix.MSKEW_X] + " / " + cur_x;
    Log.d("cur_trans:", str_ccc);

    str_ccc = mxx + " / " + myy;

    Log.d("curr_z2:", str_ccc);

    // Each axis is clamped separately: a scale of 5 becomes 3 and 0.1 becomes 0.3.
    if (mxx > MAX_ZOOM) {
        mxx = MAX_ZOOM;
    } else if (mxx < MIN_ZOOM) {
        mxx = MIN_ZOOM;
    }

    if (myy > MAX_ZOOM) {
        myy = MAX_ZOOM;
    } else if (myy < MIN_ZOOM) {
        myy = MIN_ZOOM;
    }

    // Only an exact 1 on both axes reaches this branch, as when matrix is still identity on the
    // first touch; the fit zoom then replaces the scale, even if it lies outside the clamp range.
    if (mxx == 1 && myy == 1) {
        mxx = cur_zoom;
        myy = cur_zoom;
        // The fit offset goes into the horizontal translation; the vertical translation is left as
        // it was.
        m[Matrix.MTRANS_X] = cur_x;

    }

    m[Matrix.MSCALE_X] = mxx;
    m[Matrix.MSCALE_Y] = myy;

    // The clamped values are written back, so the zoom stays within 0.3..3.0.
    matx.setValues(m);

}

    //---------------------------------------------
    private boolean CheckLim(Matrix matx, Float cur_zoom, Float cur_y) {

        // Clamps both scales like limitZoom, but only reads the matrix and never changes it.
        float m[] = new float[9];
        matx.getValues(m);

        float mxx = m[Matrix.MSCALE_X];
        float myy = m[Matrix.MSCALE_Y];

        if (mxx > MAX_ZOOM) {
            mxx = MAX_ZOOM;
        } else if (mxx < MIN_ZOOM) {
            mxx = MIN_ZOOM;
        }

        if (myy > MAX_ZOOM) {
            myy = MAX_ZOOM;
        } else if (myy < MIN_ZOOM) {
            myy = MIN_ZOOM;
        }

        if (mxx == 1 && myy == 1) {
            myy = cur_zoom;
        }

        // True when the vertical scale, after clamping and the fit-zoom substitution, is at least
        // 1.
        if (myy < 1.0)
            return false;
        else
            return true;

    }

//---------------------------------------------
private void limitZoomY(Matrix matx, Float cur_zoom, Float cur_y) {

    // Same clamping and fit substitution as limitZoom, but the offset goes into the vertical
    // translation for the portrait listener.
    float m[] = new float[9];
    matx.getValues(m);

    float mxx = m[Matrix.MSCALE_X];
    float myy = m[Matrix.MSCALE_Y];

    if (mxx > MAX_ZOOM) {
        mxx = MAX_ZOOM;
    } else if (mxx < MIN_ZOOM) {
        mxx = MIN_ZOOM;
    }

    if (myy > MAX_ZOOM) {
        myy = MAX_ZOOM;
    } else if (myy < MIN_ZOOM) {
        myy = MIN_ZOOM;
    }

    if (mxx == 1 && myy == 1) {

        mxx = cur_zoom;
        myy = cur_zoom;
        // Sets the vertical shift computed as koef in the portrait listener.
        m[Matrix.MTRANS_Y] = cur_y;

    }

    m[Matrix.MSCALE_X] = mxx;
    m[Matrix.MSCALE_Y] = myy;

    String str_t = mxx + " / " + myy + " / 3.0";

    Log.d("mat_test:", str_t);

    matx.setValues(m);

}

    //---------------------------------------------
    public String getScreenOrientation(Context context) {
        String orientation = "";

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Rotation is measured from the device's natural orientation, so "PORTRAIT" means rotation
        // 0 rather than a tall screen; ROTATION_270 falls to the default case.
        switch (display.getOrientation()) {
            case Surface.ROTATION_0:
                orientation = "SCREEN_ORIENTATION_PORTRAIT";
                break;
            case Surface.ROTATION_90:

                orientation = "SCREEN_ORIENTATION_LANDSCAPE";
                break;
            case Surface.ROTATION_180:

                orientation = "SCREEN_ORIENTATION_REVERSE_PORTRAIT";
                break;
            default:

                orientation = "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";

                break;

        }
        return orientation;
    }

    //---------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // В зависимости от изменения ориентации устройства, мы получаем
        // соответствующее значение и записываем его в переменную

        int orientation = newConfig.orientation;

        // The base class must receive this call, as Android throws if an activity overrides
        // onConfigurationChanged without calling super.
        super.onConfigurationChanged(newConfig);
    }
    //--------------------------------------------
}
