/*
 * One video as shared by Gson, CategoryRepository and the adapters. @SerializedName maps the
 * backend's snake_case keys onto camelCase fields, while categories, title and position need no
 * mapping because their names already match. querySongs builds instances through the constructor
 * in column order.
 */
package app.listeners.models;

import com.google.gson.annotations.SerializedName;

/**
 * A video, as the backend sends it and as video_list stores it. categories holds comma-separated
 * category ids.
 */
public class Song {
    /**
     * Spaces around the commas are tolerated: the category query strips them, and SongPagerAdapter
     * trims the first id.
     */
    public String categories;
    @SerializedName("youtube_video_id")
    public String youtubeVideoId;
    public String title;
    @SerializedName("youtube_title")
    public String youtubeTitle;
    @SerializedName("youtube_default_thumb")
    public String youtubeDefaultThumb;
    @SerializedName("is_active")
    public boolean isActive;
    @SerializedName("is_featured")
    public boolean isFeatured;
    @SerializedName("is_deleted")
    public boolean isDeleted;
    public int position;
    @SerializedName("featured_position")
    public int featuredPosition;
    /**
     * This flag is device-local. videoValues never writes it, and only setFavourite stores it.
     */
    @SerializedName("is_fav_flag")
    public boolean isFavFlag;
    /**
     * A higher value means a more recently favourited song; 0 means not a favourite.
     */
    @SerializedName("is_fav_position")
    public int isFavPosition;

    public Song(String categories, String youtubeVideoId, String title, String youtubeTitle,
                String youtubeDefaultThumb, boolean isActive, boolean isFeatured, boolean isDeleted,
                int position, int featuredPosition, boolean isFavFlag, int isFavPosition) {
        this.categories = categories;
        this.youtubeVideoId = youtubeVideoId;
        this.title = title;
        this.youtubeTitle = youtubeTitle;
        this.youtubeDefaultThumb = youtubeDefaultThumb;
        this.isActive = isActive;
        this.isFeatured = isFeatured;
        this.isDeleted = isDeleted;
        this.position = position;
        this.featuredPosition = featuredPosition;
        this.isFavFlag = isFavFlag;
        this.isFavPosition = isFavPosition;
    }

}
