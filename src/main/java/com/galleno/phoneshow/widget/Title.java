package com.galleno.phoneshow.widget;

/**
 * Title bar of a call overlay. The overlays only keep an unused reference to it.
 */
public class Title {
}
