package in.co.rentaria;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.InterstitialAd;

/**
 * Opened between feed swipes: hands SampleActivity a new interstitial, asks it to show one if
 * loaded, and closes.
 */
public class LoadingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SampleActivity.interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        SampleActivity.interstitialAd.loadAd();
        SampleActivity.showInterstitial();
        finish();
    }
}
