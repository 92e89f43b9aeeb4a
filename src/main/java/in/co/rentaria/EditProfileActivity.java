package in.co.rentaria;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Edits the signed-in user's icon, name and status.
 */
public class EditProfileActivity extends AppCompatActivity {
    private static final int PICK_PROFILE_PICTURE = 1;

    private ImageView profileIcon;
    private EditText profileName;
    private EditText profileStatus;
    // The picked picture as JPEG, uploaded with the next save; null while none was picked.
    private ParseFile profilePicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        profileIcon = (ImageView) findViewById(R.id.edit_profile_icon);
        profileName = (EditText) findViewById(R.id.edit_profile_name);
        profileStatus = (EditText) findViewById(R.id.edit_profile_status);
        Button saveButton = (Button) findViewById(R.id.edit_profile_save);

        BaseActivity.setUserProfile(this, profileIcon, profileName, profileStatus);

        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_PROFILE_PICTURE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PROFILE_PICTURE && resultCode == RESULT_OK && data != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                profileIcon.setImageBitmap(bitmap);
                // Re-encoded as JPEG so the uploaded file keeps the ".jpg" name that
                // getProfilePicFilename takes its extension from.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                profilePicture = new ParseFile("profile.jpg", out.toByteArray());
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveProfile() {
        ParseUser user = ParseUser.getCurrentUser();
        user.put("name", profileName.getText().toString().trim());
        user.put("userStatus", profileStatus.getText().toString().trim());
        if (profilePicture != null) {
            user.put("profilePicture", profilePicture);
        }
        // Saving the user uploads the new ParseFile first.
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Toast.makeText(EditProfileActivity.this, "Profile updated", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(EditProfileActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
