package in.co.rentaria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Runs the app under Robolectric as its host against the
 * local Parse Server, from its launcher, lets it load, prints the texts on screen and writes
 * target/screenshot.png. Left out of the test run (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        Activity activity = TestSupport.launchApp().get();
        // The load time can be set with -Drentaria.load.millis and defaults to 4000 ms.
        TestSupport.settle(Long.getLong("rentaria.load.millis", 4000L));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The decor view's size comes from the qualifiers: 360x640 dp at xhdpi (2x) gives 720x1280
        // px.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Nothing draws under Robolectric until now: a first draw starts the views' animations
        // (the menu button scales in), the second shows them finished.
        root.draw(new Canvas(shot));
        TestSupport.settle(1000);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so Android ignores the quality of 100.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // A hidden parent also hides its children, so its whole subtree is skipped and only
        // on-screen text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
