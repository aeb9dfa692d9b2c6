/*
 * Mutable holder for one stop as parsed from a tour file: its identity, view, title, properties
 * and the asset refs that tie it to the tour's assets.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop of a tour. tourId is the id of the tour that holds it.
 */
public class Stop {
    private String id;
    private String tourId;
    /**
     * Compared exactly against the requested view by TourMLManager.getStopsByView.
     */
    private String view;
    private String title;
    /**
     * Starts as an empty set rather than null, so property lookups work on a stop built without
     * one.
     */
    private PropertySet propertySet = new PropertySet();
    private List<AssetRef> assetRefList = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTourId() { return tourId; }
    public void setTourId(String tourId) { this.tourId = tourId; }
    public String getView() { return view; }
    public void setView(String view) { this.view = view; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    /** Title given to analytics. */
    public String getGATitle() { return title; }
    public PropertySet getPropertySet() { return propertySet; }
    public void setPropertySet(PropertySet propertySet) { this.propertySet = propertySet; }
    public List<AssetRef> getAssetRefList() { return assetRefList; }
    public void setAssetRefList(List<AssetRef> assetRefList) { this.assetRefList = assetRefList; }
}
