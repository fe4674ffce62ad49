package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the MRGService showcase's snap helper: snaps the carousel one item at a time and,
 * each time the carousel comes to rest, reports the position of the item it settled on.
 */
public class ShowcaseSnapHelper extends PagerSnapHelper {

    public interface OnSnapListener {
        void onSnapToPosition(int position);
    }

    private final OnSnapListener listener;

    public ShowcaseSnapHelper(OnSnapListener listener) {
        this.listener = listener;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE || listener == null) {
                    return;
                }
                View snapView = findSnapView(rv.getLayoutManager());
                int position = snapView != null ? rv.getChildAdapterPosition(snapView) : RecyclerView.NO_POSITION;
                if (position != RecyclerView.NO_POSITION) {
                    listener.onSnapToPosition(position);
                }
            }
        });
    }
}
