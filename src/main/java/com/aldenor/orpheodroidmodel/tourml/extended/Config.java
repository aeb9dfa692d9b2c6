/*
 * Mutable holder for one Config element; ThemeManager walks configs in order, so the first config
 * defining a property or usage wins, while DownloadManager fetches the assets of all of them.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;

import java.util.ArrayList;
import java.util.List;

/**
 * A configuration entry of the application: theme properties and the assets they use.
 */
public class Config {
    private List<AssetRef> assetRefList = new ArrayList<>();
    private PropertySet propertySet = new PropertySet();

    public List<AssetRef> getAssetRefList() { return assetRefList; }
    public void setAssetRefList(List<AssetRef> assetRefList) { this.assetRefList = assetRefList; }
    public PropertySet getPropertySet() { return propertySet; }
    public void setPropertySet(PropertySet propertySet) { this.propertySet = propertySet; }
}
