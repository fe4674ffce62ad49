package ru.pelraro.mrgservice.showcase.internal.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.mrgservice.showcase.internal.common.ClickableRecyclerAdapter;

/**
 * Stand-in for the MRGService showcase's campaign adapter: one card per campaign showing its
 * title (and its id in debug mode), two thirds of the carousel wide. Its cards show still text,
 * so there is no media to start or stop with the screen.
 */
public class CampaignAdapter extends ClickableRecyclerAdapter<CampaignAdapter.Holder> {
    private final Context context;
    private final DataSource dataSource;
    private final boolean debug;

    public CampaignAdapter(Context context, DataSource dataSource, boolean debug) {
        this.context = context;
        this.dataSource = dataSource;
        this.debug = debug;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView card = new TextView(context);
        card.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT));
        card.setGravity(Gravity.CENTER);
        card.setTextColor(Color.WHITE);
        card.setTextSize(20);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF1565C0);
        background.setCornerRadius(16 * context.getResources().getDisplayMetrics().density);
        card.setBackground(background);
        Holder holder = new Holder(card);
        bindClick(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Campaign campaign = dataSource.getCampaign(position);
        holder.title.setText(debug ? campaign.getTitle() + "\n" + campaign.getId() : campaign.getTitle());
    }

    @Override
    public int getItemCount() {
        return dataSource.getCount();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }
}
