/*
 * Drives the player's RecyclerView of Song rows. Binding loads each thumbnail with Glide,
 * highlights the row at selectedPosition and sets the favourite icon. A row tap moves the
 * highlight, asks the hosting DetailActivity to play that video, and reports the shared AppLinks
 * tap counter to the InterstitialRetryListener. The favourite toggle writes through
 * CategoryRepository; when isFavourite is set, an un-favourited song is removed from the list and
 * the highlight index is adjusted. When the list becomes empty, the NoDataListener is called.
 */
package app.listeners.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.listeners.callbacks.InterstitialRetryListener;
import app.listeners.callbacks.NoDataListener;
import app.listeners.database.CategoryRepository;
import app.listeners.models.Song;
import app.listeners.utils.AppLinks;

import eldetor.gana.cgsong.DetailActivity;
import eldetor.gana.cgsong.R;

import java.util.ArrayList;

/**
 * The player's video list: the current row is marked, a tap plays the row and counts toward the
 * interstitial, and each row has a favourite toggle.
 */
public final class DetailVideoListAdapter extends RecyclerView.Adapter<DetailVideoListAdapter.Holder> {
    public final Context context;
    public final ArrayList<Song> videos;
    public final boolean isFavourite;
    public final InterstitialRetryListener interstitialRetryListener;
    public final NoDataListener noDataListener;
    /**
     * Index of the highlighted row. Row taps replace it, and a removal above it shifts it down.
     */
    public int selectedPosition;
    /**
     * One repository for the adapter's lifetime, used only by the favourite toggle.
     */
    private final CategoryRepository repository;

    public DetailVideoListAdapter(Context context, ArrayList<Song> videos, boolean isFavourite,
                                  InterstitialRetryListener interstitialRetryListener,
                                  NoDataListener noDataListener, int selectedPosition) {
        this.context = context;
        this.videos = videos;
        this.isFavourite = isFavourite;
        this.interstitialRetryListener = interstitialRetryListener;
        this.noDataListener = noDataListener;
        this.selectedPosition = selectedPosition;
        this.repository = new CategoryRepository(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Song song = videos.get(position);
        holder.title.setText(song.title);
        Glide.with(context).load(song.youtubeDefaultThumb).into(holder.thumb);
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? context.getResources().getColor(R.color.selected) : Color.TRANSPARENT);
        holder.favourite.setImageResource(song.isFavFlag ? R.drawable.ic_fav_on : R.drawable.ic_fav_off);
        holder.itemView.setOnClickListener(view -> {
            // The position is read at tap time rather than taken from the bound position, because
            // removals shift rows without rebinding the listener.
            selectedPosition = holder.getAdapterPosition();
            // Rebinds every row so the old highlight is cleared and the new one is drawn.
            notifyDataSetChanged();
            ((DetailActivity) context).playVideo(videos.get(selectedPosition).youtubeVideoId);
            // The counter is static and only counts up here, so it carries across adapters and
            // screens. For example, a count of 2 becomes 3 and the listener receives 3.
            AppLinks.progressCount++;
            interstitialRetryListener.onInterstitialRetry(AppLinks.progressCount);
        });
        holder.favourite.setOnClickListener(view -> {
            int row = holder.getAdapterPosition();
            Song video = videos.get(row);
            // The flag is flipped in memory first so the rebind below shows the new icon.
            // setFavourite(true) puts the song at the top of the favourite order.
            video.isFavFlag = !video.isFavFlag;
            repository.setFavourite(video.youtubeVideoId, video.isFavFlag);
            // In the favourite list an un-favourited song leaves the list.
            if (isFavourite && !video.isFavFlag) {
                videos.remove(row);
                // Example: with the highlight on row 3, removing row 1 moves that song to index 2,
                // so the index is decremented to keep the same song highlighted. If the
                // highlighted row itself is removed, the index stays, and the highlight passes to
                // the song that slides into that index.
                if (row < selectedPosition) {
                    selectedPosition--;
                }
                if (videos.isEmpty()) {
                    noDataListener.showNoData();
                }
            }
            // This call covers both the icon change and a removal, since a removal shifts the
            // positions of all later rows.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView thumb;
        public final TextView title;
        public final ImageView favourite;

        public Holder(View view) {
            super(view);
            this.thumb = view.findViewById(R.id.ivThumb);
            this.title = view.findViewById(R.id.tvTitle);
            this.favourite = view.findViewById(R.id.ivFav);
        }
    }
}
