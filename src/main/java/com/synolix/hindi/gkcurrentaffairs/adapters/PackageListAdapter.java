/*
 * Feeds the study package grid. Cells are added one at a time through addItem, and each is
 * inflated from study_package_list_item and bound from its FeatureItem. Binding sets the image
 * through ImageLoader, the name as HTML, the price pair, the discount text and a nested
 * DescriptionAdapter with bulleted single lines. A tap on a cell starts WebViewActivity with the
 * package's href as web_url.
 */
package com.synolix.hindi.gkcurrentaffairs.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolix.hindi.gkcurrentaffairs.R;
import com.synolix.hindi.gkcurrentaffairs.activity.WebViewActivity;
import com.synolix.hindi.gkcurrentaffairs.data.FeatureItem;
import com.synolix.hindi.gkcurrentaffairs.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid's cells, a package each: image, name, prices, percent off and description bullets. A
 * tap opens the package's page.
 */
public class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.ViewHolder> {
    private Context context;
    /**
     * Starts empty and grows only through addItem; nothing here removes items.
     */
    private List<FeatureItem> packages = new ArrayList<>();

    public PackageListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(FeatureItem packageItem) {
        packages.add(packageItem);
        // Notifies just the new last position, so existing cells are not rebound; for example, the
        // third item added is announced at index 2.
        notifyItemInserted(packages.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.study_package_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FeatureItem packageItem = packages.get(position);

        // Cleared first because holders are reused and the download is asynchronous. Without this,
        // a recycled cell would show the previous package's image until the new one arrives, or
        // keep it for good when there is no URL.
        holder.image.setImageDrawable(null);
        String imageUrl = packageItem.getImage();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Spaces are escaped for the URL; for example, "image/my pack.png" becomes
            // "image/my%20pack.png".
            AppUtils.getImageLoader(context).loadImage(imageUrl.replaceAll(" ", "%20"), holder.image);
        }

        holder.name.setText(Html.fromHtml(packageItem.getTitle()));

        // As on the detail page, price_1 alone shows in the price2 view.
        String price2 = packageItem.getPrice2();
        // With price_2 empty, price_1 "₹900" shows in the price2 view and price1 is hidden. With
        // price_2 "₹500", price1 shows "₹900" and price2 shows "₹500".
        if (price2 == null || price2.isEmpty()) {
            holder.price1.setVisibility(View.GONE);
            holder.price2.setText(packageItem.getPrice1());
        } else {
            holder.price1.setVisibility(View.VISIBLE);
            holder.price1.setText(packageItem.getPrice1());
            holder.price2.setText(price2);
        }

        String uptoPercent = packageItem.getUptoPercent();
        if (uptoPercent != null && !uptoPercent.isEmpty()) {
            holder.savePercent.setVisibility(View.VISIBLE);
            // The percent string, such as "40", fills the format placeholder of the percent_off
            // resource.
            holder.savePercent.setText(String.format(context.getString(R.string.percent_off), uptoPercent));
        } else {
            holder.savePercent.setVisibility(View.GONE);
        }

        holder.descriptions.setAdapter(new DescriptionAdapter(context, packageItem.getDescriptions(), true, true));

        // The listener captures this position's item and is set again on every bind, so a reused
        // cell opens its current package.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("web_url", packageItem.getHref());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /**
     * Inner, not static, so it can use the adapter's context for the nested layout manager.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView price1;
        private TextView price2;
        private TextView savePercent;
        private RecyclerView descriptions;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.study_package_list_image_view);
            name = view.findViewById(R.id.study_package_list_name_text_view);
            price1 = view.findViewById(R.id.study_package_list_price_1_text_view);
            price2 = view.findViewById(R.id.study_package_list_price_2_text_view);
            savePercent = view.findViewById(R.id.study_package_list_save_percent_text_view);
            descriptions = view.findViewById(R.id.study_package_list_descriptions_recycler_view);
            descriptions.setLayoutManager(new LinearLayoutManager(context));
            // Turning nested scrolling off leaves scroll gestures to the outer grid.
            descriptions.setNestedScrollingEnabled(false);
        }
    }
}
