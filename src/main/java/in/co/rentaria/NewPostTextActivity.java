/*
 * Lets a signed-in user write a text post of at least 50 characters, preview it on a coloured
 * background and pass it to a task fragment for upload. The toolbar action works in two steps. The
 * first press checks the text and swaps the editor for the preview. The second press calls
 * save_post, which disables submit and calls uploadPost; the fragment reports back through
 * onPostUploaded. The chosen background is held in text_bg_color_code (1 to 15) and its string
 * copy text_bg_color, both changed by swipes on the preview and sent with the upload.
 */
package in.co.rentaria;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;

/**
 * TaskCallbacks lets the upload fragment call onPostUploaded, and OnItemClickListener lets
 * categoryAdapter report category taps to onItemClick.
 */
public class NewPostTextActivity extends BaseActivity  implements NewPostUploadTextTaskFragment.TaskCallbacks,AdapterView.OnItemClickListener
{
    public static final String TAG = "NewPostTextActivity";
    /**
     * onCreate looks up an existing fragment under this tag before adding a new one, so a
     * recreated activity reuses the fragment already attached.
     */
    public static final String TAG_TASK_FRAGMENT = "newPostUploadTextTaskFragment";
    public Button mSubmitButton;
    private Photo photo;
    private String postCategory = null;
    private NewPostUploadTextTaskFragment mTaskFragment;
    public ListView lv;
    ImageView swipe_image;
    EditText descriptionText;
    TextView new_post_text_view;
    ScrollView new_post_text_container;
    private Animation animation;
    LinearLayout category_holder;
    /**
     * Starts true, but onStart calls categoryFlyOutFast, which sets it false before the screen is
     * shown.
     */
    private boolean category_holder_open=true;
    String receiving_text=null;
    /**
     * Kept in step with text_bg_color_code by the touch listener; both start at background 1.
     */
    String text_bg_color = "1";
    int text_bg_color_code = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post_text);

        // Text arriving in the launching intent under EXTRA_TEXT prefills the editor further down.
        if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            receiving_text = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setUpCategoriesNewPost();
        photo = new Photo();
        lv=findViewById(android.R.id.list);
        categoryAdapter=new CategoryAdapter(this);
        categoryAdapter.setOnItemClickListener(this);
        int spacing = (int) this.getResources().getDimension(R.dimen.spacing);
        int appsPerRow = getResources().getInteger(R.integer.apps_per_row);
        // The wrapper lays out appsPerRow category cells per ListView row with the given spacing;
        // onItemClick depends on this row-of-cells layout when it walks the list's children.
        MultiItemRowListAdapter mMultiItemRowListAdapter=new MultiItemRowListAdapter(this,categoryAdapter,appsPerRow,spacing);
        lv.setAdapter(mMultiItemRowListAdapter);


        FragmentManager fm = getSupportFragmentManager();
        mTaskFragment = (NewPostUploadTextTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        // A fragment is added only when none is found under the tag, so recreation never attaches
        // a second upload fragment.
        if (mTaskFragment == null) {
            mTaskFragment = new NewPostUploadTextTaskFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        category_holder = findViewById(R.id.category_holder);
        descriptionText = findViewById(R.id.new_post_text);
        if( receiving_text != null )
        {
            descriptionText.setText(receiving_text);
        }
        new_post_text_container = findViewById(R.id.new_post_text_container);
        new_post_text_view = findViewById(R.id.new_post_text_view);
        swipe_image = findViewById(R.id.swipe_image);



        // One-element arrays let the anonymous listener keep the down and up x values, since
        // captured locals must be effectively final.
        final float[] downX = new float[1];
        final float[] upX = new float[1];

        // Horizontal swipes on the preview cycle through the 15 text backgrounds
        new_post_text_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX[0] = event.getX();
                        // Returning true on DOWN claims the gesture, so this view also receives
                        // the matching UP.
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX[0] = event.getX();
                        // Finger moved left: advance, wrapping 15 back to 1. For example, code 15
                        // becomes 1 and text_bg_color becomes "1". Equal x values match neither
                        // branch and change nothing.
                        if( downX[0] > upX[0] ) {
                            if( text_bg_color_code == 15 )
                                text_bg_color_code = 1;
                            else
                                text_bg_color_code++;

                            text_bg_color = String.valueOf(text_bg_color_code);
                            setTextViewBg( NewPostTextActivity.this, new_post_text_view, text_bg_color );

                        } else if( upX[0] > downX[0] ) {
                            // Finger moved right: step back, wrapping 1 to 15. For example, code 3
                            // becomes 2 and code 1 becomes 15.
                            if( text_bg_color_code == 1 )
                                text_bg_color_code = 15;
                            else
                                text_bg_color_code--;

                            text_bg_color = String.valueOf(text_bg_color_code);
                            setTextViewBg( NewPostTextActivity.this, new_post_text_view, text_bg_color );
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        // A user without an object id is sent to ProfileActivity with the extra "image"; onCreate
        // still finishes its setup, so this activity stays below it.
        if (ParseUser.getCurrentUser().getObjectId() == null) {

            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra(Intent.EXTRA_TEXT, "image");
            startActivity(intent);
        }

        mSubmitButton = findViewById(R.id.new_post_submit);
    }




    /**
     * Repeats the sign-in check because the user can return from ProfileActivity without signing
     * in. It then validates the text before starting the upload.
     */
    private void save_post(){

        if( ParseUser.getCurrentUser().getObjectId() == null ) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra(Intent.EXTRA_TEXT, "image");
            startActivity(intent);
            return;
        }
        String description = descriptionText.getText().toString();



        if (TextUtils.isEmpty(description)) {
            descriptionText.setError(getString(R.string.error_required_field));
            return;
        }

        else if(description.length() < 50) {
            // Length is counted in Java chars: 49 is rejected and 50 passes.
            Toast.makeText(this, "Please enter atleast 50 characters", Toast.LENGTH_SHORT).show();
            return;
        }
        postCategory = "9";

        if (postCategory == null) {
            Toast.makeText(this, "Choose A Category", Toast.LENGTH_SHORT).show();
            return;
        } else {
            showProgressDialog(getString(R.string.post_upload_progress_message));
            // Submit stays disabled until onPostUploaded re-enables it, so a second tap cannot
            // start a second upload while one is running.
            mSubmitButton.setEnabled(false);
            // The background goes up as its string form, "1" to "15".
            mTaskFragment.uploadPost(description,postCategory, text_bg_color);
        }
    }

    // This call back is passed into upload fragment so we can update main activity once the fragment is finished.
    @Override
    public void onPostUploaded(String error)
    {
        // The upload is done. Exit activity with success!
        runOnUiThread(new Runnable()
        {
            // runOnUiThread lets the callback be invoked from any thread while the button, dialog
            // and toast changes run on the UI thread.
            public void run()
            {
                mSubmitButton.setEnabled(true);
                dismissProgressDialog();
                // On success, opens UserOwnAcivity and finishes, so Back does not return to the
                // filled form. On failure the form stays, with submit already re-enabled for a
                // retry.
                if (error == null)
                {
                    Toast.makeText(NewPostTextActivity.this, "Post created!", Toast.LENGTH_SHORT).show();
                    Intent UserOwnAcivity = new Intent(NewPostTextActivity.this, UserOwnAcivity.class);
                    startActivity(UserOwnAcivity);
                    finish();
                }
                else
                {
                    Toast.makeText(NewPostTextActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_post_new_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Preview visibility picks the step: hidden means validate and show the preview, visible
        // means submit.
        if (id == R.id.action_post_new)
        {
            if( new_post_text_view.getVisibility() == View.GONE ) {
                String description = descriptionText.getText().toString();
                // Same checks as save_post, made here so an empty or short text never reaches
                // the preview.
                if (TextUtils.isEmpty(description)) {
                    descriptionText.setError(getString(R.string.error_required_field));
                    return false;
                }
                if (description.length() < 50) {
                    Toast.makeText(this, "Please enter atleast 50 characters", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The editor container is hidden and the preview shows the same text, so swipes
                // now act on the preview.
                new_post_text_container.setVisibility(View.GONE);
                new_post_text_view.setText(description);
                new_post_text_view.setVisibility(View.VISIBLE);
                Animation swipe_right = AnimationUtils.loadAnimation(this,R.anim.swipe_right);
                final Animation swipe_left = AnimationUtils.loadAnimation(this,R.anim.swipe_left);
                // swipe_left starts from swipe_right's end callback, so the two animations run one
                // after the other on swipe_image.
                swipe_right.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        swipe_image.startAnimation(swipe_left);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                swipe_image.startAnimation(swipe_right);
            }
            else {
                save_post();
            }
        }
        // Every item, including the post action handled above, also reaches the superclass
        // handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the holder, the grid and the submit button together, then plays the show animation and
     * sets the choose-category title. categoryFlyOut reverses each of these steps.
     */
    private void categoryFlyIn(){
        category_holder_open=true;
        category_holder.setVisibility(View.VISIBLE);
        lv.setVisibility(View.VISIBLE);
        mSubmitButton.setVisibility(View.VISIBLE);
        animation = AnimationUtils.loadAnimation(this, R.anim.category_holder_show);
        category_holder.startAnimation(animation);
        setTitle(getString(R.string.title_choose_category_main));
    }

    private void categoryFlyOut(){
        category_holder_open=false;
        animation = AnimationUtils.loadAnimation(this, R.anim.category_holder_hide);
        category_holder.startAnimation(animation);
        category_holder.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.GONE);
        setTitle(getString(R.string.title_activity_new_post));
    }

    /**
     * Same as categoryFlyOut but with the fast animation and no title change; onStart uses it to
     * hide the categories.
     */
    private void categoryFlyOutFast(){
        category_holder_open=false;
        animation = AnimationUtils.loadAnimation(this, R.anim.category_holder_hide_fast);
        category_holder.startAnimation(animation);
        category_holder.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        mSubmitButton.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // Back from the preview returns to the editor with the text kept; only Back from the
        // editor leaves the activity.
        if( new_post_text_view.getVisibility() == View.VISIBLE ) {
            new_post_text_view.setVisibility(View.GONE);
            new_post_text_container.setVisibility(View.VISIBLE);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        //Remove app tansition
        overridePendingTransition(0, 0);

        //Hide category_holder
        categoryFlyOutFast();
        super.onStart();
    }

    CategoryAdapter categoryAdapter;


    /**
     * Clears the categorySelected marker on every on-screen cell, then toggles it on the tapped
     * cell. Because the clearing loop also reaches the tapped cell, the toggle always leaves it
     * marked. Each cell is assumed to sit in a LinearLayout row directly inside the ListView.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        if(categoryAdapter != null) {


            ListView lv = (ListView) view.getParent().getParent();
            for(int i =0; i< lv.getChildCount(); i++) {
                LinearLayout mLinear = (LinearLayout) lv.getChildAt(i);
                for(int j =0; j< mLinear.getChildCount(); j++){
                    if(mLinear.getChildAt(j).findViewById(R.id.categorySelected) != null) {
                        ((RelativeLayout) mLinear.getChildAt(j)).findViewById(R.id.categorySelected).setVisibility(View.INVISIBLE);
                    }
                }
            }



            // position is used as a direct index into POST_CREATE_CATEGORY_NAME.
            postCategory = POST_CREATE_CATEGORY_NAME[position];
            if(view.findViewById(R.id.categorySelected).getVisibility() == View.VISIBLE) {
                view.findViewById(R.id.categorySelected).setVisibility(View.INVISIBLE);
            } else {view.findViewById(R.id.categorySelected).setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the Photo created in onCreate; nothing in this class replaces it.
     */
    public Photo getCurrentPhoto() {
        return photo;
    }

    @Override
    public boolean onSupportNavigateUp()
    {

        // Up closes the category grid first, then the preview, and only finishes the activity when
        // neither is showing.
        if (category_holder_open) {
            categoryFlyOut();
        } else if( new_post_text_view.getVisibility() == View.VISIBLE ) {
            new_post_text_view.setVisibility(View.GONE);
            new_post_text_container.setVisibility(View.VISIBLE);
        } else {
            finish();
        }

        return super.onSupportNavigateUp();
    }


}
