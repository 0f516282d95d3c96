/*
 * Shows one news post: its title in a TextView and its HTML body in a WebView laid out
 * right-to-left. The post comes from the static onePost, which a caller must set before this
 * activity starts; it is read only in onCreate.
 */
package ir.garvorio.bahar;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.garvorio.bahar.classes.Post;

public class AvtivitySingleNews extends AppCompatActivity {
    private TextView tvOnvan;
    public static Post onePost;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_news);


        tvOnvan =  findViewById(R.id.txt_onvan);

        // Concatenating with "" turns a null title into the text "null".
        tvOnvan.setText(""+onePost.getTitle());

        StringBuilder stringBuilder = new StringBuilder();
        // The content is inserted as-is inside an rtl body, so its markup is rendered rather than
        // escaped.
        stringBuilder.append("<html><body style='direction:rtl;'>");
        stringBuilder.append(onePost.getContent());
        stringBuilder.append("</body></html>");
        String summary = stringBuilder.toString();
        WebView webView =  findViewById(R.id.webview);
        webView.setDrawingCacheEnabled(false);

        // Given as is rather than as a data URL, so a '#' or '%' in the body is kept.
        webView.loadDataWithBaseURL(null, summary, "text/html; charset=utf-8", "UTF-8", null);
    }
}
