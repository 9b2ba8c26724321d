/*
 * Field names match both the JSON keys and the category_list columns, so neither Gson nor
 * insertCategory needs a name mapping. In the table, the booleans become 0/1.
 */
package app.listeners.models;

/**
 * A song category, as the backend sends it and as category_list stores it.
 */
public class Category {
    public String category_id;
    public String title;
    public int position;
    public boolean is_active;
    public boolean is_deleted;

    public Category(String category_id, String title, int position, boolean is_active, boolean is_deleted) {
        this.category_id = category_id;
        this.title = title;
        this.position = position;
        this.is_active = is_active;
        this.is_deleted = is_deleted;
    }
}
