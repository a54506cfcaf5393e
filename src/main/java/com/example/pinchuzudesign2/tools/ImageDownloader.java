package com.example.pinchuzudesign2.tools;

/**
 * The banner's picture loader. BasicMapActivity only constructs it (it loads the picture on its
 * own thread), so it holds nothing.
 */
public class ImageDownloader {
}
