// Stand-in for com.jama.carouselview.CarouselScrollListener (CarouselView library).
// Why: the com.jama.carouselview library is not served by any package registry reachable from
// this build, so this small source stand-in replaces it. Only the members the app uses exist.
package com.jama.carouselview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll events of a CarouselView's RecyclerView. onScrollStateChanged also gets the position of
 * the page the snap helper has settled on (or is settling on).
 */
public interface CarouselScrollListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState, int position);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
