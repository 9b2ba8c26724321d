/*
 * Pages for a ViewPager, one per Song. Each page is inflated on demand, shows the title and a
 * Glide-loaded thumbnail, and opens DetailActivity on tap. The inflated view doubles as the page
 * key, which links instantiateItem, isViewFromObject and destroyItem.
 */
package app.listeners.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import app.listeners.models.Song;

import eldetor.gana.cgsong.DetailActivity;
import eldetor.gana.cgsong.R;

import java.util.ArrayList;

/**
 * One page per featured song; a tap opens the player on that song in its first category.
 */
public final class SongPagerAdapter extends PagerAdapter {
    public final Context context;
    public final ArrayList<Song> songs;

    public SongPagerAdapter(Context context, ArrayList<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Song song = songs.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_page, container, false);
        ((TextView) page.findViewById(R.id.tvTitle)).setText(song.title);
        Glide.with(context).load(song.youtubeDefaultThumb).into((ImageView) page.findViewById(R.id.ivThumb));
        page.setOnClickListener(view -> {
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtra("video_id", song.youtubeVideoId);
            // Only the first listed id is sent, trimmed. For example, "4, 9" gives "4", and an
            // empty categories string gives "".
            intent.putExtra("categoryId", song.categories.split(",")[0].trim());
            context.startActivity(intent);
        });
        // PagerAdapter requires the page to be added to the container here; inflate was told not
        // to attach it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so casting it back and removing it
        // undoes that addView.
        container.removeView((View) object);
    }
}
