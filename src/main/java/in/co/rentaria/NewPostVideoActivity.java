/*
 * Lets the user pick a video, or take one shared in through EXTRA_STREAM, shows a frame of it as a
 * preview, and uploads it with a caption through NewPostUploadVideoTaskFragment. Picking a file
 * sets mFileUri and asks the fragment for two resizes. Each onBitmapResized callback reads a frame
 * from mFileUri and files it as the thumbnail or the full-size image by its result code. Submit is
 * enabled once both are in, and save_post then hands both bitmaps, the URI and the text to the
 * fragment. Its onPostUploaded callback ends the progress dialog and, on success, opens
 * UserOwnAcivity.
 */
package in.co.rentaria;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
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
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class NewPostVideoActivity extends BaseActivity implements NewPostUploadVideoTaskFragment.TaskCallbacks, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {


    public final static String TAG = "NewPostVideoActivity";

    /**
     * Camera & Gallery request codes.
     */
    private static final int TC_PICK_FROM_OTHER_IMAGE = 100;
    private static final int TC_PICK_IMAGE = 101;

    /**
     * Also used as result-code tags: onBitmapResized stores a callback whose resultCode is 1280 as
     * the full-size image and one whose resultCode is 640 as the thumbnail, so these two values
     * must stay distinct.
     */
    private static final int FULL_SIZE_MAX_DIMENSION = 1280;
    private static final int THUMBNAIL_MAX_DIMENSION = 640;

    /**
     * Worker that resizes and uploads. It is looked up by TAG_TASK_FRAGMENT, so a recreated
     * activity reuses the existing instance and the bitmaps stored in it.
     */
    private NewPostUploadVideoTaskFragment mTaskFragment;

    /**
     * Fragment tag string.
     */
    public static final String TAG_TASK_FRAGMENT = "NewPostUploadGifTaskFragment";
    /**
     * Full-size preview frame; save_post uploads only when both this and mThumbnail are non-null.
     */
    private Bitmap mResizedBitmap;
    private Bitmap mThumbnail;
    private ImageView mImageView;
    /**
     * Source of the post: the shared stream, the picked content URI, or the cache-file URI set in
     * showImagePicker. It is read again in onBitmapResized and in save_post.
     */
    private Uri mFileUri = null;


    /**
     * UI references.
     */
    public Button mSubmitButton;
    private Spinner emailSpinner;
    Uri receivingImageUri = null;
    private Button confirm_email;
    private EditText your_name;
    private Animation animation;
    LinearLayout category_holder;
    /**
     * Starts true, but onStart collapses the holder and clears this flag, so back closes the
     * holder only after categoryFlyIn has reopened it.
     */
    private boolean category_holder_open = true;
    ImageView share_closeImage;
    public ListView lv;
    Dialog share_dialog;
    /**
     * onItemClick fills this from POST_CREATE_CATEGORY_NAME, but save_post replaces it with "9"
     * before uploading.
     */
    private String postCategory = null;


    private String play_email;


    private static final int RC_CAMERA_PERMISSIONS = 102;

    private static final String[] cameraPerms = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE

    };

    CategoryAdapter categoryAdapter;
    ArrayAdapter<String> emailsAdapter;
    List<String> all_accounts;


    /**
     * Posts related variables
     */


    private Photo photo;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_new_post_video);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created empty and handed out through getCurrentPhoto; nothing in this class fills its
        // fields.
        photo = new Photo();


        setUpCategoriesNewPost();

        lv = (ListView) findViewById(android.R.id.list);
        categoryAdapter = new CategoryAdapter(this);
        categoryAdapter.setOnItemClickListener(this);
        int spacing = (int) getResources().getDimension(R.dimen.spacing);
        int appsPerRow = getResources().getInteger(R.integer.apps_per_row);
        // Groups appsPerRow category items into each list row, separated by spacing; onItemClick
        // depends on this item-in-row-in-list nesting.
        MultiItemRowListAdapter adapter = new MultiItemRowListAdapter(NewPostVideoActivity.this, categoryAdapter, appsPerRow, spacing);
        lv.setAdapter(adapter);


        // Setup the worker fragments.
        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (NewPostUploadVideoTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        // A fragment is added only when none is found under the tag, so after recreation the
        // existing worker is reused.
        if (mTaskFragment == null) {
            mTaskFragment = new NewPostUploadVideoTaskFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        // The picked file's Uri is kept across recreation too, so a submit after it still has
        // the file.
        if (savedInstanceState != null) {
            mFileUri = savedInstanceState.getParcelable("mFileUri");
        }

        mImageView = (ImageView) findViewById(R.id.new_post_picture);


        if (getIntent().hasExtra(Intent.EXTRA_STREAM)) {
            receivingImageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        }

        // A shared stream replaces any restored URI and starts both resizes on the same URI, so
        // both callbacks read the same file.
        if (getIntent().hasExtra(Intent.EXTRA_STREAM) || receivingImageUri != null) {
            mFileUri = receivingImageUri;
            mTaskFragment.resizeBitmap(mFileUri, THUMBNAIL_MAX_DIMENSION);
            mTaskFragment.resizeBitmap(receivingImageUri, FULL_SIZE_MAX_DIMENSION );
        }
        category_holder = (LinearLayout) findViewById(R.id.category_holder);



        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });

        // Restore the state if the activity is recreated.
        Bitmap bitmap = mTaskFragment.getSelectedBitmap();
        Bitmap thumb = mTaskFragment.getThumbnail();
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
            mResizedBitmap = bitmap;
        }
        if (thumb != null) {
            mThumbnail = thumb;
        }

        final EditText editText = (EditText) findViewById(R.id.new_post_text);



        // A user without an objectId is sent to ProfileActivity while this activity stays open
        // underneath; save_post repeats the check.
        if (ParseUser.getCurrentUser().getObjectId()==null){
            startActivity(new Intent(NewPostVideoActivity.this, ProfileActivity.class).putExtra(
                    Intent.EXTRA_TEXT, "image"));
        }


        mSubmitButton = (Button) findViewById(R.id.new_post_submit);








    }

    private void save_post() {


        if (ParseUser.getCurrentUser().getObjectId()==null){
            startActivity(new Intent(NewPostVideoActivity.this, ProfileActivity.class).putExtra(
                    Intent.EXTRA_TEXT, "image"));
            return;
        }
        final EditText editText = (EditText) findViewById(R.id.new_post_text);

        // The two bitmaps arrive through separate onBitmapResized callbacks, so a submit made
        // between them is refused with a toast.
        if (mResizedBitmap == null || mThumbnail == null) {
            Toast.makeText(NewPostVideoActivity.this, "Select an video first.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The category sent is fixed to "9", replacing whatever onItemClick stored.
        postCategory = "9";
        if (postCategory == null) {
            Toast.makeText(NewPostVideoActivity.this, "Choose A Category",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Get the text.
        String text = editText.getText().toString();


        // Show the progress dialog and disable the button.
        showProgressDialog(getString(R.string.post_upload_progress_message));
        // Stays disabled until onPostUploaded runs, which re-enables it after both success and
        // error.
        mSubmitButton.setEnabled(false);



        // Upload the video.
        // The last path segment of the picked URI is passed as the file name; mFileUri must be
        // non-null by now, which holds once both bitmaps were set through onBitmapResized.
        mTaskFragment.uploadPost(mResizedBitmap, "", mThumbnail, "", mFileUri.getLastPathSegment(), text, postCategory, mFileUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_post_new_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The post action uploads and then still falls through to the superclass handler, whose
        // result is returned.
        if (id == R.id.action_post_new) {
            save_post();
        }



        return super.onOptionsItemSelected(item);
    }


    /**
     * Reveals the category list and submit button with the show animation and switches the title
     * to the category prompt.
     */
    private void categoryFlyIn() {
        category_holder_open = true;
        category_holder.setVisibility(View.VISIBLE);
        lv.setVisibility(View.VISIBLE);
        mSubmitButton.setVisibility(View.VISIBLE);

        this.animation = AnimationUtils.loadAnimation(NewPostVideoActivity.this, R.anim.category_holder_show);
        category_holder.startAnimation(animation);
        setTitle(getString(R.string.title_choose_category_main));


    }


    /**
     * Starts the hide animation and hides the holder, list and submit button in the same step,
     * restoring the new-post title.
     */
    private void categoryFlyOut() {
        category_holder_open = false;

        this.animation = AnimationUtils.loadAnimation(NewPostVideoActivity.this, R.anim.category_holder_hide);
        category_holder.startAnimation(animation);
        category_holder.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.GONE);
        setTitle(getString(R.string.title_activity_new_post));

    }

    /**
     * Same as categoryFlyOut but with the fast hide animation and no title change.
     */
    private void categoryFlyOutFast() {
        category_holder_open = false;

        this.animation = AnimationUtils.loadAnimation(NewPostVideoActivity.this, R.anim.category_holder_hide_fast);
        category_holder.startAnimation(animation);
        category_holder.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.GONE);


    }
    @Override
    public void onBackPressed() {

        // Back first collapses an open category holder; only a second press leaves the activity.
        if (category_holder_open) {
            categoryFlyOut();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        // Runs on every start, including the return from the picker, so the category list and
        // submit button are hidden again each time. It needs the views found in onCreate.
        overridePendingTransition(0, 0);
        categoryFlyOutFast();
        super.onStart();
    }





    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (categoryAdapter == null) {
            return;
        }

        // Deselect all categories.
        ListView child = (ListView) view.getParent().getParent();
        // The clicked item sits in a row LinearLayout inside the ListView. The loop scans every
        // row currently laid out and hides each categorySelected marker, so at most one laid-out
        // item stays marked.
        for (int index = 0; index < child.getChildCount(); index++) {
            LinearLayout childLinear = (LinearLayout) child.getChildAt(index);

            for (int childIndex = 0; childIndex < childLinear.getChildCount(); childIndex++) {
                if (childLinear.getChildAt(childIndex).findViewById(R.id.categorySelected) != null) {

                    RelativeLayout childviewa = (RelativeLayout) childLinear.getChildAt(childIndex);
                    childviewa.findViewById(R.id.categorySelected).setVisibility(View.INVISIBLE);

                }


            }

        }


        // position indexes POST_CREATE_CATEGORY_NAME directly, so the adapter's item order must
        // match that array.
        postCategory = POST_CREATE_CATEGORY_NAME[position];

        // The loop above has already hidden this item's marker, so the else branch shows it;
        // tapping the marked item again keeps it marked.
        if (view.findViewById(R.id.categorySelected).getVisibility() == View.VISIBLE) {

            view.findViewById(R.id.categorySelected).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.categorySelected).setVisibility(View.VISIBLE);
        }


    }





    @Override
    public void onPostUploaded(final String error) {
        // The fragment may report from a background thread, so the UI work is posted to the main
        // thread. A null error means success.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success the activity opens UserOwnAcivity and finishes; on failure the error
                // text is shown and the user may submit again.
                mSubmitButton.setEnabled(true);
                dismissProgressDialog();
                if (error == null) {
                    Toast.makeText(NewPostVideoActivity.this, "Post created!",
                            Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(NewPostVideoActivity.this, UserOwnAcivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(NewPostVideoActivity.this, error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * Opens a chooser for picking a file from other apps.
     */
    private void showImagePicker() {
        // A new random file name in the external cache is set before the chooser opens.
        // onActivityResult keeps it for a camera-style result and otherwise replaces it with the
        // returned content URI.
        mFileUri = Uri.fromFile(new File(getExternalCacheDir(), UUID.randomUUID().toString()));
        Intent Contentintent = new Intent();
        // Any MIME type is accepted; a pick that is not a video is refused later, when no frame
        // can be read from it.
        Contentintent.setType("*/*");
        Contentintent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(Contentintent, getString(R.string.picture_chooser_title)),TC_PICK_IMAGE);


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == TC_PICK_IMAGE && resultCode == RESULT_OK) {
            // A null result intent, one without data or a capture action counts as a camera result,
            // so the pre-set cache URI is kept instead of reading intent data.
            boolean isCamera = intent == null || intent.getData() == null || android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
            if (!isCamera) {
                mFileUri = intent.getData();
            }

            Log.d(TAG, "Received file uri: " + mFileUri.getPath());

            // Pass the URI to the background task to resize.
            mTaskFragment.resizeBitmap(mFileUri, THUMBNAIL_MAX_DIMENSION);
            // Two requests for the same URI; onBitmapResized sorts the results by resultCode, so
            // they may complete in either order.
            mTaskFragment.resizeBitmap(mFileUri, FULL_SIZE_MAX_DIMENSION );
        }


    }



    @Override
    public void onDestroy() {
        // Store the selected bitmap in the retained fragment.
        if (mResizedBitmap != null) {
            // onCreate reads these back through getSelectedBitmap and getThumbnail, so a recreated
            // activity keeps its preview and can still submit.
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
        // The key must match the getParcelable call in onCreate.
        outState.putParcelable("mFileUri", mFileUri);
    }

    @Override
    public void onBitmapResized(final Bitmap resizedBitmap, final int resultCode) {
        // The resizedBitmap argument is not used. Each callback instead reads a frame from the
        // file currently in mFileUri, so the thumbnail and the full-size image are the same frame.
        // For a picked video, the 640 callback stores it as mThumbnail and the 1280 callback
        // stores it as mResizedBitmap and the preview.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap image = null;
        try {
            mmr.setDataSource(this,mFileUri);
            image = mmr.getFrameAtTime();
        } catch (RuntimeException e) {
            // A picked file that is not a video has no frame, and is refused below like a failed
            // resize.
        } finally {
            try {
                // Runs whether or not a frame was read, so the retriever is freed on every
                // callback.
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (image == null) {
            Log.e(TAG, "Couldn't resize bitmap in background task.");
            Toast.makeText(getApplicationContext(), "Couldn't resize bitmap.", Toast.LENGTH_SHORT).show();
            return;
        }
        // A resultCode that matches neither dimension stores nothing.
        if (resultCode == THUMBNAIL_MAX_DIMENSION) {
            mThumbnail = image;
        } else if (resultCode == FULL_SIZE_MAX_DIMENSION) {
            mResizedBitmap = image;
            mImageView.setImageBitmap(mResizedBitmap);
        }
        // Submit is enabled only after both callbacks have succeeded; a later failure does not
        // disable it again.
        if (mThumbnail != null && mResizedBitmap != null) {
            mSubmitButton.setEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish runs before delegating, so Up closes this screen whatever the superclass call
        // returns.
        finish();
        return super.onSupportNavigateUp();
    }


    public Photo getCurrentPhoto() {

        return photo;




    }





    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Stores the chosen spinner entry's text; onNothingSelected leaves the last value in
        // place.
        play_email = parent.getItemAtPosition(pos).toString();


    }



    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
