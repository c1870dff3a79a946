/*
 * Decides what the study-package screen shows once packages load, and retries the load once if
 * nothing has arrived. startLoading registers this fragment as the application's
 * PackageLoadListener, asks the application to load packages and posts one retry 4 seconds later.
 * loadRecommendations reads rows from LocalDatabase. It puts a StudyPackageDetailFragment into the
 * content frame for one row, a StudyPackageListFragment for several, and the explore button
 * otherwise. The flipper, buttons and progress view are bound in onViewCreated, which runs before
 * onActivityCreated starts the load. The three state fields are shared between the listener
 * callback, the retry runnable and the refresh button.
 */
package com.synolix.hindi.gkcurrentaffairs.studypackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synolix.hindi.gkcurrentaffairs.SynolixApplication;
import com.synolix.hindi.gkcurrentaffairs.R;
import com.synolix.hindi.gkcurrentaffairs.components.Button;
import com.synolix.hindi.gkcurrentaffairs.components.CircularProgressView;
import com.synolix.hindi.gkcurrentaffairs.interfaces.PackageLoadListener;
import com.synolix.hindi.gkcurrentaffairs.data.LocalDatabase;
import com.synolix.hindi.gkcurrentaffairs.utils.AppUtils;
import com.synolix.hindi.gkcurrentaffairs.utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class StudyPackageContentFragment extends Fragment implements PackageLoadListener {
    /**
     * 0 means nothing is shown yet, 1 the single-package detail page, 2 the package list;
     * loadRecommendations sets it and the delayed retry reads it to decide whether another load is
     * still needed.
     */
    private int recommendationMode = 0;
    private ViewFlipper flipper;
    private Button refreshButton;
    private Button exploreButton;
    private CircularProgressView progressView;
    /**
     * Holds the last flag given to loadRecommendations; when false, that method skips the database
     * and the pending retry does nothing.
     */
    private boolean autoRetryEnabled = true;
    /**
     * True arms one delayed retry; startLoading clears it as soon as it posts, and only the
     * refresh button sets it again, so each arming gives at most one automatic retry.
     */
    private boolean canScheduleRetry = true;
    /**
     * Replaced by each database query, so it can become null; it is then passed to whichever child
     * fragment is built.
     */
    private List<HashMap<String, String>> recommendations = new ArrayList<>();

    /**
     * Mode 0 builds no fragment, so the content frame is left as it is; a detached fragment has no
     * activity and returns early.
     */
    private void showRecommendationFragment() {
        if (getActivity() == null) {
            return;
        }

        Fragment packageFragment = null;
        switch (recommendationMode) {
            case 1:
                // The detail page gets this fragment's progress view so it can show and hide it
                // around its add-to-cart request.
                packageFragment = new StudyPackageDetailFragment(progressView, recommendations);
                break;
            case 2:
                packageFragment = new StudyPackageListFragment(recommendations);
                break;
        }

        if (packageFragment != null) {
            /* adding fragment */
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.study_package_content_frame_layout, packageFragment);
            // Unlike commit, this does not throw if the callback arrives after the activity saved
            // its state, but the replacement can then be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showRefreshButton() {
        // Hides the spinner and the explore button and switches the flipper to its second child,
        // the same child loadRecommendations uses for the explore button.
        progressView.setVisibility(View.GONE);
        exploreButton.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        flipper.setDisplayedChild(1);
    }

    @Override
    public void loadRecommendations(boolean scheduleAutoRetry) {
        // Reset first, so an empty or skipped query always ends in the mode 0 branch below.
        recommendationMode = 0;
        autoRetryEnabled = scheduleAutoRetry;
        if(autoRetryEnabled) {
            // A null result or zero rows leaves the mode at 0.
            recommendations = LocalDatabase.getInstance(getContext()).query("recommendations2", null, "orders_count", -1);
            if (recommendations != null) {
                final int recommendationCount = recommendations.size();
                if(recommendationCount > 0) {
                    // One row gives mode 1, the detail page; for example, 3 rows give mode 2, the
                    // grid list.
                    if (recommendationCount == 1) {
                        recommendationMode = 1;
                    } else {
                        recommendationMode = 2;
                    }

                    progressView.setVisibility(View.GONE);
                    showRecommendationFragment();
                }
            }
        }

        // Reached when scheduleAutoRetry was false or the query returned no rows.
        if(recommendationMode == 0){
            // nothing to show, offer the store instead
            progressView.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            exploreButton.setVisibility(View.VISIBLE);
            flipper.setDisplayedChild(1);
        }
    }

    public void startLoading() {
        SynolixApplication application = SynolixApplication.getInstance();
        // The listener is set before the load starts, so the application has this fragment to call
        // back when loading ends.
        application.setPackageLoadListener(StudyPackageContentFragment.this);
        // load packages
        application.loadStudyPackages();

        if (canScheduleRetry) {
            canScheduleRetry = false;
            // The runnable is posted on the main looper, so the retry touches views on the UI
            // thread; the delay is 4 × 1000 = 4000 ms.
            Handler scheduleHandler = new Handler(Looper.getMainLooper());
            scheduleHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry runs only if auto-retry is still on, nothing is shown yet and the
                    // fragment is still attached; its own startLoading call schedules nothing more
                    // because canScheduleRetry is already false.
                    if(autoRetryEnabled && recommendationMode == 0 && isAdded()) {
                        startLoading();
                    }
                }
            }, 4 * 1000);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        startLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener so the application no longer holds or calls back into this destroyed
        // fragment.
        SynolixApplication.getInstance().setPackageLoadListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.study_package_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = view.findViewById(R.id.study_package_progress_view);
        flipper = view.findViewById(R.id.study_package_view_flipper);
        // The first child is shown while loading; the button handlers and loadRecommendations
        // switch to the second.
        flipper.setDisplayedChild(0);

        refreshButton = view.findViewById(R.id.study_package_refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getContext();
                if (context == null) {
                    return;
                }

                // When online, the handler re-arms the single retry, shows the spinner and first
                // child again and restarts the load; when offline it only shows a message.
                if(AppUtils.isInternetAvailable(context)) {
                    canScheduleRetry = true;
                    progressView.setVisibility(View.VISIBLE);
                    flipper.setDisplayedChild(0);
                    startLoading();
                    AppUtils.logEvent("Study_Packages_Not_Found_Refresh", SessionManager.getInstance(context).getValue("CUSTOMER_ID"),"");
                } else {
                    AppUtils.showNoInternetMessage(context);
                }
            }
        });

        exploreButton = view.findViewById(R.id.study_package_explore_button);
        exploreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getContext();
                if (context == null) {
                    return;
                }

                // The store opens whatever the connection state, but the analytics event is sent
                // only when online.
                AppUtils.openStore(context);
                if(AppUtils.isInternetAvailable(context)) {
                    AppUtils.logEvent("Study_Packages_Not_Found_Explore_Store", SessionManager.getInstance(context).getValue("CUSTOMER_ID"),"");
                }
            }
        });
    }
}
