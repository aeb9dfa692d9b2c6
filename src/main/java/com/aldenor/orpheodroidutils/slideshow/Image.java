package com.aldenor.orpheodroidutils.slideshow;

/**
 * An image of a slideshow: the uri of its source, its title and description.
 */
public class Image {
    public String uri;
    public String description;
    public String title;
}
