package in.co.rentaria;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows a post author's icon, name and status from the extras the post row passes.
 */
public class ViewProfileActivity extends AppCompatActivity {

    /**
     * Missing extras come back as null and are passed on to the BaseActivity helpers unchanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView userIcon = (ImageView) findViewById(R.id.view_profile_icon);
        TextView userName = (TextView) findViewById(R.id.view_profile_name);
        TextView userStatus = (TextView) findViewById(R.id.view_profile_status);

        String iconUrl = getIntent().getStringExtra("userIconUrl");
        // Posts by users without a profile picture carry an empty URL; they get the default icon.
        if (iconUrl == null || iconUrl.isEmpty()) {
            BaseActivity.setUserIcon(this, userIcon);
        } else {
            // asBitmap loads a still image, so an animated icon shows a single frame.
            Glide.with(this)
                    .load(iconUrl)
                    .asBitmap()
                    .into(userIcon);
        }
        BaseActivity.setUserName(userName, getIntent().getStringExtra("userName"));
        BaseActivity.setUserStatus(userStatus, getIntent().getStringExtra("userStatus"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
