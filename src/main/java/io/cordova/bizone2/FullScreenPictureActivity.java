/*
 * Shows one picture full screen, with like and dislike counts, a channel link and comments, all
 * driven by intent extras. onCreate derives a cache path from the video_id URL; if that file
 * already exists it sizes the ImageView for the current rotation and loads it with Glide,
 * otherwise FileLoadingTask downloads it first and the same sizing and loading run in onSuccess.
 * In landscape the side panels are hidden and a touch listener drives drag and pinch zoom through
 * the shared matrix, savedMatrix, mode, start, mid and oldDist fields, with limitZoom applied
 * after every event. Like and dislike counts come from persistent Firebase listeners on the
 * picture's node in tab_pictures, which onDestroy removes.
 */
package io.cordova.bizone2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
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
import android.widget.RelativeLayout;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Expects the intent extras mess, chanal_name, chanal_id, d_o, vheight, vwidth, descr, video_id
 * and media_file_name, plus either extra and extra2 or curruser and currname. set_likes_dislikes,
 * get_likes_dislikes and onDestroy read media_file_name from the intent again each time, so it
 * must stay in the intent for the activity's whole life.
 */
public class FullScreenPictureActivity extends AppCompatActivity  {
    private RecyclerView numbersList;
    private numbersAdapter adapter;
    private DatabaseReference mPostReference;
    private FirebaseAuth mAuth;
    private ImageView imageView;
    private String curruser;
    private String currname;
    private LinearLayout chat_input;
    private TextView VideoText;
    private int imageHeight,imageWidth;
    private int s_height,s_width;
    ArrayList<Profile> list;
    /**
     * Holds each persistent listener returned by get_likes_dislikes, two after onCreate, so that
     * onDestroy can detach them from the same node.
     */
    ArrayList<ValueEventListener> like_listeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_picture);
        mAuth = FirebaseAuth.getInstance();

        Log.d("pi_na:",getIntent().getExtras().getString("mess"));

        // chanal_id keys the user record shown as the breadcrumb and is passed on to VideoActivity
        // and Comments, with chanal_name as the fallback label.
        final String chanal_name=getIntent().getExtras().getString("chanal_name");
        final String chanal_id=getIntent().getExtras().getString("chanal_id");


        // A caller that passes extra and extra2 supplies the user id and name under those keys;
        // otherwise curruser and currname are read. Either pair is handed on to Comments at the
        // end of onCreate.
        if (getIntent().getExtras().containsKey("extra")) {
            curruser=getIntent().getExtras().getString("extra");
            currname=getIntent().getExtras().getString("extra2");
        } else {
            curruser=getIntent().getExtras().getString("curruser");
            currname=getIntent().getExtras().getString("currname");
        }

        imageView=findViewById(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bundle extras=getIntent().getExtras();
        final String d_o=getIntent().getExtras().getString("d_o");



            final Integer videoHeight;
            final Integer videoWidth;
            // vheight and vwidth go through toString before parsing, so the extras may be stored
            // as text or as numbers; a value that is not a whole number throws
            // NumberFormatException here. They set the box aspect ratio in portrait and are passed
            // to Comments.
            videoHeight=Integer.parseInt(extras.get("vheight").toString());
            videoWidth=Integer.parseInt(extras.get("vwidth").toString());

            String descr=getIntent().getExtras().getString("descr");
            final String videoId=getIntent().getExtras().getString("video_id");


        ImageView likeUp3=findViewById(R.id.like_up3);
        ImageView likeUp4=findViewById(R.id.like_up4);

        final TextView likes_main=findViewById(R.id.likes);
        final TextView dislikes_main=findViewById(R.id.likes3);

        TextView descrView=findViewById(R.id.descr);
         descrView.setText(descr);

        final TextView kroshki=findViewById(R.id.kroshki);
        // One-time read of the channel owner's user record: its profile_name becomes the
        // breadcrumb if present, else the chanal_name extra is shown. On a cancelled read nothing
        // is set and the label keeps its layout text.
        DatabaseReference chanal_user = FirebaseDatabase.getInstance().getReference().child(new Config2().tab_users).child(chanal_id);
        chanal_user.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild("profile_name")) {

                    String profile_name=dataSnapshot.child("profile_name").getValue().toString();
                    kroshki.setText(profile_name);

                } else {
                    kroshki.setText(chanal_name);
                }


            }

            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Opens VideoActivity for the channel, passing the channel id and name under the curruser
        // and currname keys, the same keys this activity reads when extra is absent.
        kroshki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
                intent.putExtra("curruser", chanal_id);
                intent.putExtra("currname", chanal_name);
                startActivity(intent);

            }
        });


///////dislikes
        get_likes_dislikes(dislikes_main,"dislikes");



        likeUp4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                set_likes_dislikes("dislikes");


            }
        });

        // Each of the two calls registers its own persistent listener on the same picture node;
        // one writes the likes count and the other the dislikes count, and each arrow toggles only
        // its own child through set_likes_dislikes.
        get_likes_dislikes(likes_main,"likes");


        likeUp3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                set_likes_dislikes("likes");

            }
        });

        // The cache file name is the last part of the video_id URL as guessed by
        // URLUtil.guessFileName; from Android Q on it goes under the app's external cache
        // directory, before that under a folder on shared external storage. The same path is both
        // checked for an existing copy and used as the download target, so a picture fetched once
        // is read from disk afterwards.
        String url_file_name="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            url_file_name=getExternalCacheDir()+"/debug/"+URLUtil.guessFileName(videoId,null,null);
        } else {
            url_file_name=Environment.getExternalStorageDirectory().toString() +"/TiGde/cache/"+URLUtil.guessFileName(videoId,null,null);
        }
        File file = new File(url_file_name);



        BitmapFactory.Options options = new BitmapFactory.Options();
        // This reads only the stored width and height, no pixels. If the file can't be decoded
        // both are -1. These values are read here, and again in onSuccess after a download, and
        // used by the landscape touch handlers.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(url_file_name).getAbsolutePath(), options);
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;

        // The screen size is captured once, in pixels, for the rotation at creation; all later
        // sizing and the touch math use these values, not the size at the time of a touch.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        s_height = displayMetrics.heightPixels;
        s_width = displayMetrics.widthPixels;

        // With a cached copy the view is sized and loaded at once; otherwise the download path
        // repeats the sizing in onSuccess or onFailure.
        if (file.exists()) {

            if(getScreenOrientation(this).equals("SCREEN_ORIENTATION_PORTRAIT")) {
                // The d_o code picks the box shape. cp gives a box 45 percent of the screen tall
                // with width by aspect ratio, e.g. s_height 2000, vwidth 1080 and vheight 1920
                // give dH 900 and dW 1080*900/1920 = 506; only this case opens port_pic with the
                // file path on tap.
                if (d_o.equals("cp")) {
                    int dH = (s_height*45)/100;
                    int dW = videoWidth * dH / videoHeight;
                    imageView.getLayoutParams().height = dH;
                    imageView.getLayoutParams().width = dW;
                    final String url_file_name5 = url_file_name;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent mainIntent = new Intent(getApplication(), port_pic.class);
                            mainIntent.putExtra("url_file_name", url_file_name5);
                            startActivity(mainIntent);
                        }
                    });
                } else if(d_o.equals("cl")) {
                    // cl fills the screen width and scales the height by aspect ratio: s_width
                    // 1080 with vwidth 1920 and vheight 1080 gives 1080*1080/1920 = 607.
                    int laHeight = s_width * videoHeight / videoWidth;
                    imageView.getLayoutParams().width = s_width;
                    imageView.getLayoutParams().height = laHeight;
                } else  {
                    // Any other code decides from the stored dimensions: a picture wider than tall
                    // gets the full-width box as for cl, otherwise the 45 percent tall box as for
                    // cp; a square one takes the tall branch.
                    if(videoHeight<videoWidth) {
                        int laHeight = s_width * videoHeight / videoWidth;
                        imageView.getLayoutParams().width = s_width;
                        imageView.getLayoutParams().height = laHeight;
                    } else {
                        int dH = (s_height*45)/100;
                        int dW = videoWidth * dH / videoHeight;
                        imageView.getLayoutParams().height = dH;
                        imageView.getLayoutParams().width = dW;
                    }

                }

            } else {
                // Any rotation other than 0 counts as landscape: the window goes full screen,
                // description, likes and comments are hidden, the container is widened to the
                // screen and the image is made screen tall before the zoom handler is attached.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                TextView desc=findViewById(R.id.descr);
                desc.setVisibility(View.GONE);

                LinearLayout like=findViewById(R.id.like_dislike);
                like.setVisibility(View.GONE);

                RelativeLayout comments=findViewById(R.id.comments);
                comments.setVisibility(View.GONE);

                LinearLayout user_image_view=findViewById(R.id.user_image_view);
                ViewGroup.LayoutParams params = user_image_view.getLayoutParams();
                params.width = s_width;
                user_image_view.setLayoutParams(params);

                imageView.getLayoutParams().height = s_height;

                // The gesture works on copies: DOWN and POINTER_DOWN snapshot matrix into
                // savedMatrix, and each MOVE rebuilds matrix from that snapshot plus the offset or
                // scale since the gesture began, so movement does not add up event after event.
                // The same handler is repeated in onSuccess below, and both use the activity's
                // shared gesture fields.
                final View.OnTouchListener handleTouch = new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width3 = size.x;
                        int height3 = size.y;

                        // ratio scales the picture to the screen height and ww is the left offset
                        // that centres it horizontally, both from the decoded size. E.g. a 1000 by
                        // 1000 picture on a 2340 by 1080 screen gives ratio 1080/1000 = 1.08, w2 =
                        // 1080*1000/1000 = 1080 and ww = (2340-1080)/2 = 630. When s_width equals
                        // imageWidth neither branch runs and ww stays 0.
                        double ratio=(double)s_height/imageHeight;
                        double ww=0;

                        if(s_width>imageWidth) {
                            int w2=s_height*imageWidth/imageHeight;
                            ww=(double)(s_width-w2)/2;
                        } else if(s_width<imageWidth) {
                            int w2=s_height*imageWidth/imageHeight;
                            ww=(double)(s_width-w2)/2;
                        }

                        Log.d("curr_sizes:",""+imageHeight+" / "+imageWidth+" # "+s_height+" / "+s_width+" / "+ratio+" / "+ww+" / "+width3+":"+height3);

                        ImageView view = (ImageView) v;
                        // Before the picture has loaded, or when it failed to load, there is no
                        // drawable and nothing to move.
                        if (view.getDrawable() == null) {
                            return false;
                        }
                        // Once a drawable exists the view switches from FIT_CENTER to MATRIX, so
                        // from the first touch on only matrix places the picture. matrix starts as
                        // the identity, and limitZoom turns that scale of 1 into ratio and ww, so
                        // the first touch refits the picture to the screen height.
                        view.setScaleType(ImageView.ScaleType.MATRIX);
                        float scale;

                        Rect boundsRect = view.getDrawable().getBounds();
                        int top2=boundsRect.top;
                        int bottom2=boundsRect.bottom;
                        int left2=boundsRect.left;
                        int right2=boundsRect.right;

                        // Handle touch events here...
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            // Masking with ACTION_MASK drops the pointer index bits, so a second
                            // finger's down or up arrives as POINTER_DOWN or POINTER_UP whatever
                            // its index.
                            case MotionEvent.ACTION_DOWN:
                                savedMatrix.set(matrix);
                                start.set(event.getX(), event.getY());
                                mode = DRAG;
                                break;
                            case MotionEvent.ACTION_UP:
                                mode = NONE;
                                break;
                            // Lifting any finger ends the gesture, so carrying on with the
                            // remaining finger moves nothing until a new DOWN.
                            case MotionEvent.ACTION_POINTER_UP:
                                mode = NONE;
                                break;
                            // A pinch starts only if the first two fingers are more than 10 apart
                            // in squared pixels, about 3.2 pixels; closer fingers leave the mode
                            // as it was.
                            case MotionEvent.ACTION_POINTER_DOWN:
                                oldDist = spacing(event);
                                if (oldDist > 10f) {
                                    savedMatrix.set(matrix);
                                    midPoint(mid, event);
                                    mode = ZOOM;
                                }

                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (mode == DRAG) {
                                    matrix.set(savedMatrix);
                                    float transX = event.getX() - start.x;
                                    float transY = event.getY() - start.y;
                                    matrix.postTranslate(transX, transY);
                                } else if (mode == ZOOM) {
                                    float newDist = spacing(event);
                                    if (newDist > 10f) {
                                        matrix.set(savedMatrix);
                                        // Because spacing returns squared distances, scale is the
                                        // square of the change in finger spread: spreading from
                                        // 100 to 200 pixels gives 40000/10000 = 4, which limitZoom
                                        // then cuts to 3. The pivot is the midpoint saved when the
                                        // pinch began, not the current one.
                                        scale = newDist/oldDist;
                                        matrix.postScale(scale, scale, mid.x, mid.y);

                                    }

                                }
                                break;
                        }
                        // limitZoom runs after every event, including DOWN and UP, so even a tap
                        // brings the scale into range and, when the scale is exactly 1, applies
                        // the fit.
                        limitZoom(matrix,(float)ratio,(float)ww);

                        view.setImageMatrix(matrix);

                        return true; // indicate event was handled
                    }
                };

        imageView.setOnTouchListener(handleTouch);
            }

            // Glide reads the cached file with fitCenter and SIZE_ORIGINAL, so the bitmap is
            // decoded at full size rather than the view's size. On failure the nophotob background
            // is set; returning false from both callbacks leaves Glide's own handling in place, so
            // on success the drawable goes into imageView as usual.
            Glide.with(this)
                    .load(url_file_name)
                    .apply(new RequestOptions().fitCenter().override(Target.SIZE_ORIGINAL))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d("glide_ex:",e.getMessage());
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
            final String url_file_name3=url_file_name;
            // No cached copy: FileLoadingTask fetches video_id into the cache path and reports
            // through the listener. onBegin and onEnd do nothing here, and the view is sized only
            // when onSuccess or onFailure is called.
            new FileLoadingTask(videoId, new File(url_file_name), new FullScreenVideoActivity2.FileLoadingListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onEnd() {

                }

                @Override
                public void onSuccess() {
                    // options still has inJustDecodeBounds set from above, so this refreshes only
                    // imageHeight and imageWidth from the downloaded file, which the touch handler
                    // below needs for ratio and ww.
                    BitmapFactory.decodeFile(url_file_name3, options);
                    imageHeight = options.outHeight;
                    imageWidth = options.outWidth;
                    if(getScreenOrientation(getApplicationContext()).equals("SCREEN_ORIENTATION_PORTRAIT")) {
                        // This path uses different d_o codes from the cached one: l makes the view
                        // screen wide, anything else makes it as tall as the screen is wide, and
                        // both crop to fill instead of using vwidth and vheight.
                        if(d_o.equals("l")) {
                            imageView.getLayoutParams().width=s_width;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            imageView.getLayoutParams().height=s_width;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                    } else {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        TextView desc=findViewById(R.id.descr);
                        desc.setVisibility(View.GONE);
                        LinearLayout like=findViewById(R.id.like_dislike);
                        like.setVisibility(View.GONE);
                        RelativeLayout comments=findViewById(R.id.comments);
                        comments.setVisibility(View.GONE);
                        LinearLayout user_image_view=findViewById(R.id.user_image_view);
                        ViewGroup.LayoutParams params = user_image_view.getLayoutParams();
                        params.width = s_width;
                        user_image_view.setLayoutParams(params);

                        imageView.getLayoutParams().height = s_height;
                        // Same drag and pinch handler as in the cached-file branch; it reads
                        // imageHeight and imageWidth at touch time, which onSuccess has just set.
                        final View.OnTouchListener handleTouch = new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                Display display = getWindowManager().getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                int width3 = size.x;
                                int height3 = size.y;

                                double ratio=(double)s_height/imageHeight;
                                double ww=0;

                                if(s_width>imageWidth) {
                                    int w2=s_height*imageWidth/imageHeight;
                                    ww=(double)(s_width-w2)/2;
                                } else if(s_width<imageWidth) {
                                    int w2=s_height*imageWidth/imageHeight;
                                    ww=(double)(s_width-w2)/2;
                                }

                                Log.d("curr_sizes:",""+imageHeight+" / "+imageWidth+" # "+s_height+" / "+s_width+" / "+ratio+" / "+ww+" / "+width3+":"+height3);

                                ImageView view = (ImageView) v;
                                if (view.getDrawable() == null) {
                                    return false;
                                }
                                view.setScaleType(ImageView.ScaleType.MATRIX);
                                float scale;

                                Rect boundsRect = view.getDrawable().getBounds();
                                int top2=boundsRect.top;
                                int bottom2=boundsRect.bottom;
                                int left2=boundsRect.left;
                                int right2=boundsRect.right;

                                // Handle touch events here...
                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                    case MotionEvent.ACTION_DOWN:
                                        savedMatrix.set(matrix);
                                        start.set(event.getX(), event.getY());
                                        mode = DRAG;
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        mode = NONE;
                                        break;
                                    case MotionEvent.ACTION_POINTER_UP:
                                        mode = NONE;
                                        break;
                                    case MotionEvent.ACTION_POINTER_DOWN:
                                        oldDist = spacing(event);
                                        if (oldDist > 10f) {
                                            savedMatrix.set(matrix);
                                            midPoint(mid, event);
                                            mode = ZOOM;
                                        }

                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        if (mode == DRAG) {
                                            matrix.set(savedMatrix);
                                            float transX = event.getX() - start.x;
                                            float transY = event.getY() - start.y;
                                            matrix.postTranslate(transX, transY);
                                        } else if (mode == ZOOM) {
                                            float newDist = spacing(event);
                                            if (newDist > 10f) {
                                                matrix.set(savedMatrix);
                                                scale = newDist/oldDist;
                                                matrix.postScale(scale, scale, mid.x, mid.y);

                                            }

                                        }
                                        break;
                                }
                                limitZoom(matrix,(float)ratio,(float)ww);

                                view.setImageMatrix(matrix);

                                return true; // indicate event was handled
                            }
                        };

                        imageView.setOnTouchListener(handleTouch);




                    }
                    // Loaded with the application context, so Glide ties this request to the app
                    // rather than to the activity's lifecycle.
                    Glide.with(getApplicationContext())
                                .load(url_file_name3)
                                .apply(new RequestOptions().fitCenter().override(Target.SIZE_ORIGINAL))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        Log.d("glide_ex:",e.getMessage());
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
                public void onFailure(Throwable er) {
                    // On a failed download the placeholder background is shown and the layout
                    // matches onSuccess, but no touch handler is attached and nothing is loaded
                    // into the view.
                    imageView.setBackgroundResource(R.drawable.nophotob);
                    if(getScreenOrientation(getApplicationContext()).equals("SCREEN_ORIENTATION_PORTRAIT")) {
                        if(d_o.equals("l")) {
                            imageView.getLayoutParams().width=s_width;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            imageView.getLayoutParams().height=s_width;
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                    } else {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        TextView desc=findViewById(R.id.descr);
                        desc.setVisibility(View.GONE);
                        LinearLayout like=findViewById(R.id.like_dislike);
                        like.setVisibility(View.GONE);
                        RelativeLayout comments=findViewById(R.id.comments);
                        comments.setVisibility(View.GONE);
                        LinearLayout user_image_view=findViewById(R.id.user_image_view);
                        ViewGroup.LayoutParams params = user_image_view.getLayoutParams();
                        params.width = s_width;
                        user_image_view.setLayoutParams(params);
                        imageView.getLayoutParams().height = s_height;

                    }

                }
            }).execute();
        }
            // Comments is built whether the picture came from cache or is still downloading. It
            // gets the picture key, the pictures table, the current user and the same display
            // extras this activity read, and the new object is not kept in a field.
            new Comments(this,getIntent().getExtras().getString("media_file_name"),
                    new Config2().tab_pictures,
                    curruser,currname,getIntent().getExtras().getString("d_o"),
                    getIntent().getExtras().getString("chanal_name"),
                    getIntent().getExtras().getString("chanal_id"),
                    getIntent().getExtras().getString("video_id"),
                    videoHeight,
                    videoWidth,
                    getIntent().getExtras().getString("mess"),
                    getIntent().getExtras().getString("descr"),"MyAction4");

    }

/////////////////////////////////////////////////////////////////zoom################################

    // These matrices will be used to scale points of the image
    Matrix matrix = new Matrix();
    /**
     * matrix is the image matrix set on each touch and kept across gestures; savedMatrix holds
     * matrix as it was when the current drag or pinch began, and every MOVE starts again from it.
     */
    Matrix savedMatrix = new Matrix();

    // The 3 states (events) which the user is trying to perform
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * mode moves to DRAG on the first finger down, to ZOOM on a second finger far enough apart,
     * and back to NONE when any finger lifts; MOVE acts only in DRAG or ZOOM.
     */
    int mode = NONE;

    // these PointF objects are used to record the point(s) the user is touching
    PointF start = new PointF();
    /**
     * start is the first finger's position at DOWN and the origin of the drag offset; mid is the
     * centre of the two fingers when the pinch began and the scale pivot.
     */
    PointF mid = new PointF();
    /**
     * oldDist is the squared finger spread at the start of a pinch. Its starting value of 1 is
     * replaced before any ZOOM move, because mode becomes ZOOM only after oldDist is set.
     */
    float oldDist = 1f;

    int width;
    int height;

    private static final String TAG = "Touch";


////////////////////////////end of zoom and drag/////////////////////



    public void set_likes_dislikes(final String child) {
        // Toggles the current user's vote under the given child: one read of the picture node,
        // then the entry keyed by the user's uid is removed if present or written as 1 if not.
        // Only the named child is touched, so a like does not clear a dislike by the same user.
        // The persistent listener from get_likes_dislikes then shows the new count; e.g. a likes
        // child holding only this uid becomes empty and the count drops from 1 to 0.
        DatabaseReference set_like = FirebaseDatabase.getInstance().getReference().child(new Config2().tab_pictures).child(getIntent().getExtras().getString("media_file_name"));
        set_like.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.hasChild(child)) {

                    if(dataSnapshot.child(child).hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_pictures).child(getIntent().getExtras().getString("media_file_name")).child(child).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).removeValue();
                    } else {
                        FirebaseDatabase.getInstance().getReference().child(new Config2().tab_pictures).child(getIntent().getExtras().getString("media_file_name")).child(child).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(1);
                    }
                } else {
                    FirebaseDatabase.getInstance().getReference().child(new Config2().tab_pictures).child(getIntent().getExtras().getString("media_file_name")).child(child).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows in the given TextView how many entries the named child of the picture node holds; it
     * is called once for likes and once for dislikes.
     */
    public void get_likes_dislikes(final TextView likes_main,final String child) {
        DatabaseReference get_like = FirebaseDatabase.getInstance().getReference().child(new Config2().tab_pictures).child(getIntent().getExtras().getString("media_file_name"));
        // This listener is persistent, so the count refreshes on every change to the picture node
        // until onDestroy removes it. Only the number of children is shown and their values are
        // ignored; a missing node shows 0.
        like_listeners.add(get_like.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.hasChild(child)) {
                    long childrenCount=dataSnapshot.child(child).getChildrenCount();
                    likes_main.setText(String.valueOf(childrenCount));

                } else {
                    likes_main.setText(String.valueOf(0));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener is removed from a reference built from the same table and media_file_name
        // as in get_likes_dislikes, because Firebase detaches a listener only from the location it
        // was added to.
        for (ValueEventListener like_listener : like_listeners) {
            FirebaseDatabase.getInstance().getReference().child(new Config2().tab_pictures).child(getIntent().getExtras().getString("media_file_name")).removeEventListener(like_listener);
        }
    }

    /**
     * Maps the default display's rotation to a name. getOrientation gives the rotation from the
     * device's natural orientation, and the default branch covers ROTATION_270. onCreate treats
     * only ROTATION_0 as portrait, so ROTATION_180 gets the landscape layout there.
     */
    public String getScreenOrientation(final Context c) {

        String orientationName= "";
        android.view.Display getOrient = ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int orientation = getOrient.getOrientation();
        switch(orientation) {

            case Surface.ROTATION_0:
                orientationName="SCREEN_ORIENTATION_PORTRAIT";
                break;
            case Surface.ROTATION_90:
                orientationName="SCREEN_ORIENTATION_LANDSCAPE";
                break;
            case Surface.ROTATION_180:
                orientationName="SCREEN_ORIENTATION_REVERSE_PORTRAIT";
                break;
            default:
                orientationName="SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
                break;
        }

        return orientationName;
    }
    /** Determine the squared distance between the first two fingers */
    private float spacing(MotionEvent event) {
        // The square root is never taken, so the 10f threshold and the pinch scale both work on
        // squared pixels. It needs at least two pointers and is called only on POINTER_DOWN and
        // while in ZOOM mode.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return x * x + y * y;
    }
    /**
     * Bounds applied to each matrix scale entry after every touch event.
     */
    private static final float MIN_ZOOM = 0.3f, MAX_ZOOM = 3.0f;

    /**
     * Clamps the X and Y scale of matrix to MIN_ZOOM..MAX_ZOOM separately, then, if both are
     * exactly 1, puts ratio in both and sets the X translation to ww. The swap happens after
     * clamping, so a ratio below 0.3 or above 3 is written as it is, and translation is otherwise
     * kept, so a pinch cut from 4 to 3 keeps the offset computed for 4. E.g. scale 0.2 becomes
     * 0.3; with ratio 1.08 and ww 630 an identity matrix becomes scale 1.08 shifted 630 right.
     */
    private void limitZoom(Matrix matrix,Float ratio,Float ww) {
        float[] f = new float[9];
        matrix.getValues(f);

        float scaleX = f[Matrix.MSCALE_X];
        float scaleY = f[Matrix.MSCALE_Y];
        Log.d("cur_trans:",""+f[Matrix.MTRANS_X]+" / "+f[Matrix.MTRANS_Y]+" / "+scaleX+" / "+scaleY+" / "+f[Matrix.MSKEW_X]+" / "+ww);

        Log.d("curr_z2:",""+scaleX+" / "+scaleY);
        if (scaleX>MAX_ZOOM) {
            scaleX=MAX_ZOOM;
        } else if (scaleX<MIN_ZOOM) {
            scaleX=MIN_ZOOM;
        }
        if (scaleY>MAX_ZOOM) {
            scaleY=MAX_ZOOM;
        } else if (scaleY<MIN_ZOOM) {
            scaleY=MIN_ZOOM;
        }

        // An unscaled image is fitted to the screen height and shifted horizontally
        if(scaleX==1 && scaleY==1) {
            scaleX=ratio;
            scaleY=ratio;
            f[Matrix.MTRANS_X] = ww;
        }
        f[Matrix.MSCALE_X] = scaleX;
        f[Matrix.MSCALE_Y] = scaleY;
        Log.d("curr_z:",""+scaleX+" / "+scaleY);
        matrix.setValues(f);
    }

    private void limitDrag(Matrix matrix)
    {
        float[] f = new float[9];
        matrix.getValues(f);

        // Get the translate x and y
        float transx = f[Matrix.MTRANS_X];
        float transy = f[Matrix.MTRANS_Y];
        // Get the image scale
        float scalx = f[Matrix.MSCALE_X];
        float scaly = f[Matrix.MSCALE_Y];

        // Set the min/max x/y translate values
        float maxTransx = (-this.width-0) * (scalx-1);
        float minTransx = (this.width-0) * (scalx-1)+maxTransx;
        float maxTransy = (-this.height-0) * (scaly-1);
        float minTransy = (this.height-0) * (scaly-1)+maxTransy;

        if(transx>minTransx) {
            transx=minTransx;
        }
        if(transx<maxTransx) {transx=maxTransx;}

        if(transy>minTransy) {transy=minTransy;}
        if(transy<maxTransy) {transy=maxTransy;}

        f[Matrix.MTRANS_X] = transx;
        f[Matrix.MTRANS_Y] = transy;

        matrix.setValues(f);
    }


    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the two pointer positions in view coordinates; the result is the pivot for
        // postScale during the pinch.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        int orientation = newConfig.orientation;

    }
}
