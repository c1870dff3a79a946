/*
 * Shows several study packages as a two-column grid. The rows are passed to the constructor,
 * copied into the arguments bundle and read back in onActivityCreated. That method attaches a
 * PackageListAdapter and starts LoadPackagesTask on the thread pool. The task turns each row into
 * a FeatureItem with its description bullets taken from the HTML list items. It publishes the
 * items one by one, so the main thread adds each to the adapter while the rest are still being
 * built. The RecyclerView is set up in onViewCreated, which runs before onActivityCreated uses it.
 */
package com.synolix.hindi.gkcurrentaffairs.studypackage;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolix.hindi.gkcurrentaffairs.R;
import com.synolix.hindi.gkcurrentaffairs.adapters.PackageListAdapter;
import com.synolix.hindi.gkcurrentaffairs.data.FeatureItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("ValidFragment")
public class StudyPackageListFragment extends Fragment {
    private RecyclerView packageList;
    private PackageListAdapter adapter;
    private List<HashMap<String, String>> packages = new ArrayList<>();

    public StudyPackageListFragment() {}

    @SuppressLint("ValidFragment")
    public StudyPackageListFragment(List<HashMap<String, String>> packages) {
        this.packages = packages;
        Bundle arguments = new Bundle();
        // The list is copied into an ArrayList because putSerializable needs a Serializable, and
        // arguments survive fragment recreation.
        arguments.putSerializable("packages", new ArrayList<>(packages));
        setArguments(arguments);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Arguments replace the constructor field, so a recreated fragment reads the same
            // rows.
            packages = (List<HashMap<String, String>>) getArguments().getSerializable("packages");
        }

        adapter = new PackageListAdapter(getContext());
        packageList.setAdapter(adapter);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        new LoadPackagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.study_package_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        packageList = view.findViewById(R.id.study_package_listing_recycler_view);
        // The fixed-size setting tells the RecyclerView that item changes do not change its own
        // size, and nested scrolling is off so an enclosing scroller drives the scrolling.
        packageList.setHasFixedSize(true);
        packageList.setNestedScrollingEnabled(false);
        final int GRID_SIZE = 2; // in columns
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), GRID_SIZE);
        packageList.setLayoutManager(gridLayoutManager);
    }

    private class LoadPackagesTask extends AsyncTask {
        private Boolean loadPackages(Void... params) {
            try{
                // Runs on the background thread; an exception outside the inner try, such as a
                // null list, stops the loop and returns false.
                for (HashMap<String, String> packageData: packages) {
                    List<FeatureItem> descriptions = new ArrayList<>();
                    // A description that fails to parse is only printed, and the package is still
                    // published with whatever bullets were collected.
                    try {
                        String descriptionHtml = packageData.get("description_for_tag");
                        if (descriptionHtml != null && !descriptionHtml.isEmpty()) {
                            Document descriptionNode = Jsoup.parse(descriptionHtml);
                            Elements descriptionList = descriptionNode.select("ul li");
                            for (Element description : descriptionList) {
                                descriptions.add(new FeatureItem(description.text()));
                            }
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }

                    // Each package is published as soon as it is built; the item takes id, image,
                    // name, both prices, percent, link and bullets from the row.
                    publishProgress(new FeatureItem[]{new FeatureItem(packageData.get("product_id"), packageData.get("image"), packageData.get("name"), packageData.get("price_1"), packageData.get("price_2"), packageData.get("upto_percent"), packageData.get("href"), descriptions)});
                }

                return true;
            }catch (Exception exc) {
                exc.printStackTrace();
            }

            return false;
        }

        private void handleLoadResult(Boolean response) {
            super.onPostExecute(response);
        }

        private void showPackage(FeatureItem... progress) {
            super.onProgressUpdate(progress);

            // Runs on the main thread for each published package, adding one grid item at a time.
            adapter.addItem(progress[0]);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPackages((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleLoadResult((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            showPackage((FeatureItem[]) values);
        }
    }
}
