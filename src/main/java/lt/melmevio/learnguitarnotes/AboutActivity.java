/*
 * Shows the about screen and hands its two buttons to other apps through intents built from string
 * resources, so the address and the link live in resources rather than in code.
 */
package lt.melmevio.learnguitarnotes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class AboutActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		findViewById(R.id.b_email).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI offers only apps that handle mailto links.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
						+ getString(R.string.about_email))));
			}
		});
		findViewById(R.id.b_twitter).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(getString(R.string.about_twitter))));
			}
		});
	}
}
