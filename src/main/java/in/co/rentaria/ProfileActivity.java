/*
 * Collects a display name and one of the device's account emails, then saves both onto the current
 * Parse user in the background and closes the screen once the save succeeds. onCreate fills the
 * spinner from BaseActivity.all_accounts and wires the confirm button to saveProfile. saveProfile
 * checks two things in order: that an account exists, and that the trimmed name is not empty. It
 * shows a toast or a field error and stops if either check fails. A failed save leaves the screen
 * open with the server's message.
 */
package in.co.rentaria;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

/**
 * Signs the user in: saves Parse's automatic user with a Google account email of the device and
 * a name, which gives it the object id that marks a signed-in user.
 */
public class ProfileActivity extends AppCompatActivity {
    private Spinner emailSpinner;
    private EditText your_name;
    /**
     * The same list backs the spinner adapter, so saveProfile's emptiness check and the spinner's
     * selection read from one source.
     */
    private List<String> all_accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailSpinner = (Spinner) findViewById(R.id.email_spinner);
        your_name = (EditText) findViewById(R.id.your_name);
        Button confirm_email = (Button) findViewById(R.id.confirm_email);

        all_accounts = BaseActivity.all_accounts(this);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, all_accounts);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        emailSpinner.setAdapter(dataAdapter);

        confirm_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    private void saveProfile() {
        // Checked before reading the selection because with an empty adapter the spinner has no
        // selected item to call toString on.
        if (all_accounts.isEmpty()) {
            Toast.makeText(this, "No Google account found on this device", Toast.LENGTH_LONG).show();
            return;
        }
        // Trimming makes a name of only spaces count as empty, so it gets the required-field
        // error.
        String name = your_name.getText().toString().trim();
        if (name.isEmpty()) {
            your_name.setError(getString(R.string.error_required_field));
            return;
        }
        String email = emailSpinner.getSelectedItem().toString();

        ParseUser user = ParseUser.getCurrentUser();
        user.setEmail(email);
        user.put("name", name);
        // The screen finishes only after the server confirms the save; on failure it stays open so
        // the user can try again.
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    finish();
                } else {
                    Toast.makeText(ProfileActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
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
