// Stand-in for com.jama.carouselview.CarouselViewListener (CarouselView library).
// Why: the com.jama.carouselview library is not served by any package registry reachable from
// this build, so this small source stand-in replaces it. Only the members the app uses exist.
package com.jama.carouselview;

import android.view.View;

/** Binds one page of a CarouselView: the inflated page view and its position. */
public interface CarouselViewListener {
    void onBindView(View view, int position);
}
