/*
 * Robolectric tests of the four new-post screens: image, gif, video and text. Content reaches them
 * by a share intent, a picker result or a camera shot. Posting saves a Photo on the server and
 * opens the user's own post list. Helpers write real image files with ImageIO into a .Blouse
 * folder under external storage, register video frames with ShadowMediaMetadataRetriever, and
 * check the saved post's type, category, sub-category, language and files. Further tests cover
 * activity recreation during a pick, colour swipes on text posts, and the refusals for a
 * signed-out user or missing or too-short content.
 */
package in.co.rentaria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NewPostTest {
    /**
     * 55 characters, over the 50 the text screen needs; its first 49 characters are used to trip
     * that check.
     */
    private static final String TEXT = "A blouse with a boat neck and mirror work on the sleeves.";
    private ParseUser user;
    /**
     * Set by posted, so a test can open the own-posts screen from the same intent the new-post
     * screen started.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        TestSupport.clear("Photo");
        // Kept so posted can find this user's Photo by object id.
        user = TestSupport.signIn("Poster");
    }

    /** Writes an image file of the given size and format into the shared folder. */
    private static File image(String name, int width, int height, String format) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), ".Blouse/" + name);
        // Parent folders are created first because ImageIO.write does not create them.
        file.getParentFile().mkdirs();
        // An all-black image of exactly the given size, so resizing can be checked by width alone.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    /** Writes a file into the shared folder that the media retriever reads as a video with a 120x90 frame. */
    private static Uri video(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), ".Blouse/" + name);
        file.getParentFile().mkdirs();
        // The contents are not a real video; the shadow retriever answers for this uri with the
        // frame registered below.
        Files.write(file.toPath(), "not really a video".getBytes());
        Uri uri = Uri.fromFile(file);
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), uri, 1,
                Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
        return uri;
    }

    /** Starts screen from an ACTION_SEND as a sharing app sends it, after checking it is a target. */
    private static <T extends Activity> T share(Class<T> screen, String type, String key, Object value) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type);
        if (value instanceof Uri) {
            send.putExtra(key, (Uri) value);
        } else {
            send.putExtra(key, (String) value);
        }
        // True if any activity resolved for the share intent is this screen, so the test fails
        // when the manifest stops accepting this type.
        boolean target = false;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0)) {
            target |= info.activityInfo.name.equals(screen.getName());
        }
        assertTrue(target);
        // setClass then aims the intent at the screen directly, keeping its action, type and
        // extra.
        return Robolectric.buildActivity(screen, send.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void waitForPicture(Activity screen, int width) throws Exception {
        ImageView picture = screen.findViewById(R.id.new_post_picture);
        // A bitmap of the expected width shows that loading and any resizing have finished.
        TestSupport.waitFor("picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == width);
    }

    private Photo posted(Activity screen, String postType, String category, String subCategory, String lang)
            throws Exception {
        // The success toast marks the end of the background save.
        TestSupport.waitFor("post", () -> "Post created!".equals(ShadowToast.getTextOfLatestToast()));
        started = TestSupport.nextStarted(screen);
        // A successful post opens the own-posts list and finishes the new-post screen.
        assertEquals(UserOwnAcivity.class.getName(), started.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // setUp clears Photo, so this user's first Photo is the one just posted.
        Photo photo = ParseQuery.getQuery(Photo.class).whereEqualTo("userObjectId", user.getObjectId()).getFirst();
        // Comparing as lists reports all four fields in a single failure message.
        assertEquals(Arrays.asList(postType, category, subCategory, lang),
                Arrays.asList(photo.getPostType(), photo.getCategory(), photo.getSubCategory(), photo.getLanguage()));
        return photo;
    }

    private static void assertFiles(Photo photo, String extension) {
        // The content file keeps its format's extension, while the preview always ends in .jpg.
        assertTrue(photo.getFile().getUrl().endsWith(extension));
        assertTrue(photo.getFilePreview().getUrl().endsWith(".jpg"));
    }

    private static int width(byte[] jpeg) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth();
    }

    @Test
    public void sharedImageIsResizedAndPosted() throws Exception {
        // The longer side is scaled to 1280, so 2000x1000 becomes 1280x640; the preview is checked
        // at 640 wide.
        File file = image("shared (1).jpeg", 2000, 1000, "jpg");
        NewPostImageActivity screen = share(NewPostImageActivity.class, "image/jpeg", Intent.EXTRA_STREAM, Uri.fromFile(file));
        waitForPicture(screen, 1280);
        ((EditText) screen.findViewById(R.id.new_post_text)).setText("Wedding blouse");
        shadowOf(screen).clickMenuItem(R.id.action_post_new);
        // An image posted without choosing a category is saved as category 10, sub-category 1001,
        // language generic.
        Photo photo = posted(screen, "image", "10", "1001", "generic");
        assertEquals("Wedding blouse", photo.getCaption());
        assertFiles(photo, ".jpg");
        assertEquals(1280, width(photo.getFile().getData()));
        assertEquals(640, width(photo.getFilePreview().getData()));
    }

    @Test
    public void sharedGifIsPostedInTheChosenCategory() throws Exception {
        File file = image("dance.gif", 100, 50, "gif");
        NewPostGifActivity screen = share(NewPostGifActivity.class, "image/gif", Intent.EXTRA_STREAM, Uri.fromFile(file));
        waitForPicture(screen, 100);
        View submit = screen.findViewById(R.id.new_post_submit);
        ListView list = screen.findViewById(android.R.id.list);
        // The category list stays hidden until the post menu item is pressed, which also shows the
        // submit button.
        assertEquals(View.GONE, list.getVisibility());
        shadowOf(screen).clickMenuItem(R.id.action_post_new);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        // Submitting before a category is chosen only shows this toast.
        assertEquals("Choose A Category", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(100);
        // Two rows, each a horizontal LinearLayout of category cells; the second row's third cell
        // is BLOUSE.
        assertEquals(2, list.getChildCount());
        LinearLayout first = (LinearLayout) list.getChildAt(0);
        View blouse = ((LinearLayout) list.getChildAt(1)).getChildAt(2);
        assertEquals("BLOUSE", ((TextView) blouse.findViewById(R.id.categoryName)).getText().toString());
        blouse.performClick();
        // Choosing another cell moves the mark, so only the last choice shows as selected.
        first.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, first.getChildAt(0).findViewById(R.id.categorySelected).getVisibility());
        assertEquals(View.INVISIBLE, blouse.findViewById(R.id.categorySelected).getVisibility());
        submit.performClick();
        // The first cell of the first row saves as category 1, sub-category 101, language hindi.
        Photo photo = posted(screen, "gif", "1", "101", "hindi");
        assertFiles(photo, ".gif");
        // Gifs are uploaded byte for byte, not re-encoded.
        assertArrayEquals(Files.readAllBytes(file.toPath()), photo.getFile().getData());
    }

    @Test
    public void sharedVideoIsPostedWithAFrameAsPreview() throws Exception {
        NewPostVideoActivity screen = share(NewPostVideoActivity.class, "video/mp4", Intent.EXTRA_STREAM, video("clip.mp4"));
        waitForPicture(screen, 120);
        shadowOf(screen).clickMenuItem(R.id.action_post_new);
        Photo photo = posted(screen, "video", "9", "901", "generic");
        assertFiles(photo, ".mp4");
        // The video's preview is the 120-wide frame from the retriever.
        assertEquals(120, width(photo.getFilePreview().getData()));
    }

    /** Picks uri in the screen's picker, as a gallery or file app returns it. */
    private static void pick(Activity screen, Uri uri) {
        // Tapping the picture opens the picker, and the test answers that started intent with the
        // uri as its data.
        screen.findViewById(R.id.new_post_picture).performClick();
        shadowOf(screen).receiveResult(TestSupport.nextStarted(screen), Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Takes a photo with the camera app in the screen's picker: the screen is recreated while the
     * camera is open, the camera returns an intent without data, and the screen is recreated again.
     */
    private static <T extends Activity> T shootAcrossRecreation(Class<T> type) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        c.get().findViewById(R.id.new_post_picture).performClick();
        Intent chooser = TestSupport.nextStarted(c.get());
        // The chooser's first initial intent is the camera's, carrying the output uri the screen
        // chose.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the 300x200 photo the camera would save to that output path.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // The screen is recreated while the camera is open, and the result carries no data, so the
        // shot can only be found through the output path the screen kept.
        c.recreate();
        shadowOf(c.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        // 300 wide is under 1280, so the shot shows unscaled.
        waitForPicture(c.get(), 300);
        // A second recreation checks that the loaded shot survives and can still be posted.
        return c.recreate().get();
    }

    @Test
    public void cameraShotIsPostedAcrossRecreation() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the picker offers a camera intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        NewPostImageActivity image = shootAcrossRecreation(NewPostImageActivity.class);
        shadowOf(image).clickMenuItem(R.id.action_post_new);
        posted(image, "image", "10", "1001", "generic");
        // Clearing posts and toasts lets the gif check find only its own post and toast.
        TestSupport.clear("Photo");
        ShadowToast.reset();
        NewPostGifActivity gif = shootAcrossRecreation(NewPostGifActivity.class);
        shadowOf(gif).clickMenuItem(R.id.action_post_new);
        TestSupport.settle(100);
        ((LinearLayout) ((ListView) gif.findViewById(android.R.id.list)).getChildAt(0)).getChildAt(0).performClick();
        gif.findViewById(R.id.new_post_submit).performClick();
        posted(gif, "gif", "1", "101", "hindi");
    }

    @Test
    public void videoPickRefusesAPhotoAndSurvivesRecreation() throws Exception {
        ActivityController<NewPostVideoActivity> c = Robolectric.buildActivity(NewPostVideoActivity.class).setup();
        Uri photo = Uri.fromFile(image("photo.jpg", 50, 50, "jpg"));
        // Makes the retriever fail on this photo as it would on a non-video, which the screen
        // answers with the refusal toast.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), photo),
                new IllegalArgumentException("not a video"));
        pick(c.get(), photo);
        TestSupport.waitFor("refusal", () -> "Couldn't resize bitmap.".equals(ShadowToast.getTextOfLatestToast()));
        pick(c.get(), video("picked.mp4"));
        waitForPicture(c.get(), 120);
        // The picked video survives recreation and posts without being picked again.
        NewPostVideoActivity video = c.recreate().get();
        shadowOf(video).clickMenuItem(R.id.action_post_new);
        posted(video, "video", "9", "901", "generic");
    }

    private static void swipe(View view, float fromX, float toX) {
        // Down and up at y=10 with no move events between; from 100 to 300 is a swipe to the
        // right.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void sharedTextIsPreviewedColouredPostedAndListed() throws Exception {
        NewPostTextActivity screen = share(NewPostTextActivity.class, "text/plain", Intent.EXTRA_TEXT, TEXT);
        TextView preview = screen.findViewById(R.id.new_post_text_view);
        // The first menu press only shows a preview of the text; the second posts it.
        shadowOf(screen).clickMenuItem(R.id.action_post_new);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(TEXT, preview.getText().toString());
        // One swipe right and two left end on text colour 2, which the post also stores as
        // contentBgColor "2".
        swipe(preview, 100, 300);
        swipe(preview, 300, 100);
        swipe(preview, 300, 100);
        GradientDrawable bg = (GradientDrawable) ((LayerDrawable) preview.getBackground()).getDrawable(0);
        assertEquals(screen.getResources().getColor(R.color.text_color_2), bg.getColor().getDefaultColor());
        shadowOf(screen).clickMenuItem(R.id.action_post_new);
        Photo photo = posted(screen, "text", "9", "901", "generic");
        assertEquals(Arrays.asList(TEXT, "2"), Arrays.asList(photo.getContent(), photo.getContentBgColor()));
        // Opens the own-posts screen from the intent posted captured; it must list the one new
        // post.
        UserOwnAcivity own = Robolectric.buildActivity(UserOwnAcivity.class, started).setup().get();
        RecyclerView list = own.findViewById(R.id.user_own_list);
        TestSupport.waitFor("own posts", () -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void refusals() throws Exception {
        // Signed out, each of the four screens starts ProfileActivity at once, every one with
        // EXTRA_TEXT "image".
        TestSupport.signOut();
        for (Class<? extends Activity> screen : Arrays.asList(NewPostImageActivity.class, NewPostGifActivity.class,
                NewPostVideoActivity.class, NewPostTextActivity.class)) {
            Intent next = TestSupport.nextStarted(Robolectric.buildActivity(screen).setup().get());
            assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("image", next.getStringExtra(Intent.EXTRA_TEXT));
        }
        user = TestSupport.signIn("Poster");
        SampleActivity home = TestSupport.<SampleActivity>launchApp().get();
        home.findViewById(R.id.fab).performClick();
        // The image screen is built from the intent the home FAB started.
        NewPostImageActivity image = Robolectric.buildActivity(NewPostImageActivity.class,
                TestSupport.nextStarted(home)).setup().get();
        shadowOf(image).clickMenuItem(R.id.action_post_new);
        // Posting with no picture only shows this toast.
        assertEquals("Select an image first.", ShadowToast.getTextOfLatestToast());
        pick(image, Uri.fromFile(image("picked.jpg", 900, 1600, "jpg")));
        // 900x1600 is portrait, so the height goes to 1280 and the width to 900 × 1280 / 1600 =
        // 720.
        waitForPicture(image, 720);

        NewPostVideoActivity video = Robolectric.buildActivity(NewPostVideoActivity.class).setup().get();
        shadowOf(video).clickMenuItem(R.id.action_post_new);
        assertEquals("Select an video first.", ShadowToast.getTextOfLatestToast());
        NewPostGifActivity gif = Robolectric.buildActivity(NewPostGifActivity.class).setup().get();
        shadowOf(gif).clickMenuItem(R.id.action_post_new);
        gif.findViewById(R.id.new_post_submit).performClick();
        assertEquals("Select an image first.", ShadowToast.getTextOfLatestToast());

        NewPostTextActivity text = Robolectric.buildActivity(NewPostTextActivity.class).setup().get();
        EditText field = text.findViewById(R.id.new_post_text);
        // An empty field gets the required-field error before the length is checked.
        shadowOf(text).clickMenuItem(R.id.action_post_new);
        assertEquals(text.getString(R.string.error_required_field), field.getError());
        // 49 characters, one short of the 50 required.
        field.setText(TEXT.substring(0, 49));
        shadowOf(text).clickMenuItem(R.id.action_post_new);
        assertEquals("Please enter atleast 50 characters", ShadowToast.getTextOfLatestToast());
        // The preview stays hidden, so no post goes ahead.
        assertEquals(View.GONE, text.findViewById(R.id.new_post_text_view).getVisibility());
        // Waiting first means any background save would have landed before the count shows none.
        TestSupport.settle(300);
        assertEquals(0, ParseQuery.getQuery(Photo.class).count());
    }
}
