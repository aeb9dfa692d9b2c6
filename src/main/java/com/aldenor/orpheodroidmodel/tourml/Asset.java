/*
 * A downloadable item: the id that asset refs point at, its sources in document order and its
 * properties; the source list is filled in place, and lookups use the first source.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

public class Asset {
    private String id;
    private final List<Source> sourceList = new ArrayList<>();
    private PropertySet propertySet = new PropertySet();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public List<Source> getSourceList() { return sourceList; }
    public PropertySet getPropertySet() { return propertySet; }
    public void setPropertySet(PropertySet propertySet) { this.propertySet = propertySet; }
}
