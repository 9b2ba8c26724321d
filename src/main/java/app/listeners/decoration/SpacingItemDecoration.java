/*
 * RecyclerView decoration that spreads spacing so every gap, edge gaps included, has the same
 * width across spanCount columns. Only the first row gets top spacing; every row gets bottom
 * spacing, so vertical gaps also equal spacing.
 */
package app.listeners.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around the rows of a list or grid of spanCount columns.
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final Context context;
    public final int spacing;
    public final int spanCount;

    public SpacingItemDecoration(Context context, int spacing, int spanCount) {
        this.context = context;
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example: with spacing 12 and spanCount 3, columns 0, 1 and 2 get left/right values of
        // 12/4, 8/8 and 4/12. Neighbouring columns then add up to 12 between them, and both outer
        // edges get 12. Integer division rounds down when spacing is not a multiple of spanCount.
        int column = position % spanCount;
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        outRect.top = position < spanCount ? spacing : 0;
        outRect.bottom = spacing;
    }
}
