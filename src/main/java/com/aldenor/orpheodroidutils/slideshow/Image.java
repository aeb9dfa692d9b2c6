package com.aldenor.orpheodroidutils.slideshow;

/**
 * An image of a slideshow: the uri of its source and its description.
 */
public class Image {
    public String uri;
    public String description;
}
