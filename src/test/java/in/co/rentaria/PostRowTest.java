/*
 * Drives the post row bound by the home list and by the own-posts list under Robolectric. It
 * checks counts, the like heart, comments, media download and playback, zoom, sharing, reporting
 * and the author link against Parse data and started intents. Its package-private static helpers
 * are reused by PostRowRulesTest: row waits for a bound row, started waits for and consumes the
 * next activity start, see waits for a label, and rows counts Parse objects. Tests set up server
 * state first, then launch the app, read the row, and build any started activity by hand from the
 * intent the row fired.
 */
package in.co.rentaria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** What a post row (SimpleImageItem) does as the home screen and the own-posts screen bind it. */
@RunWith(RobolectricTestRunner.class)
public class PostRowTest {
    /**
     * Prefix of every share text, followed by a blank line and the caption, as in BY + "\n\ncap".
     */
    static final String BY = "-By Blouse Design https://play.google.com/store/apps/details?id=in.co.rentaria";

    /** Row 0 of the list once it is shown; drops activity starts made while loading. */
    static View row(Activity a, int list) throws Exception {
        RecyclerView rv = (RecyclerView) a.findViewById(list);
        // Position 0 has no holder until the list is filled, so it polls.
        TestSupport.waitFor("row", () -> rv.findViewHolderForAdapterPosition(0) != null);
        // Drains every start queued while loading, so a later started call returns only starts
        // caused by the test's taps.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshFileProviderRoots();
    }

    /**
     * Waits for the next started activity and removes it from the queue. The one-element array
     * lets the lambda hand back the intent it polled, since a lambda cannot assign a local.
     */
    static Intent started(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        TestSupport.waitFor("a started activity", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Polls until the label matches exactly, newline included, as in "3\nLikes". The expected text
     * also serves as the wait's description.
     */
    static void see(View r, int id, String text) throws Exception {
        TextView view = (TextView) r.findViewById(id);
        TestSupport.waitFor(text, () -> text.equals(view.getText().toString()));
    }

    /**
     * Gives the resource id the like icon's current drawable was created from, for comparison with
     * heart_full or heart_empty.
     */
    static int heart(View r) {
        return shadowOf(((ImageView) r.findViewById(R.id.post_like_icon)).getDrawable()).getCreatedFromResId();
    }

    static void click(View r, int id) {
        r.findViewById(id).performClick();
    }

    /**
     * A blocking count of cls objects whose key equals value.
     */
    static int rows(String cls, String key, Object value) throws Exception {
        return ParseQuery.getQuery(cls).whereEqualTo(key, value).count();
    }

    static void waitRows(String cls, String key, Object value, int n) throws Exception {
        // Polls until exactly n objects match. More than n does not satisfy it.
        TestSupport.waitFor(n + " " + cls, () -> rows(cls, key, value) == n);
    }

    /**
     * Overload of row that saves a cls object linking the current user to the post. A user must be
     * signed in.
     */
    static void row(String cls, Photo p) throws Exception {
        ParseObject o = new ParseObject(cls);
        o.put("userId", ParseUser.getCurrentUser().getObjectId());
        o.put("postId", p.getObjectId());
        o.save();
    }

    /**
     * Fills the author id, the post id and the author pointer, the same three fields
     * commentsListAndAdd reads back from a comment the app saved.
     */
    static void comment(Photo p, String text) throws Exception {
        Comment c = new Comment();
        c.setUserObjectId(ParseUser.getCurrentUser().getObjectId());
        c.setPostObjectId(p.getObjectId());
        c.setUser(ParseUser.getCurrentUser());
        c.setContent(text);
        c.save();
    }

    /**
     * Where the app keeps the post's media locally, derived by BaseActivity from the post id and
     * the file URL.
     */
    static File file(Photo p) {
        return BaseActivity.getFilename(p.getObjectId(), p.getFile().getUrl());
    }

    static Uri uri(File f) {
        // Uses the app's provider authority, so the result can be compared with the Uris the row
        // puts in intents.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "in.co.rentaria.provider", f);
    }

    static void grantStorage() {
        // Granted for the whole application, which affects every later download and share in the
        // same test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The own-posts screen, opened from the home screen's menu. */
    static Activity ownPosts() throws Exception {
        Activity home = TestSupport.launchApp().get();
        // Drains launch-time starts so that started below returns the start made by the menu
        // click.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        shadowOf(home).clickMenuItem(R.id.use_post);
        // Builds the own-posts screen from the intent the menu item fired.
        return Robolectric.buildActivity(UserOwnAcivity.class, started(home)).setup().get();
    }

    /** The home screen's row for an image post whose image Glide has put on the device. */
    static View imageRowOnDevice(Photo p) throws Exception {
        View r = row(TestSupport.launchApp().get(), R.id.rv);
        // Polls for the saved file, since the share and zoom paths refuse until it exists.
        TestSupport.waitFor("the image on the device", () -> file(p).exists());
        return r;
    }

    static void installWhatsApp() {
        // Registers a package named com.whatsapp with the shadow package manager, so the row
        // treats WhatsApp as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void showsCountsHeartAndAuthorIcon() throws Exception {
        TestSupport.clear("Photo", "Like", "Comment", "WhatsApp");
        ParseUser me = TestSupport.signIn("Asha");
        ParseFile pic = new ParseFile("me.jpg", TestSupport.jpeg());
        pic.save();
        me.put("profilePicture", pic);
        me.save();
        Photo p = TestSupport.post("image", "6", "602", "cap", "a.jpg");
        // Stored likes 2 plus one Like row show 3, stored shares 5 plus one WhatsApp row show 6,
        // and the one saved comment shows 1.
        p.setLike(2);
        p.setWhatApp(5);
        p.save();
        comment(p, "hi");
        row("Like", p);
        row("WhatsApp", p);
        View r = row(TestSupport.launchApp().get(), R.id.rv);
        see(r, R.id.post_text_comments, "1\nComments");
        see(r, R.id.post_text_like, "3\nLikes");
        see(r, R.id.post_text_whatsapp, "6\nShare");
        // The Like row is the signed-in user's, so the heart must end up full. It is polled
        // because it can change after binding.
        TestSupport.waitFor("filled heart", () -> heart(r) == R.drawable.heart_full);
        // The author icon is cached in a file named from the user id and picture URL. Its
        // existence shows the download finished before the drawable is checked.
        TestSupport.waitFor("author icon", () -> BaseActivity.getProfilePicFilename(me.getObjectId(), pic.getUrl()).exists());
        assertNotNull(((ImageView) r.findViewById(R.id.post_author_icon)).getDrawable());
    }

    @Test
    public void heartLikes() throws Exception {
        TestSupport.clear("Photo", "Like");
        ParseUser me = TestSupport.signIn("Asha");
        Photo p = TestSupport.post("image", "6", "602", "cap", "a.jpg");
        View r = row(TestSupport.launchApp().get(), R.id.rv);
        see(r, R.id.post_text_like, "0\nLikes");
        click(r, R.id.post_like_icon);
        see(r, R.id.post_text_like, "1\nLikes");
        assertEquals(R.drawable.heart_full, heart(r));
        // From zero, one tap gives exactly one Like row for this user and post.
        assertEquals(1, ParseQuery.getQuery("Like").whereEqualTo("postId", p.getObjectId())
                .whereEqualTo("userId", me.getObjectId()).count());
    }

    @Test
    public void commentsListAndAdd() throws Exception {
        TestSupport.clear("Photo", "Comment");
        ParseUser me = TestSupport.signIn("Ravi");
        Photo p = TestSupport.post("image", "6", "602", "cap", "a.jpg");
        comment(p, "first");
        comment(p, "second");
        Activity home = TestSupport.launchApp().get();
        click(row(home, R.id.rv), R.id.post_comment_icon);
        Activity comments = Robolectric.buildActivity(CommentsActivity.class, started(home)).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.comments_list);
        // The two seeded comments are listed in the order saved, each with its author's username.
        TestSupport.waitFor("two comments", () -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("Ravi", ((TextView) first.findViewById(R.id.comment_author)).getText().toString());
        assertEquals("first", ((TextView) first.findViewById(R.id.comment_content)).getText().toString());
        ((EditText) comments.findViewById(R.id.comment_text)).setText("third");
        // Sending adds the new comment as the third child without reopening the screen.
        comments.findViewById(R.id.comment_send).performClick();
        TestSupport.waitFor("three comments", () -> list.getChildCount() == 3);
        assertEquals("third", ((TextView) list.getChildAt(2).findViewById(R.id.comment_content)).getText().toString());
        // The app-made comment carries the author id, the post id and an author pointer.
        Comment saved = ParseQuery.getQuery(Comment.class).whereEqualTo("content", "third").getFirst();
        assertEquals(me.getObjectId(), saved.getUserObjectId());
        assertEquals(p.getObjectId(), saved.getPostObjectId());
        assertEquals(me.getObjectId(), saved.getUser().getObjectId());
        // A fresh home launch shows 3, so the count is read back from the server.
        see(row(TestSupport.launchApp().get(), R.id.rv), R.id.post_text_comments, "3\nComments");
    }

    @Test
    public void downloadsAndPlaysVideoAndGif() throws Exception {
        TestSupport.clear("Photo");
        grantStorage();
        TestSupport.signIn("Asha");
        // Three images are posted first, then a gif, then a video. The own list shows the newest
        // first, so the video is row 0, the gif row 1 and the images rows 2 to 4.
        for (int i = 0; i < 3; i++) {
            TestSupport.post("image", "6", "602", "i", "a.jpg");
        }
        Photo gif = TestSupport.post("gif", "6", "602", "g", "a.gif");
        Photo video = TestSupport.post("video", "6", "602", "v", "a.mp4");
        Activity own = ownPosts();
        View r = row(own, R.id.user_own_list);
        assertFalse(file(video).exists());
        click(r, R.id.video_download);
        Intent view = started(own);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(uri(file(video)), view.getData());
        // The saved file must hold exactly TestSupport.jpeg's bytes.
        assertArrayEquals(TestSupport.jpeg(), Files.readAllBytes(file(video).toPath()));
        // After a download the play button shows, and it opens the same Uri again.
        assertEquals(View.VISIBLE, r.findViewById(R.id.video_play).getVisibility());
        click(r, R.id.video_play);
        assertEquals(uri(file(video)), started(own).getData());

        RecyclerView rv = (RecyclerView) own.findViewById(R.id.user_own_list);
        // Scrolling binds the gif row before its holder is read.
        rv.scrollToPosition(1);
        TestSupport.waitFor("gif row", () -> rv.findViewHolderForAdapterPosition(1) != null);
        View g = rv.findViewHolderForAdapterPosition(1).itemView;
        click(g, R.id.gif_download);
        view = started(own);
        assertEquals("image/*", view.getType());
        assertEquals(uri(file(gif)), view.getData());
        assertArrayEquals(TestSupport.jpeg(), Files.readAllBytes(file(gif).toPath()));
        assertEquals(View.VISIBLE, g.findViewById(R.id.gif_play).getVisibility());
        click(g, R.id.gif_play);
        assertEquals(uri(file(gif)), started(own).getData());
        for (int i = 2; i < 5; i++) {
            // An effectively final copy of i, so the lambda can use it.
            int at = i;
            rv.scrollToPosition(at);
            TestSupport.waitFor("image row " + at, () -> rv.findViewHolderForAdapterPosition(at) != null);
            assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.image_zoom).getVisibility());
        }
    }

    @Test
    public void zoomShowsTheImage() throws Exception {
        TestSupport.clear("Photo");
        grantStorage();
        TestSupport.signIn("Asha");
        Photo p = TestSupport.post("image", "6", "602", "cap", "a.jpg");
        View r = imageRowOnDevice(p);
        click(r, R.id.image_zoom);
        Intent zoom = started((Activity) r.getContext());
        // The zoom intent carries the provider Uri of the local image in the imageUri extra, and
        // ImageViewActivity must show it in full_image.
        assertEquals(uri(file(p)), zoom.getParcelableExtra("imageUri"));
        Activity shown = Robolectric.buildActivity(ImageViewActivity.class, zoom).setup().get();
        ImageView full = (ImageView) shown.findViewById(R.id.full_image);
        TestSupport.waitFor("the zoomed image", () -> full.getDrawable() != null);
    }

    @Test
    public void sharesToWhatsAppOnce() throws Exception {
        TestSupport.clear("Photo", "WhatsApp");
        grantStorage();
        installWhatsApp();
        TestSupport.signIn("Asha");
        Photo p = TestSupport.post("image", "6", "602", "cap", "a.jpg");
        View r = imageRowOnDevice(p);
        click(r, R.id.whatsapp);
        Intent send = started((Activity) r.getContext());
        // ACTION_SEND is aimed at com.whatsapp, with the text made of BY, a blank line and the
        // caption.
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(BY + "\n\ncap", send.getStringExtra(Intent.EXTRA_TEXT));
        // The image is composed into .Blouse/Sent/temp.jpg two directory levels above the cached
        // file and shared by its provider Uri.
        File composed = new File(file(p).getParentFile().getParentFile(), ".Blouse/Sent/temp.jpg");
        assertEquals(uri(composed), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share count goes from 0 to 1.
        see(r, R.id.post_text_whatsapp, "1\nShare");
        // A second share still opens WhatsApp, but after the pause this post must still have only
        // one WhatsApp row.
        click(r, R.id.whatsapp);
        started((Activity) r.getContext());
        TestSupport.settle(1000);
        assertEquals(1, rows("WhatsApp", "postId", p.getObjectId()));
    }

    @Test
    public void sharesThroughTheChooser() throws Exception {
        TestSupport.clear("Photo");
        grantStorage();
        TestSupport.signIn("Asha");
        Photo p = TestSupport.post("image", "6", "602", "cap", "a.jpg");
        View r = imageRowOnDevice(p);
        // share_more_menu shows the share and report icons. A second tap hides them and their
        // container.
        click(r, R.id.share_more_menu);
        assertEquals(View.VISIBLE, r.findViewById(R.id.post_share_icon).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.post_report_icon).getVisibility());
        click(r, R.id.post_share_icon);
        // The chooser wraps an ACTION_SEND with the same text as the WhatsApp share.
        Intent chooser = started((Activity) r.getContext());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(BY + "\n\ncap", send.getStringExtra(Intent.EXTRA_TEXT));
        click(r, R.id.share_more_menu);
        assertEquals(View.GONE, r.findViewById(R.id.post_share_icon).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.share_more_container).getVisibility());
    }

    @Test
    public void reportSavesAReportRow() throws Exception {
        TestSupport.clear("Photo", "Report");
        ParseUser me = TestSupport.signIn("Asha");
        Photo p = TestSupport.post("image", "6", "602", "cap", "a.jpg");
        View r = row(TestSupport.launchApp().get(), R.id.rv);
        click(r, R.id.share_more_menu);
        click(r, R.id.post_report_icon);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming shows a toast, closes the dialog and saves one Report row carrying the user
        // id. The row is polled for, since it may land after the toast.
        dialog.findViewById(R.id.report_ok).performClick();
        assertEquals("Thanks, the post has been reported.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        waitRows("Report", "postId", p.getObjectId(), 1);
        assertEquals(me.getObjectId(), ParseQuery.getQuery("Report").getFirst().getString("userId"));
    }

    @Test
    public void authorOpensTheProfile() throws Exception {
        TestSupport.clear("Photo");
        ParseUser me = TestSupport.signIn("Meera");
        me.put("userStatus", "Tailor");
        me.save();
        TestSupport.post("image", "6", "602", "cap", "a.jpg");
        View r = row(TestSupport.launchApp().get(), R.id.rv);
        Intent profile = null;
        // Icon, name and status each open ViewProfileActivity with the author's id and an empty
        // userIconUrl for this author, who has no profile picture set here.
        for (int id : new int[]{R.id.post_author_icon, R.id.post_author_name, R.id.post_author_status}) {
            click(r, id);
            profile = started((Activity) r.getContext());
            assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals(me.getObjectId(), profile.getStringExtra("userObjectId"));
            assertEquals("", profile.getStringExtra("userIconUrl"));
        }
        // The last intent builds the profile screen, which shows the name and status and still
        // sets a drawable on the icon.
        Activity shown = Robolectric.buildActivity(ViewProfileActivity.class, profile).setup().get();
        assertEquals("Meera", ((TextView) shown.findViewById(R.id.view_profile_name)).getText().toString());
        assertEquals("Tailor", ((TextView) shown.findViewById(R.id.view_profile_status)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.view_profile_icon)).getDrawable());
    }
}
