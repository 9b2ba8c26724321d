/*
 * Binds Category rows to single TextViews in a RecyclerView. A tap looks up that category's videos
 * through CategoryRepository and opens DetailActivity with the category id and the id of the first
 * video. The list is used as given, in its existing order and without filtering.
 */
package app.listeners.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.database.CategoryRepository;
import app.listeners.models.Category;
import app.listeners.models.Song;

import eldetor.gana.cgsong.DetailActivity;
import eldetor.gana.cgsong.R;

import java.util.ArrayList;

/**
 * One row per category; a tap opens the player on the category's first video.
 */
public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    public final Context context;
    public final ArrayList<Category> categories;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires item_category's root view to be a TextView; any other root throws
        // ClassCastException here.
        return new Holder((TextView) LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Category category = categories.get(position);
        holder.title.setText(category.title);
        holder.itemView.setOnClickListener(view -> {
            // The query runs at tap time on the calling thread, so the chosen video reflects the
            // database as it stands then, ordered by position.
            ArrayList<Song> videos = new CategoryRepository(context).getVideosByCategory(category.category_id);
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtra("categoryId", category.category_id);
            // A category with no active videos still opens the player, with an empty video_id.
            intent.putExtra("video_id", videos.isEmpty() ? "" : videos.get(0).youtubeVideoId);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView title;

        /**
         * The row's root view is the title itself, so no findViewById lookup is needed.
         */
        public Holder(TextView view) {
            super(view);
            this.title = view;
        }
    }
}
