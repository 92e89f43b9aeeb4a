package in.co.rentaria;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows one downloaded image full screen; the "imageUri" extra is a content:// (FileProvider) or
 * file:// Uri.
 */
public class ImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ImageView imageView = (ImageView) findViewById(R.id.full_image);
        Uri imageUri = getIntent().getParcelableExtra("imageUri");
        Glide.with(this).load(imageUri).into(imageView);
    }
}
