/*
 * Plain value holder, filled through one of three constructors and read through getters. Fields a
 * constructor does not set stay null, except descriptions, which starts as an empty list.
 */
package com.synolix.hindi.gkcurrentaffairs.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One item the study package screens show: a description's text, a feature's title and image, or
 * a whole package with its description items.
 */
public class FeatureItem {
    private String image;
    private String title;
    private String price1;
    private String price2;
    private String uptoPercent;
    private String href;
    private List<FeatureItem> descriptions = new ArrayList<>();

    public FeatureItem(String title) {
        this.title = title;
    }

    /**
     * Used for feature entries, which FeaturesFragment reads by title and image.
     */
    public FeatureItem(String title, String image) {
        this.title = title;
        this.image = image;
    }

    /**
     * The descriptions list passed here replaces the default empty one by reference, so it is null
     * if the caller passes null.
     */
    public FeatureItem(String productId, String image, String title, String price1, String price2,
                       String uptoPercent, String href, List<FeatureItem> descriptions) {
        this.image = image;
        this.title = title;
        this.price1 = price1;
        this.price2 = price2;
        this.uptoPercent = uptoPercent;
        this.href = href;
        this.descriptions = descriptions;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice1() {
        return price1;
    }

    public String getPrice2() {
        return price2;
    }

    public String getUptoPercent() {
        return uptoPercent;
    }

    public String getHref() {
        return href;
    }

    public List<FeatureItem> getDescriptions() {
        return descriptions;
    }
}
