package in.co.rentaria;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Starts Parse for the whole app and keeps the instance that the code uses as a Context. Parse's
 * automatic user stands for "not signed in" until it is saved with an object id.
 */
public class CustomApplication extends Application {
    private static CustomApplication instance;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ParseObject.registerSubclass(Photo.class);
        ParseObject.registerSubclass(Comment.class);
        ParseUser.enableAutomaticUser();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
