/*
 * An immutable name and value pair; lookups compare the name exactly, case included, and return
 * the first match in the set.
 */
package com.aldenor.orpheodroidmodel.tourml;

/**
 * A named value of a PropertySet.
 */
public class Property {
    private final String name;
    private final String property;

    public Property(String name, String property) {
        this.name = name;
        this.property = property;
    }

    public String getName() { return name; }
    public String getProperty() { return property; }
}
