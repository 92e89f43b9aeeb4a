package in.co.rentaria;

import android.graphics.Bitmap;
import android.net.Uri;

import com.parse.ParseFile;

import java.io.IOException;

/**
 * Like the image task fragment, but the post's file is the picked GIF's own bytes.
 */
public class NewPostUploadGifTaskFragment extends NewPostUploadImageTaskFragment {

    public interface TaskCallbacks extends NewPostUploadImageTaskFragment.TaskCallbacks {
    }

    @Override
    protected ParseFile createFile(Bitmap bitmap, String fileName, Uri fileUri) throws IOException {
        return new ParseFile(baseName(fileName) + ".gif", readBytes(fileUri));
    }

    @Override
    protected String getPostType() {
        return BaseActivity.TYPE_GIF;
    }
}
