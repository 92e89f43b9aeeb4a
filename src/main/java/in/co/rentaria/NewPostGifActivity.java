/*
 * Lets a signed-in user pick, capture or receive a shared image, choose a category from a grid,
 * and upload the image as a post. The chosen image's Uri goes to a task fragment, which resizes it
 * twice: once to at most 640 pixels for a thumbnail and once to at most 1280 pixels for the
 * full-size image. Each result comes back through onBitmapResized. Once both bitmaps and a
 * category are set, the submit button calls uploadPost, and onPostUploaded reports the outcome.
 * The bitmaps survive activity recreation by being handed to the fragment in onDestroy, and the
 * file Uri survives in the saved-instance bundle.
 */
package in.co.rentaria;

import android.Manifest;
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
import android.view.ViewGroup;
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

public class NewPostGifActivity extends BaseActivity implements
        NewPostUploadGifTaskFragment.TaskCallbacks,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    public static final String TAG = "NewPostGifActivity";
    public static final String TAG_TASK_FRAGMENT = "NewPostUploadGifTaskFragment";

    /**
     * These two limits also act as keys: onBitmapResized compares the returned dimension with them
     * to tell a thumbnail result from a full-size one, so the two values must stay different.
     */
    private static final int THUMBNAIL_MAX_DIMENSION = 640;
    private static final int FULL_SIZE_MAX_DIMENSION = 1280;

    private static final int TC_PICK_FROM_OTHER_IMAGE = 100;
    /**
     * The only request code that onActivityResult checks; the chooser built in showImagePicker is
     * started with it.
     */
    private static final int TC_PICK_IMAGE = 101;
    private static final int RC_CAMERA_PERMISSIONS = 102;

    private ImageView mImageView;
    /**
     * Holds either the cache-file Uri that a camera app writes into, or the Uri of a picked or
     * shared image. Its last path segment becomes the file name passed to uploadPost.
     */
    private Uri mFileUri;
    /**
     * Set by the full-size resize result. Submitting is refused while this or mThumbnail is null.
     */
    private Bitmap mResizedBitmap;
    private Bitmap mThumbnail;
    private NewPostUploadGifTaskFragment mTaskFragment;
    private Photo photo;
    /**
     * Stays null until a category cell is tapped, and the submit handler refuses to upload while
     * it is null.
     */
    private String postCategory = null;
    public Button mSubmitButton;
    private EditText your_name;
    private Spinner emailSpinner;
    ArrayAdapter<String> emailsAdapter;
    private String play_email;
    /**
     * Starts true, but onStart calls categoryFlyOutFast, so the panel is already closed by the
     * time the screen shows.
     */
    private boolean category_holder_open = true;
    Uri receivingImageUri = null;
    String currentUserId = null;
    private Button confirm_email;
    LinearLayout category_holder;
    private Animation animation;
    Dialog share_dialog;
    List<String> all_accounts;
    CategoryAdapter categoryAdapter;
    public ListView lv;
    ImageView share_closeImage;
    private static final String[] cameraPerms = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post_gif);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        photo=new Photo();
        setUpCategoriesNewPost();
        lv = (ListView) findViewById(android.R.id.list);
        categoryAdapter = new CategoryAdapter(this);
        categoryAdapter.setOnItemClickListener(this);

        int spacing = (int) this.getResources().getDimension(R.dimen.spacing);
        int cellsPerRow = this.getResources().getInteger(R.integer.apps_per_row);
        // Wraps the category adapter so each list row holds cellsPerRow cells separated by the
        // spacing dimension. onItemClick depends on this row-of-cells layout.
        MultiItemRowListAdapter mAdapter = new MultiItemRowListAdapter(NewPostGifActivity.this, categoryAdapter, cellsPerRow, spacing);
        lv.setAdapter(mAdapter);

        // See if we're being restored from a previous state.
        FragmentManager fm = getSupportFragmentManager();
        // Reusing the fragment found by tag after recreation keeps its pending resize and upload
        // callbacks and the bitmaps stored in onDestroy. A new one is added only on first
        // creation.
        mTaskFragment = (NewPostUploadGifTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (mTaskFragment == null) {
            mTaskFragment = new NewPostUploadGifTaskFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        // The picked file's Uri is kept across recreation too, so a camera result or a submit
        // after it still has the file.
        if (savedInstanceState != null) {
            // Reads the same "mFileUri" key that onSaveInstanceState writes.
            mFileUri = savedInstanceState.getParcelable("mFileUri");
        }

        mImageView = (ImageView) findViewById(R.id.new_post_picture);

        if (getIntent().hasExtra(Intent.EXTRA_STREAM)) {
            Uri streamUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            receivingImageUri = streamUri;

        }
        // A shared image starts both resizes at once. Their results can arrive in either order,
        // and onBitmapResized sorts them by dimension.
        if (getIntent().hasExtra(Intent.EXTRA_STREAM) || receivingImageUri != null) {

            mFileUri = receivingImageUri;

            mTaskFragment.resizeBitmap(mFileUri, THUMBNAIL_MAX_DIMENSION);
            mTaskFragment.resizeBitmap(receivingImageUri, FULL_SIZE_MAX_DIMENSION);
        }
        category_holder=(LinearLayout)findViewById(R.id.category_holder);




        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });



        // Bitmaps stashed in the fragment by onDestroy come back here, so a rotation keeps the
        // chosen image and thumbnail.
        Bitmap selectedBitmap = mTaskFragment.getSelectedBitmap();
        Bitmap bmThumbnail = mTaskFragment.getThumbnail();
        if (selectedBitmap != null) {
            mImageView.setImageBitmap(selectedBitmap);
            mResizedBitmap = selectedBitmap;
        }
        if (bmThumbnail != null) {
            mThumbnail = bmThumbnail;
        }

        final EditText descriptionText = (EditText) findViewById(R.id.new_post_text);

        // With no signed-in user, the profile screen opens on top with EXTRA_TEXT "image". This
        // activity is not finished, so it is still there afterwards.
        if (ParseUser.getCurrentUser().getObjectId() == null) {
            Intent loginIntent = new Intent(
                    NewPostGifActivity.this,
                    ProfileActivity.class);
            loginIntent.putExtra(Intent.EXTRA_TEXT, "image");
            startActivity(loginIntent);
        }

        mSubmitButton= (Button) findViewById(R.id.new_post_submit);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: sign-in first, then both bitmaps, then the category. Only
                // when all three pass does the upload start.
                if (ParseUser.getCurrentUser().getObjectId() == null) {
                    Intent loginIntent = new Intent(
                            NewPostGifActivity.this,
                            ProfileActivity.class);
                    loginIntent.putExtra(Intent.EXTRA_TEXT, "image");
                    startActivity(loginIntent);

                } else if (mResizedBitmap == null || mThumbnail == null) {
                    Toast.makeText(NewPostGifActivity.this, "Select an image first.", Toast.LENGTH_SHORT).show();
                } else if(postCategory == null) {
                    Toast.makeText(NewPostGifActivity.this, "Choose A Category", Toast.LENGTH_SHORT).show();
                }
                else {
                    String description = descriptionText.getText().toString();
                    NewPostGifActivity.this.showProgressDialog(getString(R.string.post_upload_progress_message));
                    // Disabled until onPostUploaded re-enables it, so repeated taps can't start a
                    // second upload.
                    mSubmitButton.setEnabled(false);

                    // The file name is the Uri's last segment. A gallery Uri ending in
                    // ".../media/42" gives "42", and a camera capture gives the random UUID file
                    // name made in showImagePicker.
                    mTaskFragment.uploadPost(
                        mResizedBitmap,
                        "",
                        mThumbnail, "",
                        mFileUri.getLastPathSegment(), description, postCategory, mFileUri);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_post_new_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_post_new:
                // The menu action toggles the category panel, closing it when open and opening it
                // when closed.
                if(category_holder_open) {
                    categoryFlyOut();
                }else {
                    categoryFlyIn();
                }

                break;

            default:
                break;
        }
        // The superclass is called even for the handled item, and its result is what is returned.
        return super.onOptionsItemSelected(item);
    }

    private void categoryFlyIn(){
        category_holder_open = true;
        category_holder.setVisibility(View.VISIBLE);
        lv.setVisibility(View.VISIBLE);
        mSubmitButton.setVisibility(View.VISIBLE);
        // The views are made visible before the show animation starts, so the animation plays on
        // the visible panel.
        animation = AnimationUtils.loadAnimation(this, R.anim.category_holder_show);
        category_holder.startAnimation(animation);
        this.setTitle(getString(R.string.title_choose_category_main));
    }
    private void categoryFlyOut(){
        category_holder_open = false;
        animation = AnimationUtils.loadAnimation(this, R.anim.category_holder_hide);
        category_holder.startAnimation(animation);
        category_holder.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.GONE);
        this.setTitle(getString(R.string.title_activity_new_post));
    }
    /**
     * Same as categoryFlyOut but uses the fast hide animation and leaves the title unchanged. It
     * is used when the screen starts.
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
    public void onBackPressed() {
        // Back first closes an open category panel, and only leaves the screen when the panel is
        // already closed.
        if(category_holder_open){
            categoryFlyOut();
        }else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onStart() {
        // onStart also runs when returning from the camera, the picker or the sign-in screen, so
        // the panel closes each time. The zero transition suppresses the enter animation.
        overridePendingTransition(0, 0);
        categoryFlyOutFast();
        super.onStart();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
        if(categoryAdapter != null) {
            // The tapped cell sits inside a row LinearLayout, which sits inside the ListView, so
            // two getParent calls reach the list.
            ListView listView = (ListView) view.getParent().getParent();

            // Hides the selection marker in every visible cell so that at most one marker shows.
            // Only rows currently attached to the list are covered.
            for (int j = 0; j < listView.getChildCount(); j++) {
                LinearLayout linearLayout = (LinearLayout) listView.getChildAt(j);
                for (int k = 0; k < linearLayout.getChildCount(); k++) {
                    if (linearLayout.getChildAt(k).findViewById(R.id.categorySelected) != null) {
                        ((RelativeLayout) linearLayout.getChildAt(k)).findViewById(R.id.categorySelected).setVisibility(android.view.View.INVISIBLE);
                    }
                }
            }
            // The adapter position indexes straight into the category name array. The position
            // must therefore match that array's order, or the lookup will be wrong or out of
            // range.
            postCategory = POST_CREATE_CATEGORY_NAME[position];
            // When the tapped cell is one of the rows just cleared, its marker is already hidden,
            // so this check takes the branch that shows it.
            if (view.findViewById(R.id.categorySelected).getVisibility() == android.view.View.VISIBLE) {
                view.findViewById(R.id.categorySelected).setVisibility(android.view.View.INVISIBLE);
            } else {
                view.findViewById(R.id.categorySelected).setVisibility(android.view.View.VISIBLE);
            }
        }
    }

    @Override
    public void onPostUploaded(final String error) {
        // The work is posted to the UI thread, so the button, dialog and toasts are touched there
        // whichever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSubmitButton.setEnabled(true);
                dismissProgressDialog();

                // A null error means success: the user is sent to their own posts and this screen
                // finishes, so pressing Back there does not return to the form.
                if (error == null) {
                    Toast.makeText(NewPostGifActivity.this, "Post created!", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(NewPostGifActivity.this, UserOwnAcivity.class);
                    startActivity(intent);
                    NewPostGifActivity.this.finish();
                } else {
                    Toast.makeText(NewPostGifActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showImagePicker() {
        // Each time the picker opens, a new random file name in the external cache dir is made.
        // Camera apps write there through EXTRA_OUTPUT, and the same Uri is kept if the result
        // turns out to be a capture.
        mFileUri = Uri.fromFile(new File(getExternalCacheDir(), UUID.randomUUID().toString()));

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit capture intent per camera app, so each camera appears as its own
        // entry beside the gallery in the chooser.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.picture_chooser_title));
        // EXTRA_INITIAL_INTENTS adds the camera entries ahead of the gallery pick target in the
        // same chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        startActivityForResult(chooserIntent, TC_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Camera apps usually return a null intent, one without data or one whose action is
        // ACTION_IMAGE_CAPTURE. In that case mFileUri still holds the cache-file URI built in
        // showImagePicker. Otherwise the picked gallery item's URI replaces it.
        if (requestCode == TC_PICK_IMAGE && resultCode == RESULT_OK) {
            boolean isCamera = (returnedIntent == null || returnedIntent.getData() == null ||
                    MediaStore.ACTION_IMAGE_CAPTURE.equals(returnedIntent.getAction()));
            if (!isCamera) {
                mFileUri = returnedIntent.getData();
            }

            Log.d(TAG, "Received file uri: " + mFileUri.getPath());
            // Both sizes are resized from the same Uri, and the results are matched by dimension
            // in onBitmapResized.
            mTaskFragment.resizeBitmap(mFileUri, THUMBNAIL_MAX_DIMENSION);
            mTaskFragment.resizeBitmap(mFileUri, FULL_SIZE_MAX_DIMENSION);
        }
    }

    @Override
    public void onDestroy() {
        // Hands the current bitmaps to the fragment before this instance is destroyed, so the next
        // instance's onCreate can read them back.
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
        outState.putParcelable("mFileUri", mFileUri);
    }




    @Override
    public void onBitmapResized(Bitmap resizedBitmap, int mMaxDim) {
        if (resizedBitmap == null) {
            Log.e(TAG, "Couldn't resize bitmap in background task.");
            Toast.makeText(getApplicationContext(), "Couldn't resize bitmap.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (mMaxDim == THUMBNAIL_MAX_DIMENSION) {
            mThumbnail = resizedBitmap;
        } else if (mMaxDim == FULL_SIZE_MAX_DIMENSION) {
            mResizedBitmap = resizedBitmap;
            mImageView.setImageBitmap(mResizedBitmap);
        }

        if (mThumbnail != null && mResizedBitmap != null) {
            mSubmitButton.setEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes this screen directly, then returns the superclass result.
        finish();
        return super.onSupportNavigateUp();
    }

    public Photo getCurrentPhoto() {
        return photo;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the text of the selected spinner item in play_email.
        play_email= parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {


    }
}
