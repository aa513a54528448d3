/*
 * Shows the privacy policy and the terms and conditions, each turned from an HTML string resource
 * into styled text in its own TextView, with Resources routed through GlucoseFormatter first.
 */
package melsatro.co.uk.infinivocgm;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicyActivity extends AppCompatActivity
{
    public TextView privacyText;
    public TextView treatyText;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        GlucoseFormatter.configureResources(res);
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        privacyText = findViewById(R.id.privacy_container);
        treatyText = findViewById(R.id.user_treaty_container);

        privacyText.setText(Html.fromHtml(getString(R.string.privacy_policy)));
        treatyText.setText(Html.fromHtml(getString(R.string.terms_and_conditions)));
    }
}
