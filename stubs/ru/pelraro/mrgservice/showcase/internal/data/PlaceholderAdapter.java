package ru.pelraro.mrgservice.showcase.internal.data;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the MRGService showcase's placeholder adapter: one empty grey card, as wide as a
 * campaign card, while the campaigns load.
 */
public class PlaceholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View card = new View(parent.getContext());
        card.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF5F6368);
        background.setCornerRadius(16 * parent.getResources().getDisplayMetrics().density);
        card.setBackground(background);
        return new RecyclerView.ViewHolder(card) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
