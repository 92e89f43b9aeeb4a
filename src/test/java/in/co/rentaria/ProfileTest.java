/*
 * Robolectric tests that drive the app from its launcher screen through the drawer and menu into
 * the profile screens, against the Parse Server that TestSupport talks to. Each test first sets
 * the Parse user, launches the home screen and builds the next screen from the intent that home
 * recorded. It then acts on that screen and runs the main looper until the screen finishes.
 * Results are checked twice: read back from the server, then by reopening the home drawer and
 * waiting for its texts to match.
 */
package in.co.rentaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Reopens the drawer first so the drawer view can be clicked, then takes the intent the click
     * started and checks its target class. Robolectric does not start the screen itself, so it is
     * built from that intent.
     */
    private static <T extends Activity> T open(SampleActivity home, int viewId, Class<T> screen) throws Exception {
        reopenDrawer(home);
        home.findViewById(viewId).performClick();
        Intent next = TestSupport.nextStarted(home);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Lets home's main-looper work after the click run before the next screen is created.
        TestSupport.settle(500);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    // Without animation: Robolectric's legacy graphics never draw, so an animated slide never ends.
    private static void reopenDrawer(SampleActivity home) throws Exception {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Closing first makes the open a real change even when the drawer is already open, so
        // every caller sees a freshly opened drawer.
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        TestSupport.settle(300);
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView, and a NullPointerException if the
        // activity lacks the view.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerSignInSavesTheUserAndTheDrawerShowsTheProfile() throws Exception {
        ParseUser user = TestSupport.signOut();
        // nanoTime gives each run an email that no earlier run used on the server.
        String email = "u" + System.nanoTime() + "@example.com";
        // Without a Google account the sign-in screen refuses with a toast, as the last test
        // shows.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        SampleActivity home = TestSupport.<SampleActivity>launchApp().get();
        ProfileActivity profile = open(home, R.id.sign_in, ProfileActivity.class);
        ((EditText) profile.findViewById(R.id.your_name)).setText("Asha");
        profile.findViewById(R.id.confirm_email).performClick();
        // Sign-in counts as done once the profile screen finishes itself.
        TestSupport.waitFor("sign in", profile::isFinishing);
        // The automatic user from signOut is the one that gets saved, so its object id finds the
        // stored row.
        ParseUser saved = ParseQuery.getQuery(ParseUser.class).get(user.getObjectId());
        assertEquals("Asha", saved.getString("name"));
        assertEquals(email, ParseUser.getCurrentUser().getEmail());
        reopenDrawer(home);
        TestSupport.waitFor("drawer profile", () -> text(home, R.id.user_name).equals("Asha"));
        assertEquals(View.GONE, home.findViewById(R.id.sign_in).getVisibility());
    }

    @Test
    public void editProfileSavesNameStatusAndPictureShownInDrawer() throws Exception {
        ParseUser user = TestSupport.signIn("Old");
        SampleActivity home = TestSupport.<SampleActivity>launchApp().get();
        EditProfileActivity edit = open(home, R.id.user_icon, EditProfileActivity.class);
        TestSupport.waitFor("name shown", () -> text(edit, R.id.edit_profile_name).equals("Old"));
        ((EditText) edit.findViewById(R.id.edit_profile_name)).setText("Neha");
        ((EditText) edit.findViewById(R.id.edit_profile_status)).setText("Sewing");
        // The click starts a picker; receiveResult answers that started intent with the temp
        // JPEG's URI as if a picture was chosen.
        edit.findViewById(R.id.edit_profile_icon).performClick();
        File jpeg = File.createTempFile("pick", ".jpg");
        Files.write(jpeg.toPath(), TestSupport.jpeg());
        shadowOf(edit).receiveResult(TestSupport.nextStarted(edit), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg)));
        edit.findViewById(R.id.edit_profile_save).performClick();
        TestSupport.waitFor("saved", edit::isFinishing);
        ParseUser saved = ParseQuery.getQuery(ParseUser.class).get(user.getObjectId());
        assertEquals("Neha", saved.getString("name"));
        assertEquals("Sewing", saved.getString("userStatus"));
        // getData fetches the stored bytes, so this fails if no picture was uploaded.
        assertNotNull(saved.getParseFile("profilePicture").getData());
        reopenDrawer(home);
        TestSupport.waitFor("drawer", () -> text(home, R.id.user_status).equals("Sewing")
                && text(home, R.id.user_name).equals("Neha"));
    }

    @Test
    public void myPostsListsEveryTypeOfOwnPostsNewestFirst() throws Exception {
        // Emptying Photo leaves only this test's posts; the other user's post checks that the list
        // keeps own posts only.
        TestSupport.clear("Photo");
        TestSupport.signIn("Other");
        TestSupport.post("image", "6", "601", "not mine", "o.jpg");
        TestSupport.signIn("Mira");
        for (String type : new String[]{"image", "gif", "video", "text"}) {
            TestSupport.post(type, "6", "601", type, "f.jpg");
        }
        SampleActivity home = TestSupport.<SampleActivity>launchApp().get();
        shadowOf(home).clickMenuItem(R.id.use_post);
        Intent next = TestSupport.nextStarted(home);
        UserOwnAcivity own = Robolectric.buildActivity(UserOwnAcivity.class, next).setup().get();
        RecyclerView list = own.findViewById(R.id.user_own_list);
        // Four is one post per type; five would mean the other user's post leaked in.
        TestSupport.waitFor("posts", () -> list.getAdapter().getItemCount() == 4);
        // A tall measure and layout makes RecyclerView bind rows, so the author lookup finds the
        // first row's view.
        list.measure(1080, 100000);
        list.layout(0, 0, 1080, 100000);
        assertEquals("Mira", text(own, R.id.post_author_name));
        ItemAdapter<?> rows = (ItemAdapter<?>) list.getAdapter();
        for (int i = 1; i < 4; i++) {
            // Checks that identifiers strictly decrease down the list: row 0 above row 1, row 1
            // above row 2, row 2 above row 3.
            assertTrue(rows.getAdapterItem(i - 1).getIdentifier() > rows.getAdapterItem(i).getIdentifier());
        }
    }

    @Test
    public void signInRefusesNoAccountOrEmptyName() throws Exception {
        TestSupport.signOut();
        SampleActivity home = TestSupport.<SampleActivity>launchApp().get();
        shadowOf(home).clickMenuItem(R.id.user_edit);
        Intent next = TestSupport.nextStarted(home);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        ((EditText) profile.findViewById(R.id.your_name)).setText("Asha");
        profile.findViewById(R.id.confirm_email).performClick();
        // With an empty account list the click stops at the toast even though a name was typed.
        assertEquals("No Google account found on this device", ShadowToast.getTextOfLatestToast());
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("e@example.com", "com.google"));
        // A new screen from the same intent sees the added account, but its name field is empty.
        profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        profile.findViewById(R.id.confirm_email).performClick();
        assertNotNull(((EditText) profile.findViewById(R.id.your_name)).getError());
        // Gives any save time to happen; an object id still null shows the automatic user was
        // never saved.
        TestSupport.settle(1000);
        assertNull(ParseUser.getCurrentUser().getObjectId());
    }
}
