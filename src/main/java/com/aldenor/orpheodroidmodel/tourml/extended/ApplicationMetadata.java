/*
 * Holds the configs in document order; the list is filled in place.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

import java.util.ArrayList;
import java.util.List;

public class ApplicationMetadata {
    private final List<Config> configList = new ArrayList<>();

    public List<Config> getConfigList() { return configList; }
}
