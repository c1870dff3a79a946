package com.synolix.hindi.gkcurrentaffairs.interfaces;

/**
 * Told by SynolixApplication how loading the study packages ended.
 */
public interface PackageLoadListener {
    void showRefreshButton();

    /**
     * True only when the last load stored at least one package.
     */
    void loadRecommendations(boolean scheduleAutoRetry);
}
