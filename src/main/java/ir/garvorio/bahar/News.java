/*
 * Loads the stored user's notices from the server once, when the screen is created, and lists them
 * as rows with a title and an HTML body. The adapter keeps a reference to the activity's own posts
 * list, so getPosts refills that list and then tells the adapter the data changed. A label appears
 * whenever the list ends up empty, whether the reply had no rows or the request failed.
 */
package ir.garvorio.bahar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.text.HtmlCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.shashank.sony.fancytoastlib.FancyToast;

import ir.garvorio.bahar.classes.Post;
import ir.garvorio.bahar.classes.URLS;
import ir.garvorio.bahar.helpers.SharedStorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News and support section of the home screen. The posts are the server's notices (the same
 * request as the home notice), one row each; a row opens AvtivitySingleNews through its static
 * onePost, and the top tile opens the supporters list.
 */
public class News extends AppCompatActivity {
    /**
     * The adapter holds this same list object, not a copy. Clearing and refilling it here, then
     * calling notifyDataSetChanged, is what updates the rows.
     */
    private final List<Post> posts = new ArrayList<>();
    private PostAdapter adapter;
    private TextView tvEmpty;
    private SharedStorageUtils storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        storage = new SharedStorageUtils(getApplicationContext());
        TextView tvHemayat = findViewById(R.id.txt_hemayat);
        tvEmpty = findViewById(R.id.txt_empty);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PostAdapter(this, posts);
        recyclerView.setAdapter(adapter);

        tvHemayat.setOnClickListener(v -> startActivity(new Intent(News.this, ActivityHemayat.class)));
        // This is the only call, so the list is fetched once per creation of the activity, not
        // each time the user comes back to it.
        getPosts();
    }

    /**
     * Posts the user id to the notice list and shows every notice of the reply as a post.
     */
    private void getPosts() {
        RequestQueue queue = Volley.newRequestQueue(this);
        // The body argument is null because getBody below supplies it. The reply is read as an
        // object with a boolean error flag and a resp string that itself holds a JSON array.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URLS.URL_GetNotices, null, response -> {
            // The list is cleared before parsing, so a reply with error true leaves no rows
            // instead of keeping old ones.
            posts.clear();
            try {
                if (!response.getBoolean("error")) {
                    JSONArray jsonArray = new JSONArray(response.getString("resp"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        posts.add(new Post(object.getString("smsz_onvan"), object.getString("smsz_text")));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after the try, so even a parse failure partway through refreshes the rows
            // and the empty label from whatever was added before the failure.
            adapter.notifyDataSetChanged();
            tvEmpty.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
        }, error -> {
            // A network failure leaves the list and adapter as they were; it only shows the label
            // and an error toast.
            tvEmpty.setVisibility(View.VISIBLE);
            FancyToast.makeText(News.this, "خطا در دریافت اخبار", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> hashMap = new HashMap<>();
                // The stored user's id is read when the request asks for its body, so the body
                // sent is a one-key object {"uid": id}.
                hashMap.put("uid", storage.getUser().getId());
                return new JSONObject(hashMap).toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(request);
    }

    /**
     * The class is static, so it keeps no implicit reference to the activity; the Context it uses
     * to start the detail screen is passed in.
     */
    private static class PostAdapter extends RecyclerView.Adapter<PostAdapter.Holder> {
        private final Context ct;
        private final List<Post> list;

        PostAdapter(Context ct, List<Post> list) {
            this.ct = ct;
            this.list = list;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_post, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Post post = list.get(position);
            holder.txtTitle.setText(post.getTitle());
            // The content is parsed as HTML, so tags in smsz_text are rendered as formatting
            // rather than shown as text.
            holder.txtText.setText(HtmlCompat.fromHtml(post.getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            // A new listener is set on every bind because a recycled holder may now show a
            // different post; the lambda captures the post of this bind.
            holder.itemView.setOnClickListener(v -> {
                // AvtivitySingleNews reads the static post in its onCreate, so it is set first.
                AvtivitySingleNews.onePost = post;
                ct.startActivity(new Intent(ct, AvtivitySingleNews.class));
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView txtTitle, txtText;

            Holder(View view) {
                super(view);
                txtTitle = view.findViewById(R.id.txt_title);
                txtText = view.findViewById(R.id.txt_text);
            }
        }
    }
}
