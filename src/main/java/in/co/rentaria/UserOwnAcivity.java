/*
 * Queries the server's Photo class for rows whose userObjectId is the current user's id, newest
 * first, with the linked user fetched in the same query. Each row becomes a SimpleImageItem in a
 * vertical RecyclerView. onCreate builds the two adapters and attaches them to the list before
 * loadPosts starts the background query, so the callback always has an adapter to fill. A failed
 * query only shows a toast and leaves the list as it was.
 */
package in.co.rentaria;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.co.rentaria.items.SimpleImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every post of the signed-in user, newest first, as feed rows.
 */
public class UserOwnAcivity extends AppCompatActivity {
    private FastAdapter<SimpleImageItem> mFastAdapter;
    private ItemAdapter<SimpleImageItem> mItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_own);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFastAdapter = new FastAdapter<>();
        mItemAdapter = new ItemAdapter<SimpleImageItem>();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.user_own_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The ItemAdapter is wrapped into the FastAdapter, so rows later added to mItemAdapter
        // reach the RecyclerView.
        recyclerView.setAdapter(mItemAdapter.wrap(mFastAdapter));

        loadPosts();
    }

    private void loadPosts() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Photo");
        query.whereEqualTo("userObjectId", BaseActivity.getCurrUserId());
        // Including the user pointer returns the full user with each post, so the name, status and
        // profile picture read below need no extra fetch.
        query.include("user");
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> photoDataList, ParseException e) {
                if (e != null) {
                    Toast.makeText(UserOwnAcivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<SimpleImageItem> imageList = new ArrayList<>();
                for (ParseObject photo : photoDataList) {
                    ParseFile photoImageParse = photo.getParseFile("preview");
                    // A post without a preview or content file gets an empty string instead of a
                    // null URL; the same rule applies to the author's icon below.
                    String photoImageUrl = (photoImageParse != null) ? photoImageParse.getUrl() : "";
                    ParseFile photoContentParse = photo.getParseFile("file");
                    String photoContentUrl = (photoContentParse != null) ? photoContentParse.getUrl() : "";

                    // Author fields come from the included user object, not from fields on the
                    // post.
                    ParseUser user = photo.getParseUser("user");
                    ParseFile photoUserProfilePic = user.getParseFile("profilePicture");
                    String photoUserProfileImageUrl = (photoUserProfilePic != null) ? photoUserProfilePic.getUrl() : "";

                    // The creation time in epoch milliseconds serves as the row identifier, while
                    // the server object id is carried separately for actions on the post.
                    SimpleImageItem sii = new SimpleImageItem()
                            .withObjectId(photo.getObjectId())
                            .withIdentifier(photo.getCreatedAt().getTime())
                            .withPostType(photo.getString("postType"))
                            .withCaption(photo.getString("caption"))
                            .withDescription(photo.getString("content"))
                            .withContentBgColor(photo.getString("contentBgColor"))
                            .withImage(photoImageUrl)
                            .withFileUrl(photoContentUrl)
                            .withUserObjectId(user.getObjectId())
                            .withUserName(user.getString("name"))
                            .withUserStatus(user.getString("userStatus"))
                            .withUserIconUrl(photoUserProfileImageUrl)
                            .withLike(photo.getInt("like"))
                            .withWhatsapp(photo.getInt("whatsapp"))
                            .withShare(photo.getInt("share"));
                    imageList.add(sii);
                }
                // Clearing before adding replaces earlier rows, so running loadPosts again does
                // not duplicate them.
                mItemAdapter.clear();
                mItemAdapter.add(imageList);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
