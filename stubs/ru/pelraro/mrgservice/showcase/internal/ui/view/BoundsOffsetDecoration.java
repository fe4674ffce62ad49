package ru.pelraro.mrgservice.showcase.internal.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the MRGService showcase's bounds decoration: pads the first item on the left and
 * the last on the right so that each can sit in the middle of the carousel.
 */
public class BoundsOffsetDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemWidth = view.getLayoutParams().width;
        if (itemWidth <= 0) {
            return;
        }
        int offset = Math.max(0, (parent.getWidth() - itemWidth) / 2);
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = offset;
        }
        if (position == state.getItemCount() - 1) {
            outRect.right = offset;
        }
    }
}
