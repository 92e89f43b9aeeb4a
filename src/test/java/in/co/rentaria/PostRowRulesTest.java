/*
 * Runs Robolectric tests on what a post row refuses and on its failure paths: taps while signed
 * out, one user's like toggle, blank comments, sharing before the media is on the device, a failed
 * download and a missing WhatsApp package. Each test clears the Parse classes it counts, signs in,
 * posts through TestSupport, then reaches the row through the PostRowTest helpers, which wait for
 * binding and drain stray activity starts. The checks read toasts, started intents and Parse row
 * counts. Pauses from settle give background saves time to land before a count of zero is trusted.
 */
package in.co.rentaria;

import static in.co.rentaria.PostRowTest.click;
import static in.co.rentaria.PostRowTest.heart;
import static in.co.rentaria.PostRowTest.row;
import static in.co.rentaria.PostRowTest.rows;
import static in.co.rentaria.PostRowTest.see;
import static in.co.rentaria.PostRowTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

/** The rules and error paths under what a post row does. */
@RunWith(RobolectricTestRunner.class)
public class PostRowRulesTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshFileProviderRoots();
    }

    @Test
    public void signedOutActionsOpenProfileInstead() throws Exception {
        TestSupport.clear("Photo", "Like", "Report");
        TestSupport.signIn("Asha");
        // The post is saved while signed in, then the user signs out, so the row is shown to a
        // signed-out viewer.
        TestSupport.post("image", "6", "602", "cap", "a.jpg");
        TestSupport.signOut();
        View r = row(TestSupport.launchApp().get(), R.id.rv);
        // Each of these five controls must start ProfileActivity instead of acting. started
        // consumes that intent, so each loop pass sees only its own start.
        for (int id : new int[]{R.id.post_comment_icon, R.id.post_like_icon, R.id.whatsapp,
                R.id.post_share_icon, R.id.post_report_icon}) {
            click(r, id);
            assertEquals(ProfileActivity.class.getName(), started((Activity) r.getContext()).getComponent().getClassName());
        }
        // The sum of both counts must stay zero, so no tap wrote a Like or Report row.
        TestSupport.settle(500);
        assertEquals(0, ParseQuery.getQuery("Like").count() + ParseQuery.getQuery("Report").count());
    }

    @Test
    public void likeTogglesOnlyTheUsersOwnRow() throws Exception {
        TestSupport.clear("Photo", "Like");
        TestSupport.signIn("Asha");
        Photo p = TestSupport.post("image", "6", "602", "cap", "a.jpg");
        // Stored count 2 and one Like row by another user show as 3. The heart stays empty because
        // that row is not the signed-in user's.
        p.setLike(2);
        p.save();
        ParseObject other = new ParseObject("Like");
        other.put("userId", "someoneElse");
        other.put("postId", p.getObjectId());
        other.save();
        View r = row(TestSupport.launchApp().get(), R.id.rv);
        see(r, R.id.post_text_like, "3\nLikes");
        assertEquals(R.drawable.heart_empty, heart(r));
        // The first tap adds the user's like, so 3 becomes 4 and the heart fills. The second tap
        // takes both back.
        click(r, R.id.post_like_icon);
        see(r, R.id.post_text_like, "4\nLikes");
        assertEquals(R.drawable.heart_full, heart(r));
        click(r, R.id.post_like_icon);
        see(r, R.id.post_text_like, "3\nLikes");
        assertEquals(R.drawable.heart_empty, heart(r));
        // The Like row left behind still belongs to someoneElse, so unliking did not remove the
        // other user's row.
        assertEquals("someoneElse", ParseQuery.getQuery("Like").getFirst().getString("userId"));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        TestSupport.clear("Photo", "Comment");
        TestSupport.signIn("Asha");
        TestSupport.post("image", "6", "602", "cap", "a.jpg");
        Activity home = TestSupport.launchApp().get();
        click(row(home, R.id.rv), R.id.post_comment_icon);
        // Robolectric does not launch started activities, so the comment screen is built from the
        // intent the row fired.
        Activity comments = Robolectric.buildActivity(CommentsActivity.class, started(home)).setup().get();
        EditText text = (EditText) comments.findViewById(R.id.comment_text);
        // Whitespace only, which the send button must treat as empty.
        text.setText("   ");
        comments.findViewById(R.id.comment_send).performClick();
        assertEquals("Required", text.getError().toString());
        // Waits long enough for any background save to show up in the count.
        TestSupport.settle(1000);
        assertEquals(0, ParseQuery.getQuery("Comment").count());
    }

    @Test
    public void mediaMustBeOnTheDeviceFirst() throws Exception {
        TestSupport.clear("Photo", "WhatsApp");
        PostRowTest.installWhatsApp();
        TestSupport.signIn("Asha");
        // Storage is not granted yet, so the download tap must be refused with a permission toast
        // and the button must stay visible.
        Photo gif = TestSupport.post("gif", "6", "602", "g", "a.gif");
        Activity own = PostRowTest.ownPosts();
        View r = row(own, R.id.user_own_list);
        click(r, R.id.gif_download);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Give permission for Storage"));
        assertEquals(View.VISIBLE, r.findViewById(R.id.gif_download).getVisibility());
        // Storage is now granted but the gif has not been downloaded, so both share paths must
        // give the same refusal.
        PostRowTest.grantStorage();
        for (int id : new int[]{R.id.whatsapp, R.id.post_share_icon}) {
            // Resetting makes the assertion read this click's toast rather than the previous
            // pass's.
            ShadowToast.reset();
            click(r, id);
            assertEquals("Download gif First, Then Share", ShadowToast.getTextOfLatestToast());
        }
        TestSupport.settle(500);
        // No viewer or share may have started, and no WhatsApp row may exist for the gif.
        assertNull(shadowOf(own).getNextStartedActivity());
        assertEquals(0, rows("WhatsApp", "postId", gif.getObjectId()));

        Photo image = TestSupport.post("image", "6", "602", "cap", "a.jpg");
        View imageRow = PostRowTest.imageRowOnDevice(image);
        // Deleting the image Glide saved puts an image post in the same state, so zoom must refuse
        // as well.
        assertTrue(PostRowTest.file(image).delete());
        click(imageRow, R.id.image_zoom);
        assertEquals("Download Image First, Then Share", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) imageRow.getContext()).getNextStartedActivity());
    }

    @Test
    public void failedDownloadBringsTheButtonBack() throws Exception {
        TestSupport.clear("Photo");
        PostRowTest.grantStorage();
        TestSupport.signIn("Asha");
        Photo gif = TestSupport.post("gif", "6", "602", "g", "a.gif");
        // The path is taken before the file field is replaced, so it is where this gif would be
        // saved.
        File target = PostRowTest.file(gif);
        // The post names a file that the server does not have.
        gif.put("file", new JSONObject().put("__type", "File").put("name", "missing.gif"));
        gif.save();
        View r = row(PostRowTest.ownPosts(), R.id.user_own_list);
        // Parse retries a failed download four times, from 1 s apart: 1 ms apart here.
        Method retryDelay = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
        retryDelay.setAccessible(true);
        // Static call, so the target is null.
        retryDelay.invoke(null, 1L);
        // The finally block puts back 1000 ms even if the wait times out, so later tests keep
        // Parse's normal delay.
        try {
            click(r, R.id.gif_download);
            // The download button coming back is the sign that the failure was handled.
            TestSupport.waitFor("the download button", () -> r.findViewById(R.id.gif_download).getVisibility() == View.VISIBLE);
        } finally {
            retryDelay.invoke(null, 1000L);
        }
        // The progress indicator is hidden again and no file is left at the target.
        assertEquals(View.GONE, r.findViewById(R.id.file_download_progress).getVisibility());
        assertFalse(target.exists());
    }

    @Test
    public void whatsAppMissing() throws Exception {
        TestSupport.clear("Photo", "WhatsApp");
        PostRowTest.grantStorage();
        TestSupport.signIn("Asha");
        // No WhatsApp package is installed in this test, so the tap may only toast.
        Photo p = TestSupport.post("image", "6", "602", "cap", "a.jpg");
        View r = PostRowTest.imageRowOnDevice(p);
        click(r, R.id.whatsapp);
        assertEquals("Whatsapp not installed", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(1000);
        // No intent and no WhatsApp row may come from the refused share.
        assertNull(shadowOf((Activity) r.getContext()).getNextStartedActivity());
        assertEquals(0, rows("WhatsApp", "postId", p.getObjectId()));
    }
}
