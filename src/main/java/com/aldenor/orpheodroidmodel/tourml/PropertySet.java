/*
 * An ordered, mutable list of properties, filled in place while parsing.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.ArrayList;
import java.util.List;

public class PropertySet {
    private final List<Property> list = new ArrayList<>();

    public List<Property> getList() { return list; }
}
