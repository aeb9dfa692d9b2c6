/*
 * Mutable holder for one parsed tour file; stops reach their media only through asset refs that
 * name ids in assetList.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour in one language: its stops in file order and the assets they refer to.
 */
public class Tour {
    private String id;
    /**
     * Matched exactly against a requested language by DataFilesPersistence.getTours and
     * getTourById.
     */
    private String lang;
    private String title;
    private String description;
    /**
     * Final and filled in place while parsing, so its order is the order of Stop elements in the
     * file.
     */
    private final List<Stop> stopList = new ArrayList<>();
    private List<Asset> assetList = new ArrayList<>();
    /**
     * Defaults to an empty set, so colour lookups on the tour work before one is set.
     */
    private PropertySet propertySet = new PropertySet();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public List<Stop> getStopList() { return stopList; }
    public List<Asset> getAssetList() { return assetList; }
    public void setAssetList(List<Asset> assetList) { this.assetList = assetList; }
    public PropertySet getPropertySet() { return propertySet; }
    public void setPropertySet(PropertySet propertySet) { this.propertySet = propertySet; }
}
