/*
 * Binds the home banner pages and routes a tap either to the browser or to an app screen. Images
 * load asynchronously through Glide, with the logo standing in while loading and on failure. The
 * tap handler reads the banner's link and flag when tapped, then builds the matching intent. When
 * no activity can handle that intent, the user sees a warning toast instead of a crash.
 */
package ir.garvorio.bahar.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.R;
import ir.garvorio.bahar.classes.Banners;
import ir.garvorio.bahar.helpers.GlideApp;

import java.util.List;

/**
 * Pages of the home banner pager: the banner image (b_image, loaded with Glide) and its label. A
 * tap on a banner whose b_activtylink is 0 opens b_link in the browser; otherwise b_link names an
 * in-app screen, as a class name relative to the app package (e.g. "QuranFehrest"), which opens.
 */
public class BannerPagerAdapter extends RecyclerView.Adapter<BannerPagerAdapter.MyViewHolder> {
    private final Context ct;
    private final List<Banners> banners;

    public BannerPagerAdapter(Context ct, List<Banners> banners) {
        this.ct = ct;
        this.banners = banners;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ct).inflate(R.layout.item_banner, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Banners banner = banners.get(position);
        // Both placeholder and error use the logo, so a slow or failed load never leaves an empty
        // page.
        GlideApp.with(ct).load(banner.getImage()).placeholder(R.drawable.logo).error(R.drawable.logo).into(holder.imgBanner);
        holder.txtLabel.setText(banner.getLabel());
        holder.itemView.setOnClickListener(v -> {
            String link = banner.getLink();
            // A null or blank link makes the tap do nothing.
            if (link == null || link.trim().equals("")) return;
            try {
                // Flag 0 means the link is a web address; any other value means it names an app
                // screen.
                if (banner.getActivityOrLink() == 0) {
                    ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim())));
                } else {
                    // A bare name gets the package prefix, e.g. "QuranFehrest" becomes package +
                    // ".QuranFehrest". A name that already starts with the package is used
                    // unchanged.
                    String name = link.trim().startsWith(ct.getPackageName()) ? link.trim() : ct.getPackageName() + "." + link.trim();
                    ct.startActivity(new Intent().setClassName(ct, name));
                }
            } catch (ActivityNotFoundException e) {
                FancyToast.makeText(ct, "امکان باز کردن این بنر وجود ندارد", FancyToast.LENGTH_SHORT, FancyToast.WARNING, false).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgBanner;
        TextView txtLabel;

        public MyViewHolder(View view) {
            super(view);
            imgBanner = view.findViewById(R.id.img_banner);
            txtLabel = view.findViewById(R.id.txt_label);
        }
    }
}
