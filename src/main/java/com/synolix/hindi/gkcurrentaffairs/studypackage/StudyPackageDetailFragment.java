/*
 * Renders one study package as a detail page and lets the user put it in the store cart. The
 * package row comes in through the constructor, is copied into the arguments bundle and read back
 * in onActivityCreated. That method fills the image, title, prices and discount, splits the
 * features JSON into pages of four for a FeaturePagerAdapter, and turns the description HTML's
 * list items into a RecyclerView. The buy button runs AddToCartTask. Its background step posts the
 * product and customer ids, and its main-thread step opens the returned redirect URL in
 * WebViewActivity and finishes the host activity, or shows the server message. buyInProgress and
 * the shared progress view link the button to the task.
 */
package com.synolix.hindi.gkcurrentaffairs.studypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synolix.hindi.gkcurrentaffairs.R;
import com.synolix.hindi.gkcurrentaffairs.activity.LibraryActivity;
import com.synolix.hindi.gkcurrentaffairs.activity.WebViewActivity;
import com.synolix.hindi.gkcurrentaffairs.components.CircularProgressView;
import com.synolix.hindi.gkcurrentaffairs.adapters.DescriptionAdapter;
import com.synolix.hindi.gkcurrentaffairs.data.FeatureItem;
import com.synolix.hindi.gkcurrentaffairs.utils.AppUtils;
import com.synolix.hindi.gkcurrentaffairs.utils.DialogUtils;
import com.synolix.hindi.gkcurrentaffairs.utils.SessionManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("ValidFragment")
public class StudyPackageDetailFragment extends Fragment {
    private TextView productName;
    private TextView price1;
    private TextView price2;
    private TextView savePercent;
    private ImageView productImage;
    private RelativeLayout featuresLayout;
    private ViewPager featuresPager;
    private TabLayout featuresDots;
    private RecyclerView descriptionsRecycler;
    private Button buyButton;
    private String customerId;
    private String logTag = LibraryActivity.class.getSimpleName();
    private List<HashMap<String, String>> packageData = new ArrayList<>();
    /**
     * Each inner list is one pager page of at most four features; it is rebuilt in
     * onActivityCreated before the pager adapter is created.
     */
    private List<List<FeatureItem>> featureGroups = new ArrayList<>();
    /**
     * Set when a cart request starts and cleared when its response is handled, so repeated taps
     * send one request at a time.
     */
    private boolean buyInProgress = false;
    /**
     * Comes only from the two-argument constructor and is not stored in the bundle, so a fragment
     * rebuilt through the no-argument constructor has none; AddToCartTask checks for null before
     * each use.
     */
    private CircularProgressView progressView;

    public StudyPackageDetailFragment() {}

    @SuppressLint("ValidFragment")
    public StudyPackageDetailFragment(CircularProgressView progressView, List<HashMap<String, String>> packageData) {
        this.progressView = progressView;
        this.packageData = packageData;
        Bundle arguments = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable, and
        // arguments survive when the system recreates the fragment.
        arguments.putSerializable("packageData", new ArrayList<>(packageData));
        setArguments(arguments);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Arguments override the constructor field, so a recreated fragment reads the same
            // rows; only the first row is ever displayed.
            packageData = (List<HashMap<String, String>>) getArguments().getSerializable("packageData");
        }

        if (packageData != null && packageData.size() > 0) {
            HashMap<String, String> packageDetails = packageData.get(0);
            customerId = SessionManager.getInstance(getContext()).getValue("CUSTOMER_ID");
            final String productId = packageDetails.get("product_id");
            String imageUrl = packageDetails.get("image_2");
            // When "image_2" is missing or empty, the page falls back to "image" and fixes the
            // view's height at 450 pixels.
            if (imageUrl == null || imageUrl.isEmpty()) {
                imageUrl = packageDetails.get("image");
                productImage.getLayoutParams().height = 450;
                productImage.requestLayout();
            }

            // Set Image
            if (imageUrl != null && !imageUrl.isEmpty()) {
                productImage.setImageDrawable(null);
                // Spaces are replaced by %20 so the URL is valid for the loader; the drawable is
                // cleared first so no earlier image stays while loading.
                AppUtils.getImageLoader(getContext()).loadImage(imageUrl.replaceAll(" ", "%20"), productImage);
            }

            // Set Title
            productName.setText(Html.fromHtml(packageDetails.get("name")));

            // Set Prices
            String price1Text = packageDetails.get("price_1");
            String price2Text = packageDetails.get("price_2");
            // With no second price, the first price field is hidden and "price_1" is shown in the
            // second field; with both, for example "999" and "499", both fields show.
            if (price2Text == null || price2Text.equals("") || price2Text.isEmpty()) {
                price1.setVisibility(View.GONE);
                price2.setText(price1Text);
            } else {
                price1.setText(price1Text);
                price2.setText(price2Text);
            }

            String savePercentText = packageDetails.get("upto_percent");
            if (savePercentText != null && !savePercentText.isEmpty()) {
                // The percent value is put into the percent_off string resource; without it the
                // label is hidden.
                savePercent.setText(String.format(getString(R.string.percent_off), savePercentText));
            } else {
                savePercent.setVisibility(View.GONE);
            }

            // Set Features
            featureGroups.clear();
            String featuresJson = packageDetails.get("features");
            if (featuresJson != null && !featuresJson.isEmpty()) {
                try {
                    JSONArray featureDetails = new JSONArray(featuresJson);
                    int featuresLength = featureDetails.length();

                    if (featuresLength > 0) {
                        // features are shown in pages of four
                        List<FeatureItem> currentFeatures = new ArrayList<>();
                        // A page is closed before every fourth index after 0; for example, 10
                        // features give pages of 4, 4 and 2, with the last one added after the
                        // loop.
                        for (int fi = 0; fi < featuresLength; fi++) {
                            if ((fi > 0) && (fi % 4 == 0)) {
                                featureGroups.add(currentFeatures);
                                currentFeatures = new ArrayList<>();
                            }
                            JSONObject featureObject = featureDetails.getJSONObject(fi);
                            // getString throws JSONException when "title" or "image" is missing,
                            // which ends the parsing and skips the pager setup below.
                            FeatureItem feature = new FeatureItem(featureObject.getString("title"), featureObject.getString("image"));
                            currentFeatures.add(feature);
                        }
                        featureGroups.add(currentFeatures);
                    }

                    // The adapter sizes its page cache from featureGroups.size() when it is built,
                    // so the groups must be complete first.
                    FeaturePagerAdapter pagerAdapter = new FeaturePagerAdapter(getChildFragmentManager());
                    featuresPager.setAdapter(pagerAdapter);
                    featuresDots.setupWithViewPager(featuresPager, true);

                    // With one page or none, the dots are hidden and the features area is fixed at
                    // 100 dp; for example, density 2.0 gives (int)(200 + 0.5) = 200 pixels.
                    if (featureGroups == null || featureGroups.size() <= 1) {
                        final Context context = getContext();
                        if (context != null) {
                            final float scale = context.getResources().getDisplayMetrics().density;
                            featuresLayout.getLayoutParams().height = (int) (100 * scale + 0.5f);
                        }

                        featuresDots.setVisibility(View.GONE);
                    } else {
                        // The limit equals the page count so every feature page stays loaded next
                        // to the current one.
                        featuresPager.setOffscreenPageLimit(featureGroups.size());
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed, so the rest of the page is still filled in.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Covers missing, empty or unparsable features JSON, and a zero-length array.
            if (featureGroups == null || featureGroups.size() <= 0) {
                featuresLayout.setVisibility(View.GONE);
            }
            // -- set features --

            // Set Descriptions
            String descriptionHtml = packageDetails.get("description_for_tag");
            if (descriptionHtml != null && !descriptionHtml.isEmpty()) {
                Document descriptionNode = Jsoup.parse(descriptionHtml);
                // Only li items under a ul become entries; the text of each is taken without its
                // markup.
                Elements descriptions = descriptionNode.select("ul li");
                List<FeatureItem> featureItemList = new ArrayList<>();
                for (Element description : descriptions) {
                    featureItemList.add(new FeatureItem(description.text()));
                }

                DescriptionAdapter descriptionAdapter = new DescriptionAdapter(getContext(), featureItemList, true, false);
                descriptionsRecycler.setAdapter(descriptionAdapter);
            }

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = getContext();
                    // productId was captured when the listener was set, so a row without
                    // "product_id" makes the button do nothing.
                    if (productId == null || context == null) {
                        return;
                    }

                    if (AppUtils.isInternetAvailable(context)) {
                        if (!buyInProgress) {
                            buyInProgress = true;
                            // The label switches to the adding text until handleCartResponse sets
                            // it back to buy.
                            buyButton.setText(R.string.adding_to_the_cart);
                            new AddToCartTask(productId).execute(new String[0]);
                            AppUtils.logEvent("Buy_Study_Package_Detailed_Page", productId, customerId);
                        }
                    } else {
                        AppUtils.showNoInternetMessage(context);
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.study_package_detailed_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        productImage = view.findViewById(R.id.study_package_detailed_image_view);
        productName = view.findViewById(R.id.study_package_detailed_name_text_view);
        price1 = view.findViewById(R.id.study_package_detailed_price_1_text_view);
        price2 = view.findViewById(R.id.study_package_detailed_price_2_text_view);
        savePercent = view.findViewById(R.id.study_package_detailed_save_percent_text_view);

        featuresLayout = view.findViewById(R.id.study_package_detailed_features_layout);
        featuresPager = view.findViewById(R.id.study_package_detailed_features_view_pager);
        featuresDots = view.findViewById(R.id.study_package_detailed_features_dots_tab_layout);

        // Descriptions
        descriptionsRecycler = view.findViewById(R.id.study_package_detailed_descriptions_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        descriptionsRecycler.setHasFixedSize(true);
        descriptionsRecycler.setNestedScrollingEnabled(false);
        descriptionsRecycler.setLayoutManager(linearLayoutManager);

        // Cart Button
        buyButton = view.findViewById(R.id.buy_study_package_detailed_button);
    }

    /**
     * Raw-typed AsyncTask whose typed helpers are reached through doInBackground, onPostExecute
     * and onPreExecute; it reads and writes the outer fragment's fields.
     */
    public class AddToCartTask extends AsyncTask {
        private String productId;

        public AddToCartTask(String productId) {
            this.productId = productId;
        }

        /**
         * Runs on the background thread; the body is form-encoded with each value URL-encoded as
         * UTF-8.
         */
        private String addToCart(String... params) {
            String addToCartResponse = null;
            try {
                String addToCartUrl = "https://www.store.example/index.php?route=bossthemes/cart/add";
                String data = "product_id=" + URLEncoder.encode(productId, "UTF-8") + "&customer_id="
                        + URLEncoder.encode(customerId, "UTF-8")
                        + "&login_source=" + URLEncoder.encode("android_app_GK_CURRENTAFFAIRS_HINDI", "UTF-8");

                addToCartResponse = AppUtils.postData(getContext(), addToCartUrl, data);
                Log.i(logTag, "Adding Product to Cart" + addToCartResponse);
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            return addToCartResponse;
        }

        private void handleCartResponse(String response) {
            // Runs on the main thread; the flag and spinner are reset before parsing, so they are
            // cleared even when the response is null or malformed.
            super.onPostExecute(response);

            buyInProgress = false;
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            try {
                if (response != null) {
                    JSONObject json = new JSONObject(response);
                    // getBoolean throws when "success" is missing or not a boolean; the catch
                    // below only prints it.
                    boolean success = json.getBoolean("success");
                    if(success){
                        final Context context = getContext();
                        // The cart page opens only if the fragment still has a context and the
                        // device is online.
                        if(context != null && AppUtils.isInternetAvailable(context)) {
                        /* redirect to cart */
                            Intent intent = new Intent(context, WebViewActivity.class);
                            // The new activity is started with CLEAR_TOP and NEW_TASK, loads the
                            // "redirect" URL from the response and gets the byPassPermission
                            // extra.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("web_url", json.getString("redirect"));
                            intent.putExtra("byPassPermission", true);
                            startActivity(intent);

                            ((Activity) context).finish();
                        }
                    } else {
                        DialogUtils.showMessage(json.getString("message"), getContext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The button label is reset in every case, even after finishing the activity.
            if(buyButton != null){
                buyButton.setText(R.string.buy);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return addToCart((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleCartResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Manages the feature pages by hand: it builds and caches one FeaturesFragment per group and
     * adds or removes them with its own transactions, tagged "fragment:" plus the position.
     */
    private class FeaturePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        /**
         * Cache indexed by page position, sized once in the constructor from the number of feature
         * groups.
         */
        private Fragment[] pages;

        public FeaturePagerAdapter(FragmentManager fm) {
            super(fm);

            fragmentManager = fm;
            pages = new Fragment[featureGroups.size()];
        }

        @Override
        public int getCount() {
            return featureGroups.size();
        }

        @Override
        public Fragment getItem(int position) {
            assert position >= 0 && position < pages.length;
            // A page is built the first time its position is requested, or again after destroyItem
            // cleared that slot.
            if (pages[position] == null) {
                List<FeatureItem> currentFeatureList = featureGroups.get(position);
                pages[position] = new FeaturesFragment(currentFeatureList);
            }
            return pages[position];
        }

        public Fragment addPage(ViewGroup container, int position) {
            Fragment fragment = getItem(position);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The page is added to the ViewPager's container and committed directly, instead of
            // through the superclass's transaction handling.
            transaction.add(container.getId(), fragment, "fragment:" + position);
            transaction.commit();
            return fragment;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches a view only if that view is the fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return addPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            assert position >= 0 && position < pages.length;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The fragment is removed and its slot cleared, so a later instantiateItem builds a
            // fresh one for that position.
            transaction.remove(pages[position]);
            transaction.commit();
            pages[position] = null;
        }
    }
}
