/*
 * Answers theme lookups from the Application held in one shared instance, which stays empty until
 * setApplication is called; before that each lookup gives null or the default. Property and asset
 * lookups walk the configs in list order, so the first config that defines a name or usage wins.
 */
package com.aldenor.orpheodroidcontroller.managers.theme;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Config;

/**
 * The application's theme: the properties and assets of its configs (application.xml).
 */
public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();
    private Application application;

    public static ThemeManager getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public boolean isProperty(String name) {
        return "true".equalsIgnoreCase(getProperty(name));
    }

    /**
     * Reads the property as a decimal int through TourMLManager.parseInt; an absent property gives
     * defaultColor, a non-numeric one throws NumberFormatException.
     */
    public int getColor(String name, int defaultColor) {
        Integer color = TourMLManager.parseInt(getProperty(name));
        return color == null ? defaultColor : color;
    }

    /** The first source uri of the asset whose config ref has this usage, or null. */
    public String getAssetUri(String usage) {
        if (application == null) return null;
        for (Config config : application.getApplicationMetadata().getConfigList()) {
            for (AssetRef ref : config.getAssetRefList()) {
                // A ref with the usage but no matching asset is skipped and the search continues,
                // unlike TourMLManager.getAsset(Tour, Stop, String).
                Asset asset = usage.equals(ref.getUsage()) ? TourMLManager.getAsset(application.getAssetList(), ref.getId()) : null;
                if (asset != null) return asset.getSourceList().get(0).getUri();
            }
        }
        return null;
    }

    private String getProperty(String name) {
        if (application == null) return null;
        for (Config config : application.getApplicationMetadata().getConfigList()) {
            for (Property property : config.getPropertySet().getList()) if (property.getName().equals(name)) return property.getProperty();
        }
        return null;
    }
}
