package in.co.rentaria;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.parse.ParseFile;

import java.io.IOException;

/**
 * Like the image task fragment, but the post's file is the picked video's own bytes. The activity
 * grabs the video frames itself, so a resize of a video simply reports null.
 */
public class NewPostUploadVideoTaskFragment extends NewPostUploadImageTaskFragment {

    public interface TaskCallbacks extends NewPostUploadImageTaskFragment.TaskCallbacks {
    }

    @Override
    protected ParseFile createFile(Bitmap bitmap, String fileName, Uri fileUri) throws IOException {
        return new ParseFile(baseName(fileName) + "." + getExtension(fileName, fileUri), readBytes(fileUri));
    }

    @Override
    protected String getPostType() {
        return BaseActivity.TYPE_VIDEO;
    }

    /**
     * The extension from the content's MIME type, else from the file name.
     */
    private static String getExtension(String fileName, Uri fileUri) {
        String mimeType = getContentResolver().getType(fileUri);
        String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension != null ? extension : baseName(fileName.substring(fileName.lastIndexOf('.') + 1));
    }
}
