/*
 * Binds a list of FeatureItem titles to plain TextViews created in code, one row each. The two
 * flags given at construction apply to every row alike.
 */
package com.synolix.hindi.gkcurrentaffairs.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolix.hindi.gkcurrentaffairs.data.FeatureItem;

import java.util.List;

/**
 * Lists a package's descriptions, a row each: a bullet, unless hidden, and the text, on one line
 * when asked.
 */
public class DescriptionAdapter extends RecyclerView.Adapter<DescriptionAdapter.ViewHolder> {
    private Context context;
    private List<FeatureItem> descriptions;
    private boolean showBullets;
    private boolean singleLine;

    public DescriptionAdapter(Context context, List<FeatureItem> descriptions, boolean showBullets, boolean singleLine) {
        this.context = context;
        this.descriptions = descriptions;
        this.showBullets = showBullets;
        this.singleLine = singleLine;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setSingleLine(singleLine);
        // With bullets on, a title "Mock tests" shows as "• Mock tests"; with them off, it shows
        // as "Mock tests".
        holder.text.setText((showBullets ? "• " : "") + descriptions.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // The list passed in is read directly, so it must not be null; an empty list shows no
        // rows.
        return descriptions.size();
    }

    /**
     * The row view is the TextView itself, so the holder keeps it without any findViewById lookup.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
