/*
 * Mutable holder for application.xml: an id, one metadata object holding the configs, and the
 * asset list that config refs resolve against.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import com.aldenor.orpheodroidmodel.tourml.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's own data (application.xml): its configs and their assets.
 */
public class Application {
    private String id;
    /**
     * Final and created with the object, so getApplicationMetadata never returns null.
     */
    private final ApplicationMetadata applicationMetadata = new ApplicationMetadata();
    private List<Asset> assetList = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public ApplicationMetadata getApplicationMetadata() { return applicationMetadata; }
    public List<Asset> getAssetList() { return assetList; }
    public void setAssetList(List<Asset> assetList) { this.assetList = assetList; }
}
