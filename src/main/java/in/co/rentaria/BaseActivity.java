/*
 * Static helpers shared by the app's screens, plus a progress-dialog pair that subclasses can
 * call. The like, WhatsApp, share and comment counters all follow one pattern. An update_* method
 * counts Parse rows whose postId matches and writes the total into a TextView through the matching
 * set*Text method. Each increase_* method first looks for a row by the current user, saves one
 * only when none exists, and then calls its update_* method to refresh the text. Every Parse call
 * runs in the background and changes views from its callback, and a failure leaves the view as it
 * was. The other helpers build file paths under external storage, load the user profile, set
 * background colours and build share images.
 */
package in.co.rentaria;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * getFilename, getProfilePicFilename and writeTextOnImage resolve these folder names under the
     * external storage root, and mkdirs creates every missing level, including the shared .Blouse
     * parent.
     */
    public static final String IMAGE_FOLDER = ".Blouse Design";
    public static final String SHARE_IMAGE_FOLDER = ".Blouse/Sent";
    public static final String PROFILE_PIC_FOLDER = ".Blouse/Profile Photos";
    public static final String TYPE_ALL = "all";
    public static final String CATEGORY = "category";
    public static final String SUB_CATEGORY = "sub_category";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_VIDEO = "video";
    public static final String POST_TYPE = "post_type";
    public static final String USER_DEFAULT_STATUS = "I m using this app";
    /**
     * Entry i here lines up with entry i of POST_CREATE_SUB_CATEGORY_NAME, which is this entry
     * followed by 01; for example, 10 pairs with 1001 and 14 with 1401.
     */
    public static final String[] POST_CREATE_CATEGORY_NAME = new String[]{"1", "2", "3", "4", "5", "6",
            "7", "8", "9", "10", "11", "12", "13", "14"};
    public static final String[] POST_CREATE_SUB_CATEGORY_NAME = new String[]{"101", "201", "301", "401",
            "501", "601", "701", "801", "901", "1001", "1101", "1201", "1301", "1401"};
    public static final String[] DROP_DOWN_POST_TYPE_VALUE = new String[]{"image"};
    /**
     * Starts with the TYPE_ALL value, then lists codes 602 to 610, with 601 placed last.
     */
    public static final String[] DROP_DOWN_SUB_CATEGORY_VALUE = new String[]{"all", "602", "603", "604",
            "605", "606", "607", "608", "609", "610", "601"};
    static Context context;
    private static final String TAG_DIALOG_FRAGMENT = "tagDialogFragment";
    /**
     * getCurrUserId overwrites this on every call, and nothing else in this class reads it.
     */
    private static String currUserId;

    /**
     * Exact string match: 1 and 12 through 18 give hindi, and anything else, including 2 to 11,
     * gives generic. For example, 13 maps to hindi and 3 to generic.
     */
    public static String getLanguageForCategory(String category_name) {
        if (category_name.equals("1") || category_name.equals("12") || category_name.equals("13")
                || category_name.equals("14") || category_name.equals("15") || category_name.equals("16")
                || category_name.equals("17") || category_name.equals("18")) {
            return "hindi";
        } else return "generic";
    }

    public static int getDefaultLikeShare() {
        // Always returns 0.
        return 0;
    }

    /**
     * Puts the count and its label on two lines; for example, 7 is shown as 7, a newline, then
     * Likes.
     */
    public static void setLikeText(TextView view, int likeCount) {
        view.setText(likeCount + "\nLikes");
    }

    /**
     * Counts the Like rows for the post on a background thread and shows count plus mLike; for
     * example, 12 rows with mLike 3 shows 15. On a query error the text is left unchanged.
     */
    public static void update_like_number(String mObjectId, final TextView tv, final int mLike) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Like");
        query.whereEqualTo("postId", mObjectId);
        query.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                if (e == null) {
                    setLikeText(tv, count + mLike);
                }
            }
        });
    }

    /**
     * Uses the same Share label as setShareText, so WhatsApp counts and general share counts look
     * alike on screen.
     */
    public static void setWhatsappText(TextView view, int whatsappCount) {
        view.setText(whatsappCount + "\nShare");
    }

    /**
     * Works like update_like_number but against the WhatsApp class: the value shown is the server
     * count plus the mWhatsapp offset.
     */
    public static void update_whatsapp_number(String mObjectId, final TextView tv, final int mWhatsapp) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("WhatsApp");
        query.whereEqualTo("postId", mObjectId);
        query.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                if (e == null) {
                    setWhatsappText(tv, count + mWhatsapp);
                }
            }
        });
    }

    /**
     * Records at most one WhatsApp row per user and post: the lookup filters on both ids, and only
     * an empty result leads to a save. When a row already exists, nothing is saved and the count
     * is not refreshed. A user must be logged in, because getCurrUserId is called before the query
     * and again inside the callback.
     */
    public static void increase_whatsapp_number(final String mObjectId, final TextView tv, final int mWhatsapp) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("WhatsApp");
        query.whereEqualTo("userId", getCurrUserId());
        query.whereEqualTo("postId", mObjectId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> whatsappCounts, ParseException error) {
                if (error == null) {
                    // An empty list means this user has no row for this post yet; a size of one or
                    // more skips the save.
                    if (whatsappCounts.size() == 0) {
                        // save data when user has not already share this.
                        ParseObject onShare = new ParseObject("WhatsApp");
                        onShare.put("userId", getCurrUserId());
                        onShare.put("postId", mObjectId);
                        // The refresh is chained inside the save callback, so the new row is
                        // already stored by the time it is counted.
                        onShare.saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                                if (e == null) {
                                    // If save success, update whatsapp number
                                    update_whatsapp_number(mObjectId, tv, mWhatsapp);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public static void setShareText(TextView view, int shareCount) {
        view.setText(shareCount + "\nShare");
    }

    /**
     * Works like update_like_number but against the Share class, adding the mShare offset to the
     * server count.
     */
    public static void update_share_number(String mObjectId, final TextView tv, final int mShare) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Share");
        query.whereEqualTo("postId", mObjectId);
        query.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                if (e == null) {
                    setShareText(tv, count + mShare);
                }
            }
        });
    }

    /**
     * Mirrors increase_whatsapp_number for the Share class: it saves one row per user and post
     * only when none exists, then update_share_number refreshes the text with the mShare offset.
     */
    public static void increase_share_number(final String mObjectId, final TextView tv, final int mShare) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Share");
        query.whereEqualTo("userId", getCurrUserId());
        query.whereEqualTo("postId", mObjectId);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> shareCounts, ParseException error) {
                if (error == null) {
                    if (shareCounts.size() == 0) {
                        // save data when user has not already share this.
                        ParseObject onShare = new ParseObject("Share");
                        onShare.put("userId", getCurrUserId());
                        onShare.put("postId", mObjectId);
                        onShare.saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                                if (e == null) {
                                    // If save success, update share number
                                    update_share_number(mObjectId, tv, mShare);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Shows the filled heart when at least one Like row matches both the given user and the given
     * post, and the empty heart when there are none. It takes the user id as a parameter instead
     * of reading the current user. On error the icon is not touched.
     */
    public static void update_like_icon(final String postId, String userId, final ImageView iv) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Like");
        query.whereEqualTo("userId", userId);
        query.whereEqualTo("postId", postId);
        query.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                if (e == null) {
                    if (count > 0) {
                        // already liked post. change the icon color.
                        iv.setImageDrawable(ContextCompat.getDrawable(CustomApplication.getInstance(), R.drawable.heart_full));
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(CustomApplication.getInstance(), R.drawable.heart_empty));
                    }
                }
            }
        });
    }

    /**
     * Reads the object id from ParseUser.getCurrentUser on every call, so it follows log-in
     * changes. The caller must make sure a user is logged in, because getCurrentUser returns null
     * otherwise.
     */
    public static String getCurrUserId() {
        currUserId = ParseUser.getCurrentUser().getObjectId();
        return currUserId;
    }

    /**
     * Shows at most one progress dialog per activity: the fragment tag is looked up first, and if
     * a dialog is already attached, nothing happens and the new message is not shown.
     */
    protected void showProgressDialog(String message) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getExistingDialogFragment();
        if (null == prev) {
            DialogFragment newFragment = ProgressDialogFragment.newInstance(message);
            newFragment.show(ft, TAG_DIALOG_FRAGMENT);
        }
    }

    private Fragment getExistingDialogFragment() {
        return getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT);
    }

    /**
     * Removes the tagged dialog fragment with a committed transaction; when no dialog is present
     * it does nothing, so it can be called even if nothing is showing.
     */
    protected void dismissProgressDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getExistingDialogFragment();
        if (null != prev) {
            ft.remove(prev).commit();
        }
    }

    /**
     * Returns true only when there is an active network and it reports itself connected; if there
     * is no active network, the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that becomes false; the flag 0 asks for no extra metadata.
     */
    public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Collects the names of accounts of type com.google in the order AccountManager returns them;
     * if there are no such accounts, the list is empty.
     */
    public static List<String> all_accounts(Context ctx) {
        List<String> email_addresses = new ArrayList<>();
        Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
        for (Account account : accounts) {
            email_addresses.add(account.name);
        }
        return email_addresses;
    }

    /**
     * Creates the image folder on first use, then names the file after name plus the URL's
     * extension taken from its last dot. For example, name abc and a URL ending in /pic.jpg give
     * abc.jpg. A URL with no dot makes lastIndexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    public static File getFilename(String name, String mImageUrl) {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), IMAGE_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = name + mImageUrl.substring(mImageUrl.lastIndexOf("."));
        return new File(file, fileName);
    }

    /**
     * Uses the same naming rule as getFilename, but in the profile photos folder and keyed by user
     * id, so a later download for the same user and extension overwrites the earlier file.
     */
    public static File getProfilePicFilename(String userId, String icon_url) {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), PROFILE_PIC_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = userId + icon_url.substring(icon_url.lastIndexOf("."));
        return new File(file, fileName);
    }

    /**
     * Rebuilds the shared static category list from scratch, and clearing it first stops repeated
     * calls from adding duplicates. CategoryAdapter shows the entries in this order, and each name
     * is also the asset image it loads, for example sarees.jpg.
     */
    public static void setUpCategoriesNewPost() {
        Travels_Category.IMG_DESCRIPTIONS.clear();
        Travels_Category.IMG_DESCRIPTIONS.add(new Travels_Category.Data("joke", "", ""));
        Travels_Category.IMG_DESCRIPTIONS.add(new Travels_Category.Data("mehandi", "", ""));
        Travels_Category.IMG_DESCRIPTIONS.add(new Travels_Category.Data("sarees", "", ""));
        Travels_Category.IMG_DESCRIPTIONS.add(new Travels_Category.Data("lehanga", "", ""));
        Travels_Category.IMG_DESCRIPTIONS.add(new Travels_Category.Data("jewellery", "", ""));
        Travels_Category.IMG_DESCRIPTIONS.add(new Travels_Category.Data("blouse", "", ""));
    }

    /**
     * Requires 'Context', container to set image bitmap and name,
     * container to set user status
     */
    public static void setUserProfile(final Context context, final ImageView userIcon, final TextView userName, final TextView
            userStatus) {
        // Resolved once before the query, so the callback saves the photo under the same id it
        // used for the lookup.
        final String currentUserId = getCurrUserId();

        // When offline, all three views are hidden; the same happens below when the query fails.
        if (isNetworkAvailable(context)) {
            // set user icon
            ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
            // Matching on objectId targets the current user's row, and the callback reads only the
            // first element of the result.
            query.whereEqualTo("objectId", currentUserId);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> userDetails, ParseException e) {
                    if (e == null) {
                        // fetch user icon
                        if (userDetails.get(0).getParseFile("profilePicture") != null) {
                            // Glide loads the file URL as a bitmap with disk caching turned off,
                            // so every call downloads it again. The bitmap is shown and then
                            // written to the profile folder.
                            final String finalIconUrl = userDetails.get(0).getParseFile("profilePicture").getUrl();
                            // set to imageview
                            Glide.with(CustomApplication.getInstance())
                                    .load(finalIconUrl)
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(new SimpleTarget<Bitmap>(){
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            // The bitmap is shown before the file write, so the
                                            // icon stays displayed even if the write fails.
                                            userIcon.setImageBitmap(bitmap);
                                            // save to sdcard
                                            String imagePath = getProfilePicFilename(currentUserId, finalIconUrl).getAbsolutePath();

                                            try {
                                                // The image is encoded as JPEG at quality 90; an
                                                // IOException is only printed.
                                                FileOutputStream out = new FileOutputStream(imagePath);
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                                out.close();
                                            } catch (IOException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                        } else {
                            // set default user icon
                            setUserIcon(context, userIcon);
                        }

                        // fetch user name
                        String name = userDetails.get(0).getString("name");
                        // set to textview
                        setUserName(userName, name);


                        // user status
                        String status = userDetails.get(0).getString("userStatus");

                        // set to textview
                        setUserStatus(userStatus, status);
                    } else {
                        userIcon.setVisibility(View.GONE);
                        userName.setVisibility(View.GONE);
                        userStatus.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            userIcon.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
            userStatus.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty status falls back to USER_DEFAULT_STATUS.
     */
    public static void setUserStatus(TextView view, String status) {
        // set to textview
        if (status == null || status.equals("")) {
            view.setText(USER_DEFAULT_STATUS);
        } else {
            view.setText(status);
        }
    }

    /**
     * A null or empty name also shows USER_DEFAULT_STATUS, the same text setUserStatus uses for a
     * missing status.
     */
    public static void setUserName(TextView view, String name) {
        if (name == null || name.equals("")) view.setText(USER_DEFAULT_STATUS);
        else view.setText(name);
    }

    /**
     * Decodes the bundled profile_icon.png asset into the view and closes the stream afterwards.
     * If opening fails, the IOException is printed, the stream stays null and the close is
     * skipped.
     */
    public static void setUserIcon(Context context, ImageView view) {
        InputStream noResultL = null;
        try {
            noResultL = context.getAssets().open("profile_icon.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmapNoResult = BitmapFactory.decodeStream(noResultL);
        view.setImageBitmap(bitmapNoResult);
        if (noResultL != null) {
            try {
                noResultL.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the background colour of the scroll view from the given colour index.
     */
    public static void setScrollViewBg(Context context, ScrollView scrollView, String color_index) {
        // Defaults to colour 1, and only the exact strings 1 to 15 pick another resource, so
        // values such as 01 or 16 keep colour 1.
        int drawableId = R.color.text_color_1;
        if (color_index.equals("1") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_1;
        } else if (color_index.equals("2") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_2;
        } else if (color_index.equals("3") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_3;
        } else if (color_index.equals("4") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_4;
        } else if (color_index.equals("5") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_5;
        } else if (color_index.equals("6") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_6;
        } else if (color_index.equals("7") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_7;
        } else if (color_index.equals("8") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_8;
        } else if (color_index.equals("9") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_9;
        } else if (color_index.equals("10") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_10;
        } else if (color_index.equals("11") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_11;
        } else if (color_index.equals("12") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_12;
        } else if (color_index.equals("13") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_13;
        } else if (color_index.equals("14") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_14;
        } else if (color_index.equals("15") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_15;
        }

        // set background colour
        LayerDrawable layerDrawable = (LayerDrawable) scrollView.getBackground().mutate();
        // The view's background must be a LayerDrawable whose first layer is a GradientDrawable,
        // or these casts throw ClassCastException. The mutate call above gives this view its own
        // drawable state, so the new colour does not spread to other views that share the same
        // background resource.
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
        gradientDrawable.setColor(context.getResources().getColor(drawableId));
    }

    /**
     * Sets the background colour of the text view from the given colour index.
     */
    public static void setTextViewBg(Context context, TextView textView, String color_index) {
        // Uses the same index-to-colour table and default as setScrollViewBg, applied to a
        // TextView background with the same layer requirements.
        int drawableId = R.color.text_color_1;
        if (color_index.equals("1") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_1;
        } else if (color_index.equals("2") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_2;
        } else if (color_index.equals("3") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_3;
        } else if (color_index.equals("4") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_4;
        } else if (color_index.equals("5") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_5;
        } else if (color_index.equals("6") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_6;
        } else if (color_index.equals("7") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_7;
        } else if (color_index.equals("8") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_8;
        } else if (color_index.equals("9") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_9;
        } else if (color_index.equals("10") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_10;
        } else if (color_index.equals("11") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_11;
        } else if (color_index.equals("12") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_12;
        } else if (color_index.equals("13") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_13;
        } else if (color_index.equals("14") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_14;
        } else if (color_index.equals("15") && color_index != null && !color_index.isEmpty()) {
            drawableId = R.color.text_color_15;
        }

        // set background colour
        LayerDrawable layerDrawable = (LayerDrawable) textView.getBackground().mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
        gradientDrawable.setColor(context.getResources().getColor(drawableId));
    }

    /**
     * Stacks the share_text.png asset under the photo in file, writes the result to temp.jpg in
     * the share folder and returns that file. The path is the same every time, so each call
     * overwrites the previous image.
     */
    public static File writeTextOnImage(Context context, File file) {
        InputStream noResultL = null;
        try {
            noResultL = context.getAssets().open("share_text.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Load the bitmaps
        Bitmap topBitmap = BitmapFactory.decodeStream(noResultL);
        try {
            noResultL.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the photo at full size with default options. The banner is then scaled by the
        // photo width divided by 612 in both directions. For example, a 1224-wide photo gives a
        // factor of 2, so a 612 by 100 banner becomes 1224 by 200.
        Bitmap bottomBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Scale the top bitmap
        topBitmap = Bitmap.createScaledBitmap(topBitmap, (int) (topBitmap.getWidth() * ((float)
                        bottomBitmap.getWidth() / 612)),
                (int) (topBitmap.getHeight() * ((float) bottomBitmap.getWidth() / 612)), true);

        // Create the bitmap that both bitmaps will be drawn into
        Bitmap combinedBitmap = Bitmap.createBitmap(topBitmap.getWidth(), bottomBitmap.getHeight() +
                topBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Create a new Canvas and draw the bitmaps over it
        Canvas canvas = new Canvas(combinedBitmap);
        // The photo is drawn at the top left and the banner directly below it, at y equal to the
        // photo height. The canvas is as wide as the scaled banner and as tall as photo plus
        // banner; for example, a 1000-high photo with that banner gives 1224 by 1200.
        canvas.drawBitmap(bottomBitmap, 0, 0, null);
        canvas.drawBitmap(topBitmap, 0, bottomBitmap.getHeight(), null);

        // The share folder is created when it is missing, together with its .Blouse parent.
        File file3 = new File(Environment.getExternalStorageDirectory().getPath(), SHARE_IMAGE_FOLDER);
        if (!file3.exists()) {
            file3.mkdirs();
        }
        File file2 = new File(file3, "temp.jpg");
        String imagePath2 = file2.getAbsolutePath();

        try {
            // Written as JPEG at quality 90; on an IOException the error is printed and file2 is
            // still returned.
            FileOutputStream out = new FileOutputStream(imagePath2);
            combinedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return file2;
    }

    /**
     * Unlike likes and shares, there is no offset parameter, so the text shows the raw count.
     */
    public static void setCommentText(TextView view, int commentCount) {
        view.setText(commentCount + "\nComments");
    }

    /**
     * Counts Comment rows by postId, the same key that Comment.setPostObjectId writes, and shows
     * that count; on an error the text is left unchanged.
     */
    public static void update_comment_number(String mObjectId, final TextView tv) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Comment");
        query.whereEqualTo("postId", mObjectId);
        query.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                if (e == null) {
                    setCommentText(tv, count);
                }
            }
        });
    }
}
