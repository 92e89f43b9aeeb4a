/*
 * Tests home-screen rules that span several launches, reusing HomeScreenTest's setup and static
 * helpers. It checks which stored sub-category and post type the feed uses, and how answers to the
 * rate-us prompt shown on back change later launches. It also checks on which swipes the
 * interstitial-ad screen starts. Every test runs signed in as the same user.
 */
package in.co.rentaria;

import static android.support.v7.widget.helper.ItemTouchHelper.LEFT;
import static in.co.rentaria.HomeScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    @Before
    public void setUp() throws Exception {
        // Runs the other class's setup to clear posts and app data, reset the shared interstitial
        // and grant permissions, since @Before methods are not taken over from another test class.
        new HomeScreenTest().setUp();
        TestSupport.signIn("Asha");
    }

    /**
     * Launches the home screen with category 6 plus the given sub-category and post type as
     * extras, then waits for exactly rows rows.
     */
    private static SampleActivity pick(String subCategory, String postType, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleActivity.class)
                .putExtra("category", "6").putExtra("sub_category", subCategory).putExtra("post_type", postType);
        return feed(Robolectric.buildActivity(SampleActivity.class, intent).setup().get(), rows);
    }

    @Test
    public void allLeavesOut601AndExtrasOverrideTheStoredChoice() throws Exception {
        TestSupport.post("image", "6", "601", "x601", "p.jpg");
        TestSupport.post("image", "6", "602", "y602", "p.jpg");
        TestSupport.post("gif", "6", "602", "gif", "p.gif");
        TestSupport.post("image", "7", "602", "other", "p.jpg");
        // With nothing chosen yet, one row shows y602: neither the 601 post, the gif nor the
        // category 7 post.
        at(home(1), "y602");
        // Extras pick sub-category 601, and the plain launch after it still shows x601, so the
        // choice is stored.
        at(pick("601", "image", 1), "x601");
        at(home(1), "x601");
        // With "all" and gif, only the single gif shows, and the following plain launch keeps that
        // choice too.
        at(pick("all", "gif", 1), "gif");
        at(home(1), "gif");
    }

    /** Presses back, expects the rate-us prompt and answers it. */
    private static void answer(SampleActivity a, int button) throws Exception {
        // Lets the launch finish before back is pressed.
        TestSupport.settle(300);
        back(a);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(button).performClick();
        TestSupport.settle(100);
    }

    @Test
    public void rateUsNoAsksAgainNeverStopsAsking() throws Exception {
        SampleActivity a = home(0);
        answer(a, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(a.isFinishing());
        // After the neutral answer, the next launch still shows the prompt.
        SampleActivity b = home(0);
        answer(b, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
        // The negative answer finishes the screen without opening the store.
        assertNull(shadowOf(b).getNextStartedActivity());
        // After the negative answer, back no longer prompts and shows the press-again toast
        // instead.
        SampleActivity c = home(0);
        TestSupport.settle(300);
        back(c);
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adOpensLeavingTheFourthPostThenEveryFourthSwipe() throws Exception {
        posts(12);
        SampleActivity a = home(6);
        StringBuilder ads = new StringBuilder();
        for (int p = 0; p < 9; p++) {
            swipe(a, LEFT);
            // After the fourth and seventh swipes the feed is expected to grow to p+6 rows, 9 and
            // then 12, as older posts load.
            if (p == 3 || p == 6) {
                feed(a, p + 6);
            }
            TestSupport.settle(100);
            // Drains every activity started during this swipe and tags it with the 0-based swipe
            // index. The expected string therefore encodes both which screen opened and when:
            // swipe 3, leaving the fourth post, and swipe 7, four swipes later.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                ads.append(i.getComponent().getShortClassName()).append(p);
            }
        }
        assertEquals(".LoadingActivity3.LoadingActivity7", ads.toString());
    }
}
