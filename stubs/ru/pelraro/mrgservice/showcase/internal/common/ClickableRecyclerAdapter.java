package ru.pelraro.mrgservice.showcase.internal.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Stand-in for the MRGService showcase's base adapter: reports a click on an item with its position. */
public abstract class ClickableRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Makes the holder's item view report its clicks to the listener. */
    protected void bindClick(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getBindingAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
    }
}
