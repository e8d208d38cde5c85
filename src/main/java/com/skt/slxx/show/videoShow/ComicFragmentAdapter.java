/*
 * Declares a class with no fields or methods.
 */
package com.skt.slxx.show.videoShow;

public class ComicFragmentAdapter  {

}
