/*
 * Looks things up in the parsed tour model: properties of stops and tours, stops by id or view,
 * and assets and sources through a stop's asset refs. Each lookup is a linear scan that returns
 * the first match, so on duplicate names or ids the earliest in file order wins. Property values
 * come back as raw strings, and parseInt turns them into Integers for the int and colour getters.
 * The static getAsset and parseInt are also called by DownloadManager and ThemeManager.
 */
package com.aldenor.orpheodroidcontroller.managers.tourml;

import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidutils.slideshow.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a tour's data: properties (null when absent), stops, and assets by their ref's usage.
 * Colours are decimal ARGB ints.
 */
public class TourMLManager {

    private static final TourMLManager instance = new TourMLManager();

    public static TourMLManager getInstance() {
        return instance;
    }

    public String getProperty(Stop stop, String name) {
        return stop == null ? null : getProperty(stop.getPropertySet(), name);
    }

    /** The value of the first of the names that the stop has. */
    public String getProperty(Stop stop, List<String> names) {
        // Names are tried in list order, so earlier names take precedence; a null stop gives null.
        for (String name : names) {
            String value = getProperty(stop, name);
            if (value != null) return value;
        }
        return null;
    }

    public Integer getIntProperty(Stop stop, String name) {
        return parseInt(getProperty(stop, name));
    }

    public Integer getColorProperty(Stop stop, String name) {
        return getIntProperty(stop, name);
    }

    public Integer getColorProperty(Tour tour, String name) {
        return parseInt(getProperty(tour.getPropertySet(), name));
    }

    public Stop getStopById(Tour tour, String id) {
        // A null tour, or no stop with this id, gives null.
        if (tour != null) for (Stop stop : tour.getStopList()) if (stop.getId().equals(id)) return stop;
        return null;
    }

    public List<Stop> getStopsByView(Tour tour, String view) {
        List<Stop> stops = new ArrayList<>();
        for (Stop stop : tour.getStopList()) if (view.equals(stop.getView())) stops.add(stop);
        return stops;
    }

    /** The asset of the stop's first ref with this usage. */
    public Asset getAsset(Tour tour, Stop stop, String usage) {
        if (tour == null || stop == null) return null;
        for (AssetRef ref : stop.getAssetRefList()) {
            // Only the first ref with the usage is considered: if its id matches no asset the
            // result is null, even when a later ref with the same usage would match.
            if (usage.equals(ref.getUsage())) return getAsset(tour.getAssetList(), ref.getId());
        }
        return null;
    }

    public Source getSource(Tour tour, Stop stop, String usage) {
        Asset asset = getAsset(tour, stop, usage);
        // Takes the asset's first source; an asset with an empty source list throws
        // IndexOutOfBoundsException.
        return asset == null ? null : asset.getSourceList().get(0);
    }

    /** The stop's "image" assets, each with its first source and its description property. */
    public List<Image> getImages(Tour tour, Stop stop) {
        List<Image> images = new ArrayList<>();
        for (AssetRef ref : stop.getAssetRefList()) {
            Asset asset = "image".equals(ref.getUsage()) ? getAsset(tour.getAssetList(), ref.getId()) : null;
            if (asset == null) continue;
            Image image = new Image();
            image.uri = asset.getSourceList().get(0).getUri();
            // Null when the asset has no description property.
            image.description = getProperty(asset.getPropertySet(), "description");
            images.add(image);
        }
        return images;
    }

    /** The asset of this id in the list, or null. */
    public static Asset getAsset(List<Asset> assets, String id) {
        for (Asset asset : assets) if (asset.getId().equals(id)) return asset;
        return null;
    }

    private static String getProperty(PropertySet set, String name) {
        for (Property property : set.getList()) if (property.getName().equals(name)) return property.getProperty();
        return null;
    }

    public static Integer parseInt(String value) {
        // Integer.valueOf parses decimal with an optional sign, so "-1" gives -1 and a non-numeric
        // value throws NumberFormatException.
        return value == null ? null : Integer.valueOf(value);
    }
}
