/*
 * Sets the about layout and makes each contact text view and the logo open an external web address
 * through an ACTION_VIEW intent, so the system picks a browser or a matching app to show it.
 * Nothing is loaded or stored, and each listener builds a fresh intent when tapped.
 */
package ir.garvorio.bahar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Views are looked up by id in the about layout, and the variable names do not match the
        // ids one to one, so check the id before changing a link.
        TextView txt_eitaa = findViewById(R.id.textView04);
        ImageView img_logo = findViewById(R.id.imageView5);
        TextView txt_eitaag = findViewById(R.id.txt_eitaagroup);
        TextView tvsupport = findViewById(R.id.txt_whats);
        TextView txt_child = findViewById(R.id.txt_child);
        TextView txt_rubica = findViewById(R.id.txt_rubica);

        TextView txt_website = findViewById(R.id.textView05);
        // The website text and the logo share one address, so changing it means editing both
        // listeners.
        txt_website.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example"))));
        img_logo.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example"))));
        txt_rubica.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://rubika.ir/example_page"))));
        txt_eitaa.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://eitaa.com/example_channel"))));
        txt_child.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://eitaa.com/example_kids"))));
        txt_eitaag.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://eitaa.com/joinchat/EITAA_GROUP_INVITE_CODE"))));
        tvsupport.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.whatsapp.com/WHATSAPP_GROUP_INVITE_CODE"))));

    }

}
