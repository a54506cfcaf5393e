package com.example.pinchuzudesign2.tools;

/**
 * A pull-to-refresh container. The list screens only declare a field of this type (they refresh
 * with XListView), so it holds nothing.
 */
public class PullDownView {
}
