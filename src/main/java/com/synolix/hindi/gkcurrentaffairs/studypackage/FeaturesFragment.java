/*
 * Builds one horizontal page of feature tiles in code. For each FeatureItem it inflates
 * feature_item, loads the icon asynchronously, sets the title and adds the tile to a LinearLayout.
 * The list comes only through the constructor, so a fragment the system recreates through the
 * empty constructor shows an empty page.
 */
package com.synolix.hindi.gkcurrentaffairs.studypackage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synolix.hindi.gkcurrentaffairs.R;
import com.synolix.hindi.gkcurrentaffairs.data.FeatureItem;
import com.synolix.hindi.gkcurrentaffairs.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the detail page's features: up to four, each its icon and title.
 */
@SuppressLint("ValidFragment")
public class FeaturesFragment extends Fragment {
    private List<FeatureItem> features = new ArrayList<>();

    public FeaturesFragment() {}

    @SuppressLint("ValidFragment")
    public FeaturesFragment(List<FeatureItem> features) {
        this.features = features;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getContext());
        for (FeatureItem feature : features) {
            // Inflated against page without attaching, so the tile gets LinearLayout params before
            // addView adds it.
            View featureView = inflater.inflate(R.layout.feature_item, page, false);
            ImageView icon = featureView.findViewById(R.id.feature_icon_image_view);
            // Spaces in the icon URL are escaped as %20 before the download starts.
            AppUtils.getImageLoader(getContext()).loadImage(feature.getImage().replaceAll(" ", "%20"), icon);
            ((TextView) featureView.findViewById(R.id.feature_title_text_view)).setText(feature.getTitle());
            page.addView(featureView);
        }
        return page;
    }
}
