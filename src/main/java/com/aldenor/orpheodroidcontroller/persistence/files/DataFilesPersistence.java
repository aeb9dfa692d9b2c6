/*
 * Implements IDataPersistence by parsing XML files synchronously with the platform DOM parser,
 * reading them again on every request with nothing cached. readTour and readApplication map
 * elements to the model classes through the children, child, text, propertySet, assets and
 * assetRefs helpers, which look only at direct child elements. Each public method turns any
 * exception from reading or parsing into onFailure, then calls the success callback outside the
 * try, so a handler's own exception is not reported as a load failure. sourceFile is shared with
 * DownloadManager, so both agree on where a source lives.
 */
package com.aldenor.orpheodroidcontroller.persistence.files;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidui.Language;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Config;
import com.aldenor.orpheodroidui.BrateriaApplication;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Tour data kept in files under getExternalFilesDir(null): application.xml, tours/*.xml (one
 * TourML tour a file), assets/ (downloaded sources, by the file name of their uri).
 */
public class DataFilesPersistence implements IDataPersistence {

    private final Context context;
    private final File dir;

    public DataFilesPersistence(Context context) {
        this.context = context;
        this.dir = context.getExternalFilesDir(null);
    }

    /** The file that holds the downloaded source of this uri. */
    public static File sourceFile(File dir, String uri) {
        // Keeps only the text after the last '/', so a uri ending in /media/maps.zip maps to
        // assets/maps.zip; uris ending in the same file name share one file, and a uri with no '/'
        // is used whole.
        return new File(dir, "assets/" + uri.substring(uri.lastIndexOf('/') + 1));
    }

    @Override
    public String getApplicationId() {
        try {
            // Any failure, including a missing or malformed application.xml, gives null rather
            // than an exception.
            return readApplication().getId();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void getApplicationById(String id, PersistenceHandler handler) {
        Application application;
        try {
            application = readApplication();
        } catch (Exception e) {
            handler.onFailure(e);
            return;
        }
        handler.onSuccessLoadApplication(application);
    }

    @Override
    public void getSourceByUri(String uri, PersistenceHandler handler) {
        File file = sourceFile(dir, uri);
        if (file.exists()) handler.onSuccessLoadSource(new SourceDB(uri, file.getAbsolutePath()));
        else handler.onFailure(new FileNotFoundException(file.getPath()));
    }

    @Override
    public void getTours(String lang, PersistenceHandler handler) {
        List<Tour> tours = new ArrayList<>();
        try {
            // A null lang keeps every tour; otherwise the tour's lang attribute must match
            // exactly.
            for (Tour tour : readTours()) if (lang == null || lang.equals(tour.getLang())) tours.add(tour);
        } catch (Exception e) {
            handler.onFailure(e);
            return;
        }
        handler.onSuccessLoadTours(tours);
    }

    /** When tours of several languages share the id (the menu tour), the chosen language's wins. */
    @Override
    public void getTourById(String tourId, PersistenceHandler handler) {
        Tour found = null;
        try {
            // The cast runs inside the try, so a context whose application is not a
            // BrateriaApplication ends in onFailure.
            Language language = ((BrateriaApplication) context.getApplicationContext()).getLanguage();
            for (Tour tour : readTours()) {
                // The first tour with the id is taken, and a later one replaces it only when its
                // lang equals the chosen language. With tours/a.xml in en and tours/b.xml in fr
                // sharing the id and fr chosen, a is taken then replaced by b; with no language
                // chosen a stays.
                if (tour.getId().equals(tourId) && (found == null || language != null && language.getLang().equals(tour.getLang()))) found = tour;
            }
        } catch (Exception e) {
            handler.onFailure(e);
            return;
        }
        if (found != null) handler.onSuccessLoadTour(found);
        else handler.onFailure(new NoSuchElementException("tour " + tourId));
    }

    private List<Tour> readTours() throws Exception {
        List<Tour> tours = new ArrayList<>();
        // listFiles returns null when tours/ is missing, and Arrays.sort then throws
        // NullPointerException, which the callers report through onFailure.
        File[] files = new File(dir, "tours").listFiles((d, name) -> name.endsWith(".xml"));
        // Sorting by path gives a fixed file-name order, which getTourById's choice between
        // same-id tours depends on.
        Arrays.sort(files);
        for (File file : files) tours.add(readTour(file));
        return tours;
    }

    private static Tour readTour(File file) throws Exception {
        Element root = parse(file);
        Element metadata = child(root, "TourMetadata");
        Tour tour = new Tour();
        // getAttribute returns an empty string for an absent attribute, so id and lang are never
        // null here.
        tour.setId(root.getAttribute("id"));
        tour.setLang(root.getAttribute("lang"));
        tour.setTitle(text(metadata, "Title"));
        tour.setDescription(text(metadata, "Description"));
        tour.setPropertySet(propertySet(metadata));
        for (Element element : children(root, "Stop")) {
            Stop stop = new Stop();
            stop.setId(element.getAttribute("id"));
            stop.setTourId(tour.getId());
            stop.setView(element.getAttribute("view"));
            stop.setTitle(text(element, "Title"));
            stop.setPropertySet(propertySet(element));
            stop.setAssetRefList(assetRefs(element));
            tour.getStopList().add(stop);
        }
        // Assets are read from direct children of the root, after the stops, and every stop
        // resolves its refs against this one list.
        tour.setAssetList(assets(root));
        return tour;
    }

    private Application readApplication() throws Exception {
        Element root = parse(new File(dir, "application.xml"));
        Application application = new Application();
        application.setId(root.getAttribute("id"));
        // A missing ApplicationMetadata makes child return null, which children turns into an
        // empty list, so the application then has no configs.
        for (Element element : children(child(root, "ApplicationMetadata"), "Config")) {
            Config config = new Config();
            config.setPropertySet(propertySet(element));
            config.setAssetRefList(assetRefs(element));
            application.getApplicationMetadata().getConfigList().add(config);
        }
        application.setAssetList(assets(root));
        return application;
    }

    private static List<Asset> assets(Element parent) {
        List<Asset> assets = new ArrayList<>();
        for (Element element : children(parent, "Asset")) {
            Asset asset = new Asset();
            asset.setId(element.getAttribute("id"));
            for (Element source : children(element, "Source")) asset.getSourceList().add(new Source(source.getAttribute("uri")));
            asset.setPropertySet(propertySet(element));
            assets.add(asset);
        }
        return assets;
    }

    private static List<AssetRef> assetRefs(Element parent) {
        List<AssetRef> refs = new ArrayList<>();
        for (Element ref : children(parent, "AssetRef")) refs.add(new AssetRef(ref.getAttribute("id"), ref.getAttribute("usage")));
        return refs;
    }

    private static PropertySet propertySet(Element parent) {
        PropertySet set = new PropertySet();
        for (Element p : children(child(parent, "PropertySet"), "Property")) {
            // Values are trimmed of surrounding whitespace; with no PropertySet element the set
            // stays empty.
            set.getList().add(new Property(p.getAttribute("name"), p.getTextContent().trim()));
        }
        return set;
    }

    private static Element parse(File file) throws Exception {
        // The default factory is not namespace-aware, so tags are matched by their literal name,
        // prefix included.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        if (parent == null) return list;
        // Walks direct children only, unlike getElementsByTagName, so a nested Stop or Asset is
        // not picked up; a null parent gives an empty list.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) list.add((Element) n);
        }
        return list;
    }

    private static Element child(Element parent, String tag) {
        List<Element> list = children(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element parent, String tag) {
        Element element = child(parent, tag);
        return element == null ? null : element.getTextContent().trim();
    }
}
