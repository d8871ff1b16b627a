/*
 * Pads all four sides of every grid cell by the same pixel amount, so neighbouring cells sit twice
 * that apart.
 */
package app.core.common.ui.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing of a few dp around every grid cell.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    public int space;

    public GridItemDecoration(Context context) {
        // Converts 2 dp to pixels, e.g. density 3 gives 6 px per side and 12 px between cells.
        space = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
