/*
 * Screen that shows CommentsFragment for one post, whose key arrives in the intent under post_key.
 * A toolbar serves as the action bar, and its up arrow closes the screen.
 */
package in.co.rentaria;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class CommentsActivity extends AppCompatActivity {
    public CommentsActivity() {
    }

    public static final String POST_KEY_EXTRA = "post_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_comments);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // This literal matches POST_KEY_EXTRA, so senders can put the key using that constant.
        String postKey = this.getIntent().getStringExtra("post_key");
        if (postKey == null) {
            this.finish();
        }

        (this.getSupportFragmentManager().beginTransaction()).add(R.id.comments_fragment, CommentsFragment.newInstance(postKey)).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The finish call closes this activity before the default up handling runs.
        this.finish();
        return super.onSupportNavigateUp();
    }
}
