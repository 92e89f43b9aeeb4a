package in.co.rentaria;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Retained fragment that saves a text post for NewPostTextActivity.
 */
public class NewPostUploadTextTaskFragment extends Fragment {

    public interface TaskCallbacks {
        void onPostUploaded(String error);
    }

    private TaskCallbacks mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = (TaskCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    public void uploadPost(String content, String category, String bgColor) {
        Photo photo = NewPostUploadImageTaskFragment.newPhoto(category, BaseActivity.TYPE_TEXT);
        photo.setContent(content);
        photo.setContentBgColor(bgColor);
        photo.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (mCallbacks != null) {
                    mCallbacks.onPostUploaded(e == null ? null : e.getMessage());
                }
            }
        });
    }
}
