/*
 * Loads the help page bundled in the app's assets into a WebView, with a transparent background
 * and software rendering.
 */
package ir.garvorio.bahar;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class Help extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		WebView webView=findViewById(R.id.webview);

		webView.loadUrl("file:///android_asset/help.htm");
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

	}
}
