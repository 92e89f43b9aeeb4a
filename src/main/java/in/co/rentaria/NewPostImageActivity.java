/*
 * Lets a signed-in user choose or receive an image, shrinks it to two sizes and uploads it as a
 * post with a description and a category. The image Uri comes from a shared stream extra, from a
 * camera app or from a gallery chooser. In each case the Uri is passed twice to the task
 * fragment's resizeBitmap, and the results come back through onBitmapResized, which sorts them by
 * mode into the thumbnail and full-size fields. onDestroy hands both bitmaps to the fragment and
 * onCreate reads them back, while the file Uri travels through the saved-state bundle. The post
 * menu action calls save_post, which starts the upload through the fragment, and onPostUploaded
 * reports the outcome on the UI thread.
 */
package in.co.rentaria;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.parse.ParseUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements three sets of callbacks: the task fragment's resize and upload callbacks, item clicks
 * from the category grid, and item selection from a spinner that fills play_email.
 */
public class NewPostImageActivity extends BaseActivity implements
        NewPostUploadImageTaskFragment.TaskCallbacks, AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener{


    public static final String TAG = "NewPostImageActivity";

    /**
     * Tag under which the task fragment is added and looked up, so a recreated activity finds the
     * existing instance instead of adding a second one.
     */
    public static final String TAG_TASK_FRAGMENT = "NewPostUploadImageTaskFragment";

    private static final int RC_CAMERA_PERMISSIONS = 102;

    private static final int TC_PICK_FROM_OTHER_IMAGE = 100;

    private static final int TC_PICK_IMAGE = 101;

    private static final String[] CAMERA_PERMISSIONS = { "android.permission.READ_EXTERNAL_STORAGE" };

    /**
     * Null means no category; onItemClick sets it from the tapped position, and save_post assigns
     * it before its null check.
     */
    private  String postCategory = null;

    private boolean category_holder_open = true;

    /**
     * Small version of the picked image, filled by onBitmapResized for mode 640; save_post refuses
     * to upload while it is null.
     */
    private Bitmap mThumbnail;

    private ImageView mImageView;

    private Bitmap mResizedBitmap;

    /**
     * Source of the image being posted: a fresh cache file made before the chooser opens, the
     * content Uri a picker returns, or a shared stream Uri. It is written to the saved-state
     * bundle.
     */
    private Uri mFileUri = null;

    private NewPostUploadImageTaskFragment mTaskFragment;

    LinearLayout category_holder;

    CategoryAdapter categoryAdapter;

    public Button mSubmitButton;

    public ListView  lv;

    private Animation animation;

    Dialog share_dialog;

    ImageView share_closeImage;

    private Spinner emailSpinner;

    ArrayAdapter<String> emailsAdapter;

    /**
     * The two dimensions also serve as mode values: the number passed to resizeBitmap is how
     * onBitmapResized tells the results apart, so the two must stay different.
     */
    private static final int THUMBNAIL_MAX_DIMENSION = 640;

    private static final int FULL_SIZE_MAX_DIMENSION = 1280;

    List<String> all_accounts;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        photo = new Photo();

        setUpCategoriesNewPost();
        lv = (ListView) findViewById(android.R.id.list);
        categoryAdapter = new CategoryAdapter(this);
        categoryAdapter.setOnItemClickListener(this);
        // The category adapter is wrapped so the ListView shows several categories per row, using
        // the row count and spacing from resources; onItemClick depends on this nesting of rows
        // inside the ListView.
        int paddingPx = (int) getResources().getDimension(R.dimen.spacing);
        int rows = getResources().getInteger(R.integer.apps_per_row);
        MultiItemRowListAdapter adapter = new MultiItemRowListAdapter(this, categoryAdapter,rows, paddingPx);
        lv.setAdapter(adapter);


        // Restore saved fragment instance
        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (NewPostUploadImageTaskFragment)
                fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // If fragment is null, create instance and retain it.
        if (mTaskFragment == null) {
            mTaskFragment = new NewPostUploadImageTaskFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        // The picked file's Uri is kept across recreation too, so a camera result or a submit
        // after it still has the file.
        if (savedInstanceState != null) {
            mFileUri = savedInstanceState.getParcelable("mFileUri");
        }



        mImageView = (ImageView) findViewById(R.id.new_post_picture);
        // Load an image that was shared to this activity.

        if(getIntent().hasExtra(Intent.EXTRA_STREAM)){receivingImageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        }
        // Both sizes are requested from the same Uri; each arrives separately in onBitmapResized.
        if (getIntent().hasExtra(Intent.EXTRA_STREAM) || receivingImageUri !=null ) {
            // Resize and display the bitmap
            mFileUri = receivingImageUri;
            mTaskFragment.resizeBitmap(mFileUri, THUMBNAIL_MAX_DIMENSION);
            mTaskFragment.resizeBitmap(mFileUri, FULL_SIZE_MAX_DIMENSION);
        }

        category_holder = (LinearLayout) findViewById(R.id.category_holder);



        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });

        // After recreation, picks up the bitmaps that onDestroy stored in the fragment, and shows
        // the full-size one again.
        Bitmap fullSizeBitmap = mTaskFragment.getSelectedBitmap();
        Bitmap thumbnailBitmap = mTaskFragment.getThumbnail();
        if (fullSizeBitmap != null) {
            mImageView.setImageBitmap(fullSizeBitmap);
            mResizedBitmap = fullSizeBitmap;
        }
        if (thumbnailBitmap != null) {
            mThumbnail = thumbnailBitmap;
        }

        // A current user with no object id is sent to ProfileActivity with the text extra "image";
        // this activity is not finished, so it stays below in the back stack.
        if(ParseUser.getCurrentUser().getObjectId() == null){
            Intent i = new Intent(NewPostImageActivity.this, ProfileActivity.class);
            i.putExtra(Intent.EXTRA_TEXT,"image");
            startActivity(i);
        }
        // Must be assigned in onCreate because onStart, which runs afterwards, hides this button
        // through categoryFlyOutFast.
        mSubmitButton =  (Button) findViewById(R.id.new_post_submit);
    }


    private void save_post(){
        if(ParseUser.getCurrentUser().getObjectId() == null){
            Intent i = new Intent(NewPostImageActivity.this, ProfileActivity.class);
            i.putExtra(Intent.EXTRA_TEXT,"image");
            startActivity(i);
        }else {
            // Validate form
            String description = ((EditText) findViewById(R.id.new_post_text)).getText().toString();
            // Both sizes are needed because uploadPost sends the full-size bitmap and the
            // thumbnail together.
            if (mResizedBitmap == null || mThumbnail == null) {
                Toast.makeText(this, "Select an image first.", Toast.LENGTH_SHORT).show();
                return;
            }

                postCategory = "10";

            if (postCategory == null) {
                Toast.makeText(this, "Choose A Category", Toast.LENGTH_SHORT).show();
                return;
            }


            // Start the progress UI
            showProgressDialog(getString(R.string.post_upload_progress_message));
            // Stays disabled until onPostUploaded turns it back on, which blocks a second upload
            // while one is running.
            mSubmitButton.setEnabled(false);

                    // The file name sent is the last segment of mFileUri; for a camera shot that
                    // is the random UUID name created in showImagePicker.
                    mTaskFragment.uploadPost(mResizedBitmap, "", mThumbnail, "", mFileUri.getLastPathSegment(), description, postCategory, mFileUri);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_post_new_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_post_new) {
            save_post();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Shows the category holder, list and submit button together, plays the show animation and
     * switches the title to the category prompt.
     */
    private void categoryFlyIn(){
        category_holder_open = true;
        category_holder.setVisibility(View.VISIBLE);
        lv.setVisibility(View.VISIBLE);
        mSubmitButton.setVisibility(View.VISIBLE);

        animation = AnimationUtils.loadAnimation(this, R.anim.category_holder_show);
        category_holder.startAnimation(animation);

        setTitle(getString(R.string.title_choose_category_main));

    }




    /**
     * Reverse of categoryFlyIn: starts the hide animation, hides the three views and restores the
     * new-post title.
     */
    private void categoryFlyOut(){

        category_holder_open = false;
        animation = AnimationUtils.loadAnimation(this, R.anim.category_holder_hide);
        category_holder.startAnimation(animation);
        category_holder.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.GONE);
        setTitle(getString(R.string.title_activity_new_post));
    }

    /**
     * Same as categoryFlyOut with the fast animation, and the title is left as it is.
     */
    private void categoryFlyOutFast(){

        category_holder_open = false;
        animation = AnimationUtils.loadAnimation(this, R.anim.category_holder_hide_fast);
        category_holder.startAnimation(animation);
        category_holder.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

    }

    @Override
    protected void onStart() {

            // Runs on every start, including a return from the chooser or camera, so the category
            // picker is hidden again each time.
            overridePendingTransition(0, 0);
            // Start with the category picker hidden.
            categoryFlyOutFast();

        super.onStart();
    }

    /**
     * Clears the selection marks of all categories and toggles the mark of the tapped one.
     */
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Only the rows currently attached to the ListView are walked; each row is cast to
        // LinearLayout and each child holding a categorySelected view gets its mark hidden.
        if (categoryAdapter != null) {
            ListView listView = (ListView) v.getParent().getParent();
            for(int i =0;i < listView.getChildCount(); i++)
            {

                LinearLayout childItems = (LinearLayout)listView.getChildAt(i);
                for(int j =0;j<childItems.getChildCount(); j++) {
                    if(childItems.getChildAt(j).findViewById(R.id.categorySelected) !=null ) {
                        ((RelativeLayout) childItems.getChildAt(j)).findViewById(R.id.categorySelected).setVisibility(View.INVISIBLE);
                    }
                }

            }


            // The position indexes POST_CREATE_CATEGORY_NAME directly, so the category adapter's
            // order must match that array.
            postCategory = POST_CREATE_CATEGORY_NAME[position];


            if(v.findViewById(R.id.categorySelected).getVisibility() == View.VISIBLE){
                v.findViewById(R.id.categorySelected).setVisibility(View.INVISIBLE);
            }else{
                v.findViewById(R.id.categorySelected).setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void onPostUploaded(final String error) {
        // Posted to the UI thread because the body touches views, a dialog and toasts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSubmitButton.setEnabled(true);
                dismissProgressDialog();
                // A null error means success: the user is sent to UserOwnAcivity and this activity
                // finishes. Otherwise the error text is shown and the re-enabled button lets the
                // user try again.
                if (error == null) {
                    // Close activity if task succeeded
                        Toast.makeText(NewPostImageActivity.this, "Post created!", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(NewPostImageActivity.this, UserOwnAcivity.class);
                        startActivity(i);
                        NewPostImageActivity.this.finish();

                } else {

                    Toast.makeText(NewPostImageActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Displays an image picker and sets the output image file uri.
     */
    private void showImagePicker() {
        // Determine Uri of camera image to  save.
        final String fileName = UUID.randomUUID().toString();
        // A random name in the external cache directory; camera apps are told to write there, and
        // a gallery pick replaces this Uri in onActivityResult.
        mFileUri = Uri.fromFile(new File(getExternalCacheDir(), fileName));

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit capture intent per camera app found, each with the output Uri; they
        // are added to the chooser as extra choices beside the gallery pick.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.picture_chooser_title));

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        startActivityForResult(chooserIntent, TC_PICK_IMAGE);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        if (requestCode == TC_PICK_IMAGE && resultCode == RESULT_OK) {
            // In some cases, the returned intent may be empty or carry no data, so rely on
            // the file Uri saved when determining the image request intent.
            boolean isCamera = (returnedIntent == null || returnedIntent.getData() == null ||
                    MediaStore.ACTION_IMAGE_CAPTURE.equals(returnedIntent.getAction()));
            if (!isCamera) {
                mFileUri = returnedIntent.getData();
            }

            Log.d(TAG, "Received file uri: " + mFileUri.getPath());
            // Both sizes are requested again; until both arrive, the older bitmaps remain in the
            // fields.
            mTaskFragment.resizeBitmap(mFileUri, THUMBNAIL_MAX_DIMENSION);
            mTaskFragment.resizeBitmap(mFileUri, FULL_SIZE_MAX_DIMENSION);
        }


    }

    @Override
    public void onDestroy() {
        // Hands the current bitmaps to the fragment so the next onCreate can restore them without
        // resizing again.
        if (mResizedBitmap != null) {
            mTaskFragment.setSelectedBitmap(mResizedBitmap);
        }
        if (mThumbnail != null) {
            mTaskFragment.setThumbnail(mThumbnail);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key "mFileUri".
        outState.putParcelable("mFileUri", mFileUri);
    }

    @Override
    public void onBitmapResized(Bitmap resizedBitmap, int mode) {
        // On failure, only a log line and a toast follow; the bitmaps held so far are kept.
        if (resizedBitmap == null) {
            Log.e(TAG, "Couldn't resize bitmap in background task.");
            Toast.makeText(getApplicationContext(), "Couldn't resize bitmap.", Toast.LENGTH_SHORT).show();
            return;
        }

        // For example, resizeBitmap(uri, 640) arrives with mode 640 and becomes the thumbnail,
        // while 1280 becomes the displayed full-size image; any other mode changes neither field.
        if (mode == THUMBNAIL_MAX_DIMENSION) {
            mThumbnail = resizedBitmap;
        } else if (mode == FULL_SIZE_MAX_DIMENSION) {
            mResizedBitmap = resizedBitmap;
            mImageView.setImageBitmap(mResizedBitmap);
        }

        // Enable associated button if both sizes have already been loaded
        if (mThumbnail != null && mResizedBitmap != null) {
            mSubmitButton.setEnabled(true);
        }
    }

    /**
     * Up navigation closes this activity instead of opening a parent.
     */
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    private Photo photo;

    /**
     * Set in onCreate from the EXTRA_STREAM extra when the activity is opened by a share.
     */
    Uri receivingImageUri= null;

    private String play_email;

    private EditText your_name;

    private Button confirm_email;

    public Photo getCurrentPhoto() {
        return photo;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Keeps the string form of the selected spinner item.
        play_email= parent.getItemAtPosition(position).toString();


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
