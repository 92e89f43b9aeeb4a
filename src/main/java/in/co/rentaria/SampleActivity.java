/*
 * Shows posts from the Parse "Photo" class one at a time in a swipe-paged list. The posts are
 * filtered by a category, sub-category and post type. Intent extras can set that filter, and it is
 * stored in row id 1 of the local "Table_ChangeCategory" table. onCreate restores the filter,
 * wires the drawer, the floating menu and two swipe helpers, and then fetches a first page of six
 * posts. Those posts replace the local "Photo" cache, and setUpData rebuilds the list from that
 * cache. Left swipes page forward and call onLoadMore at every third position, which appends three
 * older posts keyed by lastDataTime; a separate swipe counter periodically starts LoadingActivity.
 * Choosing a sub-category restarts the activity with new extras, and the back key goes through a
 * rate-us prompt or a double-press exit backed by the "Rate_Us" row.
 */
package in.co.rentaria;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.rentaria.items.SimpleImageItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SampleActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,AdapterView.OnItemClickListener {
    /**
     * Tag for the log lines written in the permission callback.
     */
    public static final String TAG = SampleActivity.class.getSimpleName();
    protected Spinner mEmail;
    List<String> all_accounts;
    /**
     * Request code sent with the batch permission request and matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x1;
    /**
     * The field is static, so one interstitial is shared by every instance of this activity.
     * onDestroy of any instance destroys and clears it, and showInterstitial checks for null and
     * for a loaded ad before showing.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Banner created and loaded in onCreate and released in onDestroy.
     */
    private AdView adView;
    DatabaseHelper dbHelper;
    /**
     * Set by the first back press once the user has rated; a posted runnable clears it after 2000
     * ms, so only a second press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    DrawerLayout drawer;
    ImageView profileIcon;
    TextView profileName;
    TextView profileStatus;
    Button signIn;
    FloatingActionButton mFab;
    FloatingActionButton mFabGif;
    /**
     * Floating menus revealed with a staggered delay in onCreate; only mfab_plus is ever added.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    /**
     * Runs the delayed reveal of each floating menu on the main thread.
     */
    private Handler mUiHandler = new Handler();
    /**
     * The ItemAdapter holds the SimpleImageItem list and wraps this FastAdapter, which is what the
     * RecyclerView is given; setUpData replaces the ItemAdapter's contents.
     */
    private FastAdapter<SimpleImageItem> mFastAdapter;
    private ItemAdapter<SimpleImageItem> mItemAdapter;
    RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    FloatingActionMenu mfab_plus;
    ArrayAdapter<String> dataAdapter;
    Dialog subCategoryDialog;
    ListView subCategoryListView;
    /**
     * Paging cursor: the createdAt of the oldest post loaded so far, as epoch milliseconds in
     * decimal text. It stays null until a page with rows arrives.
     */
    private String lastDataTime = null;
    /**
     * Object id of the signed-in user, or null. onResume and each drawer open refresh it, and
     * posting, editing and the profile menu items check it first.
     */
    String currentUserId = null;
    /**
     * Active feed filter, applied to every Photo query. onCreate sets "6", "all" and "image"
     * before intent extras or the stored row replace them.
     */
    String selected_category = null;
    String selected_sub_category = null;
    String selected_post_type = null;
    boolean first_time = true;
    /**
     * True only when the launching intent carried showAd true, as the popups' restart intents do;
     * it makes onCreate start LoadingCategory after one second.
     */
    boolean showAd = false;
    private Handler adsHandler = null;
    private Runnable adsRunnable = null;
    /**
     * Counter for the swipe-triggered LoadingActivity launch. The first launch needs a left swipe
     * from position 3; after that the counter counts swipes from 0 and fires again when it reaches
     * 4.
     */
    int adLocation = 3;
    /**
     * Becomes true at the first launch; from then on every left swipe increments adLocation before
     * the check.
     */
    boolean adOpened = false;

    /**
     * Row labels for openPostTypePopup: index 0 is checked when the post type is "image", and
     * index 1 otherwise.
     */
    String[] postTypeNames = {"All Designs", "Designs"};
    /**
     * Row labels for openSubCategoryPopup. A row's index is also its index into
     * BaseActivity.DROP_DOWN_SUB_CATEGORY_VALUE, and the popup maps the stored code back to an
     * index to check that row.
     */
    String[] subCategoryNames = {"All", "Designer wear", "Cold Shoulder", "Off Shoulder", "Full Sleve", "Three By Four", "Sleeveless", "Backless", "Front Design", "Back Design", "Blouse Design"};


    /**
     * Builds the whole screen in one pass, and the order matters. The filter must be resolved from
     * extras and the database before the delayed first-page query reads it. The rate-us row is
     * created 250 ms in so that onKeyDown has a row to read later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);

        // set up the application database control object
        dbHelper = new DatabaseHelper(this);

        // The banner is added to banner_container and requested right away; onDestroy releases it.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();

        // Defaults for a launch with no extras and no stored row.
        selected_category = "6";
        selected_sub_category = "all";
        selected_post_type = "image";

        if (getIntent().hasExtra("showAd")) {
            showAd = getIntent().getBooleanExtra("showAd", false);
        }

        // Extras apply only when "category" is present; sub_category and post_type then override
        // their defaults one by one. Example: extras category "6" and sub_category "603" with no
        // post_type store ("6", "603", "image").
        if (getIntent().hasExtra("category")){
            selected_category = getIntent().getStringExtra("category");
            if (getIntent().hasExtra("sub_category")) {
                selected_sub_category = getIntent().getStringExtra("sub_category");
            }
            if (getIntent().hasExtra("post_type")) {
                selected_post_type = getIntent().getStringExtra("post_type");
            }

            // The chosen filter goes to row id 1: the row is updated if the table already has rows
            // and inserted otherwise, so the next plain launch reopens the same filter.
            Cursor categoryCursor = dbHelper.getDefaultCategoryInfo();
            if (categoryCursor.getCount() > 0) {
                ContentValues categoryContentValues = new ContentValues();
                categoryContentValues.put("category", selected_category);
                categoryContentValues.put("sub_category", selected_sub_category);
                categoryContentValues.put("post_type", selected_post_type);
                dbHelper.UpdateData("Table_ChangeCategory", categoryContentValues, "id = 1", null);

            } else {
                ContentValues categoryContentValues = new ContentValues();
                categoryContentValues.put("id", "1");
                categoryContentValues.put("category", selected_category);
                categoryContentValues.put("sub_category", selected_sub_category);
                categoryContentValues.put("post_type", selected_post_type);
                dbHelper.InsertData("Table_ChangeCategory", categoryContentValues, "id");
            }
            categoryCursor.close();
            first_time = false;
        }

        // The stored filter is read back whether or not extras were applied. If several rows
        // exist, the last one read wins; with no rows the defaults stay.
        Cursor cursor = dbHelper.getDefaultCategoryInfo();
        if (cursor.getCount() > 0) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    selected_category = cursor.getString(cursor.getColumnIndex("category"));
                    selected_sub_category = cursor.getString(cursor.getColumnIndex("sub_category"));
                    selected_post_type = cursor.getString(cursor.getColumnIndex("post_type"));
                }
                while (cursor.moveToNext());
            }
            first_time = false;
        }
        cursor.close();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty title leaves the toolbar to the drawer toggle and the menu items.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item selections are delivered to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header holds the profile icon, name, status and sign-in button.
        View headerLayout = navigationView.getHeaderView(0); // 0-index header

        profileIcon = (CircleImageView) headerLayout.findViewById(R.id.user_icon);
        profileName = (TextView) headerLayout.findViewById(R.id.user_name);
        profileStatus = (TextView) headerLayout.findViewById(R.id.user_status);
        signIn = (Button) headerLayout.findViewById(R.id.sign_in);

        // Sign-in opens ProfileActivity and closes the drawer, so the feed is showing on return.
        signIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent profilePageIntent = new Intent(SampleActivity.this, ProfileActivity.class);
                startActivity(profilePageIntent);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        // The profile icon is visible only when signed in; tapping it opens EditProfileActivity.
        profileIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SampleActivity.this, EditProfileActivity.class);
                startActivity(intent);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        // The more-apps ListView inside the navigation view, filled each time the drawer opens.
        final ListView moreAppList = (ListView) navigationView.findViewById(android.R.id.list);

        drawer.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }

                    // Runs on every drawer open. It first switches the header between the sign-in
                    // button and the profile views, then decides whether to show the more-apps
                    // list.
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        currentUserId = BaseActivity.getCurrUserId();
                        if (currentUserId == null) {
                            profileIcon.setVisibility(View.GONE);
                            profileName.setVisibility(View.GONE);
                            profileStatus.setVisibility(View.GONE);
                            signIn.setVisibility(View.VISIBLE);

                        } else {
                            signIn.setVisibility(View.GONE);
                            profileIcon.setVisibility(View.VISIBLE);
                            profileName.setVisibility(View.VISIBLE);
                            profileStatus.setVisibility(View.VISIBLE);
                            // BaseActivity fills the header views for the signed-in user.
                            BaseActivity.setUserProfile(SampleActivity.this, profileIcon, profileName, profileStatus);
                        }


                        // The list is hidden if any package named in the free_package array is
                        // installed; the loop stops at the first match.
                        boolean is_app_found = false;

                        String[] free_app_package = getResources().getStringArray(R.array.free_package);

                        for (int i = 0; i < free_app_package.length; i++) {
                            String package_name = free_app_package[i];
                            if (BaseActivity.isAppInstalled(SampleActivity.this, package_name)) {
                                is_app_found = true;
                                break;
                            }
                        }
                        if (is_app_found) {
                            moreAppList.setVisibility(View.GONE);
                        } else {
                            // Cleared before the adapter is attached, so nothing stale shows while
                            // the query runs; the callback fills the same static list and notifies
                            // this adapter.
                            Travels_MoreApp.IMG_DESCRIPTIONS.clear();
                            final MoreAppAdapter adapter = new MoreAppAdapter(SampleActivity.this);
                            adapter.setOnItemClickListener(SampleActivity.this);
                            moreAppList.setAdapter(adapter);
                            // Fetches the Firstappworld_AppData rows in the background; an error
                            // or an empty result leaves the list empty.
                            ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Firstappworld_AppData");
                            query2.findInBackground(new FindCallback<ParseObject>() {
                                public void done(List<ParseObject> appDataList, ParseException e) {
                                    if (appDataList != null) {
                                        if (appDataList.size() > 0) {
                                            // Emptied again here, in case an earlier open's
                                            // answer has filled the list meanwhile.
                                            Travels_MoreApp.IMG_DESCRIPTIONS.clear();
                                            for (int i = 0; i < appDataList.size(); i++) {
                                                String appTitle = appDataList.get(i).getString("title");
                                                String appDescription = appDataList.get(i).getString("description");
                                                String appPackage = appDataList.get(i).getString("pakage");
                                                ParseFile appImageParseFile = appDataList.get(i).getParseFile("icon");
                                                // An entry with no icon file gets an empty URL
                                                // rather than null.
                                                String appImageUrl = (appImageParseFile != null) ? appImageParseFile.getUrl() : "";
                                                // Apps already installed on the device are left out
                                                // of the list.
                                                if (!BaseActivity.isAppInstalled(SampleActivity.this, appPackage)) {
                                                    Travels_MoreApp.IMG_DESCRIPTIONS.add(new Travels_MoreApp.Data(appTitle, appDescription, appPackage, appImageUrl));
                                                }
                                            }
                                            // Notifies once, after the whole list has been
                                            // rebuilt.
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {

                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }
                }
        );

        // The toggle ties the toolbar's navigation icon to the drawer, and syncState makes the
        // icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // mfab_plus is hidden without animation here and shown with animation after the staggered
        // delay below.
        mfab_plus = (FloatingActionMenu) findViewById(R.id.fab_plus);

        mFab = (FloatingActionButton) findViewById(R.id.fab);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.MenuButtonsStyle);

        FloatingActionButton fabSub1 = new FloatingActionButton(contextThemeWrapper);
        fabSub1.setLabelText("Programmatically added button");


        // Touching outside the open menu closes it.
        mfab_plus.setClosedOnTouchOutside(true);

        mfab_plus.hideMenuButton(false);

        menus.add(mfab_plus);

        // clickListener handles only R.id.fab, so this is the one button it serves.
        mFab.setOnClickListener(clickListener);

        // Staggered delay in milliseconds before each menu button appears
        int delay = 400;
        // Each menu gets its own delay: 400 ms for the first, 550 ms for the next, and so on. With
        // one menu in the list, only the 400 ms post runs.
        for (final FloatingActionMenu menu : menus) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing true animates the reveal.
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }

        // A click opens or closes the menu with animation.
        mfab_plus.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mfab_plus.isOpened();
                mfab_plus.toggle(true);
            }
        });

        mFastAdapter = new FastAdapter<>();
        mItemAdapter = new ItemAdapter<SimpleImageItem>();

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);

        // Scrolling is disabled; paging happens only through the swipe handlers below
        layoutManager = new LinearLayoutManager(SampleActivity.this, LinearLayoutManager.HORIZONTAL, false) {
            // scrollToPosition in the swipe handlers still moves the list, because it lays out at
            // the requested position instead of scrolling.
            public boolean canScrollVertically() {
                return false;
            }

            public boolean canScrollHorizontally() {
                return false;
            }
        };

        mRecyclerView.setLayoutManager(layoutManager);

        // The FastAdapter wrapped by mItemAdapter becomes the RecyclerView's adapter, so items
        // added to mItemAdapter are what the list shows.
        mRecyclerView.setAdapter(mItemAdapter.wrap(mFastAdapter));


        // Left-swipe helper: moves are refused, and a swipe jumps the list one position forward.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Move to the next item
                int position = viewHolder.getAdapterPosition();
                // The count is the number of items the layout manager currently has from the
                // adapter.
                int countItem = mRecyclerView.getLayoutManager().getItemCount();
                if (direction == ItemTouchHelper.LEFT) {
                    // The target is at most the last index, because getSwipeDirs disables left
                    // swipes on the last item.
                    mRecyclerView.scrollToPosition(position+1);
                }
                // Example with 6 items: a swipe from position 4 lands on the last item, position
                // 5, and shows the toast.
                if (position == countItem - 2) {
                    Toast.makeText(SampleActivity.this, "No More Design", Toast.LENGTH_SHORT).show();
                }


                // More is loaded at positions 3, 6, 9 and so on; position 0 is excluded because 0
                // % 3 is also 0.
                if (position != 0) {
                    if (position % 3 == 0) {
                        onLoadMore();
                    }
                }

                // adLocation counts swipes only after the first launch; before that it stays at 3.
                if(adOpened) {
                    adLocation++;
                }

                // This parses as (position == adLocation && !adOpened) || adLocation == 4. Trace:
                // the first launch needs a swipe from position 3 while adOpened is false, and
                // adLocation then resets to 0. Later swipes raise it to 1, 2, 3 and 4, and the
                // fourth one launches again and resets it.
                if (position == adLocation && !adOpened || (adLocation == 4)) {
                    adLocation = 0;
                    adOpened = true;
                    final Intent intent = new Intent(
                            getApplicationContext(),LoadingActivity.class
                    );
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            startActivity(intent);
                        }
                    };
                    t.start();
                }
            }

            @Override
            public float getSwipeThreshold(final RecyclerView.ViewHolder viewHolder) {
                // A swipe counts once the item moves 5% of its width, so a short flick pages.
                return 0.05f;
            }

            @Override
            public int getSwipeDirs(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
                // The position is read per holder, so the block follows the current item count as
                // pages are appended.
                final int position = viewHolder.getAdapterPosition();

                // The right-swipe helper below still handles this item, so the user can go back
                // from the last position.
                if (position == mRecyclerView.getLayoutManager().getItemCount() - 1) {
                    return 0; // no swiping past the last item
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };
        // Two helpers are attached to the same RecyclerView, one per direction, so each callback
        // sees only its own swipe direction.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Mirrors the left helper but jumps one position back, with no paging and no launch
        // counting.
        ItemTouchHelper.SimpleCallback simpleCallback2 = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Move back to the previous item
                int position = viewHolder.getAdapterPosition();
                // Swipes from position 0 never reach here, because getSwipeDirs returns 0 there;
                // position-1 is therefore at least 0.
                if (direction == ItemTouchHelper.RIGHT) {
                    mRecyclerView.scrollToPosition(position-1);
                }
            }

            @Override
            public float getSwipeThreshold(final RecyclerView.ViewHolder viewHolder) {
                return 0.05f;
            }

            @Override
            public int getSwipeDirs(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
                final int position = viewHolder.getAdapterPosition();

                if (position == 0) {
                    return 0; // no swiping back from the first item
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };
        ItemTouchHelper itemTouchHelper2 = new ItemTouchHelper(simpleCallback2);
        itemTouchHelper2.attachToRecyclerView(mRecyclerView);


        // make sure the rate-us row exists
        new Handler().postDelayed(new Runnable() {
            // Creates the Rate_Us row only if the table is empty, so onKeyDown has a row to read.
            public void run() {
                setDefaultRateUs();
            }
        }, 250L);

        // The first-page load is posted 50 ms later on the main thread, after the filter fields
        // above are final.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (BaseActivity.isNetworkAvailable(SampleActivity.this)) {
                    // BaseActivity derives the language filter from the category.
                    String lang = BaseActivity.getLanguageForCategory(selected_category);
                    ParseQuery query = ParseQuery.getQuery("Photo");   // Initializes a new ParseQuery to search for ParseObjects of type "Photo".
                    // Newest first, at most six posts; include("user") fetches each post's author,
                    // so the user fields below are read without another request.
                    query.orderByDescending("createdAt");
                    query.setLimit(6);
                    query.include("user");
                    query.whereEqualTo("lang", lang);
                    query.whereEqualTo("category", selected_category);

                    // "all" or a null sub-category matches every sub-category except "601"; any
                    // other value is matched exactly.
                    if (selected_sub_category == null || selected_sub_category.equals("all")) {
                        query.whereNotEqualTo("subCategory", "601");
                    } else {
                        query.whereEqualTo("subCategory", selected_sub_category);
                    }

                    query.whereEqualTo("postType", selected_post_type);
                    query.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> photoDataList, ParseException e) {
                            if (photoDataList != null) {
                                if (photoDataList.size() > 0) {
                                    // The cache is cleared only when the query returned rows, so a
                                    // failed or empty request keeps the old cache, which setUpData
                                    // then shows.
                                    Cursor cachedRows = dbHelper.get_data_by_category();
                                    if (cachedRows.getCount() > 0) {
                                        dbHelper.getDeletePhotoData();
                                    }
                                    cachedRows.close();
                                    for (int i = 0; i < photoDataList.size(); i++) {
                                        Date photoCreateAt = photoDataList.get(i).getCreatedAt();
                                        // dateString stores the Date.toString text, and dateLong
                                        // stores the same instant in epoch milliseconds for
                                        // ordering and item ids.
                                        String photoDateString = photoCreateAt.toString();
                                        // Same cursor rule as in onLoadMore: after this loop
                                        // lastDataTime is the oldest of the first page, in epoch
                                        // milliseconds. It stays null if the query returned
                                        // nothing, and onLoadMore then shows the "No Data" toast
                                        // instead of querying.
                                        lastDataTime = String.valueOf(photoCreateAt.getTime());
                                        long photoDateLong = photoCreateAt.getTime();
                                        ParseFile photoImageParse = photoDataList.get(i).getParseFile("preview");
                                        // A missing file is stored as an empty URL instead of
                                        // null.
                                        String photoImageUrl = (photoImageParse != null) ? photoImageParse.getUrl() : "";
                                        ParseFile photoContentParse = photoDataList.get(i).getParseFile("file");
                                        String photoContentUrl = (photoContentParse != null) ? photoContentParse.getUrl() : "";
                                        String photoObjectId = photoDataList.get(i).getObjectId();
                                        String photoPostType = photoDataList.get(i).getString("postType");
                                        String photoCaption = photoDataList.get(i).getString("caption");
                                        String photoDescription = photoDataList.get(i).getString("content");
                                        String photoContentBgColor = photoDataList.get(i).getString("contentBgColor");

                                        int photoLike = photoDataList.get(i).getInt("like");
                                        int photoWhatsapp = photoDataList.get(i).getInt("whatsapp");
                                        int photoShare = photoDataList.get(i).getInt("share");


                                        // Author fields come from the included user pointer and
                                        // are copied into each cached row.
                                        ParseUser user = photoDataList.get(i).getParseUser("user");
                                        String photoUserObjectId = user.getObjectId();
                                        String photoUserName = user.getString("name");
                                        String photoUserStatus = user.getString("userStatus");
                                        ParseFile photoUserProfilePic = user.getParseFile("profilePicture");
                                        String photoUserProfileImageUrl = (photoUserProfilePic != null) ? photoUserProfilePic.getUrl() : "";


                                        ContentValues photoContentValues = new ContentValues();
                                        photoContentValues.put("objectId", photoObjectId);
                                        photoContentValues.put("postType", photoPostType);
                                        photoContentValues.put("caption", photoCaption);
                                        photoContentValues.put("content", photoDescription);
                                        photoContentValues.put("contentBgColor", photoContentBgColor);
                                        photoContentValues.put("imgUrl", photoImageUrl);
                                        photoContentValues.put("fileUrl", photoContentUrl);
                                        photoContentValues.put("dateString", photoDateString);
                                        photoContentValues.put("dateLong", photoDateLong);

                                        photoContentValues.put("userObjectId", photoUserObjectId);
                                        photoContentValues.put("name", photoUserName);
                                        photoContentValues.put("status", photoUserStatus);
                                        photoContentValues.put("userImgUrl", photoUserProfileImageUrl);

                                        photoContentValues.put("like", photoLike);
                                        photoContentValues.put("whatsapp", photoWhatsapp);
                                        photoContentValues.put("share", photoShare);

                                        // Each post becomes one row in the local Photo table.
                                        dbHelper.InsertData("Photo", photoContentValues, null);

                                    }

                                }
                            }
                            // Runs for every callback outcome, including an error or an empty
                            // result, so the list is rebuilt from the cache either way.
                            setUpData();
                        }
                    });
                } else {
                    // Offline, the list is built from whatever the cache already holds.
                    Toast.makeText(SampleActivity.this, "No Internet Available", Toast.LENGTH_SHORT).show();
                    setUpData();
                }
            }
        }, 50L);

        // Requested once per creation; the answer arrives in onRequestPermissionsResult.
        checkAndRequestPermissions();

        // Only the popups' restart intents set showAd, so a normal launch does not start
        // LoadingCategory.
        if (showAd) {
            adsHandler = new Handler();
            adsRunnable = new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent(
                            SampleActivity.this, LoadingCategory.class
                    );
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            startActivity(intent);
                        }
                    };
                    t.start();
                }
            };
            // LoadingCategory starts one second after creation.
            adsHandler.postDelayed(adsRunnable, 1000L);
        }
    }

    /**
     * Shared click listener that dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fab:
                    // A signed-out user is sent to ProfileActivity instead of the post editor.
                    if (currentUserId == null) {
                        Intent intent = new Intent(SampleActivity.this, ProfileActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SampleActivity.this, NewPostImageActivity.class);
                        startActivityForResult(intent, 0);
                        mFab.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Reads the signed-in user each time the activity returns to the foreground, so a sign-in done
     * in ProfileActivity is seen on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ParseUser currentUser = ParseUser.getCurrentUser();
        currentUserId = currentUser != null ? currentUser.getObjectId() : null;
    }


    /**
     * Releases both ad objects before the activity goes away; the interstitial field is static, so
     * clearing it affects every instance.
     */
    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Static, so it can be called without an instance. It does nothing when no interstitial exists
     * or when the ad has not finished loading.
     */
    static void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * Collects every permission not yet granted and requests them all in one dialog; it returns
     * true only when nothing was missing.
     */
    private boolean checkAndRequestPermissions() {
        int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionReadExternalStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionGetAccount = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        int permissionContact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int permissionNetworkState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int permissionInternet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionGetAccount != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
        }
        if (permissionContact != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionNetworkState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (permissionInternet != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }

        // With an empty list no request is made, so onRequestPermissionsResult is not called.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    /**
     * Appends the next older page after the current ones. It needs lastDataTime from an earlier
     * page and a network connection; otherwise it only shows a toast.
     */
    private void onLoadMore() {
        if (lastDataTime == null) {
            Toast.makeText(SampleActivity.this, "No Data. Please try other category", Toast.LENGTH_LONG).show();
        } else {
            if (!BaseActivity.isNetworkAvailable(SampleActivity.this)) {
                Toast.makeText(SampleActivity.this, "No Internet Available", Toast.LENGTH_LONG).show();
            } else {
                // lastDataTime holds the oldest shown post's createdAt in epoch milliseconds, so
                // the cursor is exact in every time zone.
                Date LastData = new Date(Long.parseLong(lastDataTime));

                String lang = BaseActivity.getLanguageForCategory(selected_category);
                ParseQuery query = ParseQuery.getQuery("Photo");   // Initializes a new ParseQuery to search for ParseObjects of type "Photo".
                query.orderByDescending("createdAt");
                // Three posts per page, matching the swipe handler, which calls this at every
                // third position.
                query.setLimit(3);
                query.include("user");
                query.whereEqualTo("lang", lang);
                query.whereEqualTo("category", selected_category);

                if (selected_sub_category == null || selected_sub_category.equals("all")) {
                    query.whereNotEqualTo("subCategory", "601");
                } else {
                    query.whereEqualTo("subCategory", selected_sub_category);
                }

                query.whereEqualTo("postType", selected_post_type);
                // Strictly older than the cursor, so the oldest post already shown is not fetched
                // again.
                query.whereLessThan("createdAt", LastData);
                query.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> photoDataList, ParseException e) {
                        if (photoDataList != null) {
                            if (photoDataList.size() > 0) {

                                for (int i = 0; i < photoDataList.size(); i++) {
                                    Date photoCreateAt = photoDataList.get(i).getCreatedAt();
                                    String photoDateString = photoCreateAt.toString();
                                    // Results arrive newest first, so after the loop the cursor
                                    // holds the oldest post of this page.
                                    lastDataTime = String.valueOf(photoCreateAt.getTime());
                                    long photoDateLong = photoCreateAt.getTime();
                                    ParseFile photoImageParse = photoDataList.get(i).getParseFile("preview");
                                    String photoImageUrl = (photoImageParse != null) ? photoImageParse.getUrl() : "";
                                    ParseFile photoContentParse = photoDataList.get(i).getParseFile("file");
                                    String photoContentUrl = (photoContentParse != null) ? photoContentParse.getUrl() : "";
                                    String photoObjectId = photoDataList.get(i).getObjectId();
                                    String photoPostType = photoDataList.get(i).getString("postType");
                                    String photoCaption = photoDataList.get(i).getString("caption");
                                    String photoDescription = photoDataList.get(i).getString("content");
                                    String photoContentBgColor = photoDataList.get(i).getString("contentBgColor");

                                    int photoLike = photoDataList.get(i).getInt("like");
                                    int photoWhatsapp = photoDataList.get(i).getInt("whatsapp");
                                    int photoShare = photoDataList.get(i).getInt("share");

                                    ParseUser user = photoDataList.get(i).getParseUser("user");
                                    String photoUserObjectId = user.getObjectId();
                                    String photoUserName = user.getString("name");
                                    String photoUserStatus = user.getString("userStatus");
                                    ParseFile photoUserProfilePic = user.getParseFile("profilePicture");
                                    String photoUserProfileImageUrl = (photoUserProfilePic != null) ? photoUserProfilePic.getUrl() : "";

                                    ContentValues photoContentValues = new ContentValues();
                                    photoContentValues.put("objectId", photoObjectId);
                                    photoContentValues.put("postType", photoPostType);
                                    photoContentValues.put("caption", photoCaption);
                                    photoContentValues.put("content", photoDescription);
                                    photoContentValues.put("contentBgColor", photoContentBgColor);
                                    photoContentValues.put("imgUrl", photoImageUrl);
                                    photoContentValues.put("fileUrl", photoContentUrl);
                                    photoContentValues.put("dateString", photoDateString);
                                    photoContentValues.put("dateLong", photoDateLong);

                                    photoContentValues.put("userObjectId", photoUserObjectId);
                                    photoContentValues.put("name", photoUserName);
                                    photoContentValues.put("status", photoUserStatus);
                                    photoContentValues.put("userImgUrl", photoUserProfileImageUrl);

                                    photoContentValues.put("like", photoLike);
                                    photoContentValues.put("whatsapp", photoWhatsapp);
                                    photoContentValues.put("share", photoShare);

                                    dbHelper.InsertData("Photo", photoContentValues, null);

                                }
                                dbHelper.close();
                                // Rebuilds the whole list from the cache, which now holds the
                                // earlier pages plus this one. An empty result skips this and
                                // leaves both the list and the cursor unchanged.
                                setUpData();
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Rebuilds the list from every row that get_data_by_category returns, in cursor order, and
     * replaces whatever the adapter held.
     */
    public void setUpData() {
        List<SimpleImageItem> imageList = new ArrayList<>();

        imageList.clear();

        // The cursor is closed only after all rows have been read into items.
        Cursor imageCursor = dbHelper.get_data_by_category();
        while (imageCursor.moveToNext()) {
            String objectId = imageCursor.getString(imageCursor.getColumnIndex("objectId"));
            String postType = imageCursor.getString(imageCursor.getColumnIndex("postType"));
            String caption = imageCursor.getString(imageCursor.getColumnIndex("caption"));
            String content = imageCursor.getString(imageCursor.getColumnIndex("content"));
            String contentBgColor = imageCursor.getString(imageCursor.getColumnIndex("contentBgColor"));
            String imageUrl = imageCursor.getString(imageCursor.getColumnIndex("imgUrl"));
            String fileUrl = imageCursor.getString(imageCursor.getColumnIndex("fileUrl"));
            String dateString = imageCursor.getString(imageCursor.getColumnIndex("dateString"));
            long dateLong = imageCursor.getLong(imageCursor.getColumnIndex("dateLong"));
            String userObjectId = imageCursor.getString(imageCursor.getColumnIndex("userObjectId"));
            String name = imageCursor.getString(imageCursor.getColumnIndex("name"));
            String status = imageCursor.getString(imageCursor.getColumnIndex("status"));
            String userImgUrl = imageCursor.getString(imageCursor.getColumnIndex("userImgUrl"));
            int like = imageCursor.getInt(imageCursor.getColumnIndex("like"));
            int Whatsapp = imageCursor.getInt(imageCursor.getColumnIndex("whatsapp"));
            int Share = imageCursor.getInt(imageCursor.getColumnIndex("share"));

            // withIdentifier uses the post's creation time in milliseconds as the item's id.
            SimpleImageItem sii = new SimpleImageItem()
                    .withObjectId(objectId)
                    .withIdentifier(dateLong)
                    .withPostType(postType)
                    .withCaption(caption)
                    .withDescription(content)
                    .withContentBgColor(contentBgColor)
                    .withImage(imageUrl)
                    .withFileUrl(fileUrl)
                    .withUserObjectId(userObjectId)
                    .withUserName(name)
                    .withUserStatus(status)
                    .withUserIconUrl(userImgUrl)
                    .withLike(like)
                    .withWhatsapp(Whatsapp)
                    .withShare(Share);
            imageList.add(sii);
        }
        imageCursor.close();
        // Clearing and then adding swaps in the whole list in one pass.
        mItemAdapter.clear();
        mItemAdapter.add(imageList);
        mItemAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Menu actions. The profile-related items need a signed-in user; otherwise they open
     * ProfileActivity and return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int currentPosition = 0;
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            currentPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }else if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {
            currentPosition = ((GridLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }

        switch (item.getItemId()) {

            // post_type_popup opens the sub-category dialog.
            case R.id.post_type_popup:
                openSubCategoryPopup();
                return true;
            case R.id.use_post:
                if (currentUserId == null) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    startActivity(intent);
                    return false;
                } else {
                    Intent intent = new Intent(this, UserOwnAcivity.class);
                    startActivityForResult(intent, 0);
                }
                return true;
            case R.id.user_edit:
                if (currentUserId == null) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    startActivity(intent);
                    return false;
                } else {
                    Intent intent = new Intent(this, EditProfileActivity.class);
                    startActivityForResult(intent, 0);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers the sub-category list; a choice restarts this activity with the new filter instead of
     * refreshing in place.
     */
    private void openSubCategoryPopup() {

        subCategoryDialog = new Dialog(this);
        // No title bar, so the dialog shows only the list from custom_dialog.
        subCategoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subCategoryDialog.setContentView(R.layout.custom_dialog);

        subCategoryListView = (ListView) subCategoryDialog.findViewById(R.id.List);

        subCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any choice here resets the category to "6".
                selected_category = "6";
                selected_sub_category = BaseActivity.DROP_DOWN_SUB_CATEGORY_VALUE[position];
                // Row 0 becomes "all", whatever the drop-down array holds at index 0.
                if (position == 0) {
                    selected_sub_category = "all";
                }

                // The restart passes the filter as extras, which onCreate stores in
                // Table_ChangeCategory. It also sets showAd, so the new instance starts
                // LoadingCategory.
                final Intent intent = new Intent(SampleActivity.this, SampleActivity.class);
                intent.putExtra("category", selected_category);
                intent.putExtra("sub_category", selected_sub_category);
                intent.putExtra("post_type", selected_post_type);
                intent.putExtra("showAd", true);
                startActivity(intent);
                // finish removes this instance, so only the restarted feed remains.
                finish();
            }
        });

        // Maps the stored code back to a row. "602" to "610" become rows 1 to 9 and "601" becomes
        // row 10; any other non-null value such as "all" becomes row 0. Null leaves -1, so no row
        // is checked.
        int category_value = -1;
        if (selected_sub_category != null) {
            if (selected_sub_category.equals("602")) {
                category_value = 1;
            } else if (selected_sub_category.equals("603")) {
                category_value = 2;
            } else if (selected_sub_category.equals("604")) {
                category_value = 3;
            } else if (selected_sub_category.equals("605")) {
                category_value = 4;
            } else if (selected_sub_category.equals("606")) {
                category_value = 5;
            } else if (selected_sub_category.equals("607")) {
                category_value = 6;
            } else if (selected_sub_category.equals("608")) {
                category_value = 7;
            } else if (selected_sub_category.equals("609")) {
                category_value = 8;
            } else if (selected_sub_category.equals("610")) {
                category_value = 9;
            } else if (selected_sub_category.equals("601")) {
                category_value = 10;
            } else {
                category_value = 0;
            }
        }

        ArrayAdapter<String> checkchoices = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_checked, subCategoryNames);
        // Single-choice mode shows the checked row with a tick.
        subCategoryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        subCategoryListView.setAdapter(checkchoices);

        if (category_value > -1) {
            subCategoryListView.setItemChecked(category_value, true);
        }
        subCategoryDialog.show();
    }

    /**
     * Offers the post-type list; like openSubCategoryPopup, it restarts the activity with the
     * choice passed as extras.
     */
    private void openPostTypePopup() {

        subCategoryDialog = new Dialog(this);
        subCategoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subCategoryDialog.setContentView(R.layout.custom_dialog);

        subCategoryListView = (ListView) subCategoryDialog.findViewById(R.id.List);

        subCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected_category = "9";
                selected_sub_category = null;
                // Row 1 selects sub-category "901" and clears the post type. Any other row selects
                // "902" and takes the post type from BaseActivity.DROP_DOWN_POST_TYPE_VALUE at
                // that row.
                if (position == 1) {
                    selected_sub_category = "901";
                    selected_post_type = null;
                } else {
                    selected_sub_category = "902";
                    selected_post_type = BaseActivity.DROP_DOWN_POST_TYPE_VALUE[position];
                }

                final Intent intent = new Intent(SampleActivity.this, SampleActivity.class);
                intent.putExtra("category", selected_category);
                intent.putExtra("sub_category", selected_sub_category);
                intent.putExtra("post_type", selected_post_type);
                intent.putExtra("showAd", true);
                startActivity(intent);
                finish();
            }
        });

        int category_value = -1;

        // Row 0 is checked for "image", and row 1 for any other value, including null.
        if (selected_post_type != null && selected_post_type.equals("image")) {
            category_value = 0;
        } else {
            category_value = 1;
        }
        ArrayAdapter<String> checkchoices = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_checked, postTypeNames);
        subCategoryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        subCategoryListView.setAdapter(checkchoices);

        if (category_value > -1) {
            subCategoryListView.setItemChecked(category_value, true);
        }
        subCategoryDialog.show();
    }

    /**
     * Back closes the floating menu when it is open; otherwise the default behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if(mfab_plus.isOpened()){
            mfab_plus.close(true);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the answer to the batch request from checkAndRequestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // Because each entry starts at 0, the value of PackageManager.PERMISSION_GRANTED,
                // a permission absent from the returned arrays counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all permissions as PERMISSION_GRANTED
                perms.put(Manifest.permission.GET_ACCOUNTS, 0);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, 0);
                perms.put(Manifest.permission.READ_CONTACTS, 0);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE, 0);
                perms.put(Manifest.permission.INTERNET, 0);

                // An empty result array, as delivered when the request is interrupted, skips all
                // the checks.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        // Each returned permission overwrites its default; permissions and
                        // grantResults share indexes.
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check whether the required permissions are granted
                    if (perms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "Get Mail id & Write External storage permission granted");

                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        // If a rationale can still be shown, explain the usage and ask again;
                        // otherwise the user has to enable the permissions in settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE) ||
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)) {
                            // OK runs checkAndRequestPermissions again. Cancel uses the same
                            // listener but falls outside the switch, so it only closes the dialog.
                            showDialogOK("फ्री रिचार्ज पाने के लिए \"Access Your Contacts\"  परमिशन \"ALLOW\" क्लिक करे,  हम आपका  GMAIL ID लॉगिन करने के लिए लेते है . अगर आप \"DENY\" क्लिक करते है तो आपको  फ्री रिचार्ज नहीं दे पाएंगे \n\n To get Free Rechare Please ALLOW \"Access Your Contacts\" Permission . we only take your gmail ID for login to app to give you Free recharge.If you click \"DENY\" you will not get Free Recharge.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                            }
                                        }
                                    });

                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
        }

    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Intercepts back only when the floating menu is closed, and in that case it returns true from
     * both branches.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the FAB menu open, back goes on to onBackPressed, which closes the menu.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mfab_plus.isOpened()) {
            // Reads the Rate_Us row created by setDefaultRateUs. rated becomes "yes" once the user
            // picks Yes or Never in the rate dialog.
            Cursor cursor = dbHelper.getDefaultRateUsInfo();
            cursor.moveToFirst();
            String rated = cursor.getString(cursor.getColumnIndex("rated"));
            cursor.close();
            // Example: the first press shows the toast and sets the flag, and a second press
            // within 2000 ms exits.
            if (rated.equals("yes")) {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    // finishAffinity also finishes the activities below this one in the task.
                    finishAffinity();
                    return true;
                }

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                // Resets the flag after two seconds, so an isolated later press starts over.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else {
                // A user who has not rated sees the rate dialog on each back press instead of the
                // double-press exit.
                exitByBackKey();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Three-button rate prompt. Yes and Never both mark the row rated, so the double-press exit
     * applies from then on; No only finishes the activity.
     */
    private void exitByBackKey() {
        // AppCompat dialog whose custom title shows the rate_us_title string, centred and in blue.
        final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        alertDialog.setMessage("If you like the app please rate us 5 Star.");

        TextView myMsg = new TextView(this);
        myMsg.setText(getResources().getString(R.string.rate_us_title));
        myMsg.setPadding(10, 10, 10, 0);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        myMsg.setTextColor(Color.BLUE);
        myMsg.setTextSize(20);
        alertDialog.setCustomTitle(myMsg);

        // Yes records the rating and opens the app_share_url page.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                ContentValues categoryContentValues = new ContentValues();
                categoryContentValues.put("rated", "yes");
                dbHelper.UpdateData("Rate_Us", categoryContentValues, "id = 1", null);

                final Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.app_share_url))
                );
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                };
                t.start();
            }
        });
        // No leaves rated unchanged, so the prompt returns on the next back press.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.hide();
                finish();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Never", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ContentValues categoryContentValues = new ContentValues();
                categoryContentValues.put("rated", "yes");
                dbHelper.UpdateData("Rate_Us", categoryContentValues, "id = 1", null);
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Inserts the single Rate_Us row with rated "no" only when the table is empty, so an existing
     * answer is kept.
     */
    private void setDefaultRateUs() {
        Cursor cursor = dbHelper.getDefaultRateUsInfo();
        if (cursor.getCount() == 0) {
            ContentValues categoryContentValues = new ContentValues();
            categoryContentValues.put("id", "1");
            categoryContentValues.put("rated", "no");
            dbHelper.InsertData("Rate_Us", categoryContentValues, "id");
        }
        cursor.close();
    }


    /**
     * Drawer actions: rate_us opens the app_share_url page, and share_app sends app_share_text
     * through a chooser for signed-in users only. The drawer closes afterwards, except when
     * share_app returns false.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.rate_us) {
            Intent rateUs = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.app_share_url))
            );
            startActivity(rateUs);
        } else if (id == R.id.share_app) {
            // This local shadows the field and reads the sign-in state directly from BaseActivity.
            String currentUserId = BaseActivity.getCurrUserId();
            if (currentUserId == null) {
                Intent profilePageIntent = new Intent(SampleActivity.this, ProfileActivity.class);
                startActivity(profilePageIntent);
                return false;
            }
            String shareContent = getResources().getString(R.string.app_share_text);
            Intent shareIntent;
            try {
                shareIntent = new Intent();
                shareIntent.setType("text/plain");
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                // Wrapped in try, so an exception from building or starting the chooser is printed
                // and the item is reported as not handled.
                startActivity(Intent.createChooser(shareIntent, "Select the App to Share"));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Click on a more-apps row: the position indexes the static list filled in onDrawerOpened, and
     * the store page for that entry's package opens in a viewer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Travels_MoreApp.Data data = Travels_MoreApp.IMG_DESCRIPTIONS.get(position);
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + data.pakage));
        startActivity(browserIntent);
        // Closes the drawer so the feed is visible on return.
        drawer.closeDrawer(GravityCompat.START);
    }

}
