/*
 * Both lists start empty, so an omitted key yields no rows. banner_intertest stays null when
 * absent, and Splash checks for that.
 */
package app.listeners.models;

import java.util.ArrayList;

/**
 * The backend's content response.
 */
public class CategoryResponse {
    public ArrayList<Category> category_data = new ArrayList<>();
    public ArrayList<Song> video_data = new ArrayList<>();
    public BannerIntertest banner_intertest;
}
