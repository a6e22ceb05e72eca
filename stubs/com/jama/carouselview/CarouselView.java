// Stand-in for com.jama.carouselview.CarouselView (CarouselView library).
// Why: the com.jama.carouselview library is not served by any package registry reachable from
// this build, so this small source stand-in replaces it. Only the members the app uses exist.
package com.jama.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal, page-snapping carousel: a RecyclerView with a PagerSnapHelper. Set size, resource
 * (the layout inflated for every page) and the view listener (binds each page), then call show().
 * The page indicator of the original library is not drawn, so hideIndicator changes nothing.
 */
public class CarouselView extends FrameLayout {
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private int size;
    private int resource;
    private int currentPosition;
    private CarouselViewListener viewListener;
    private CarouselScrollListener scrollListener;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                currentPosition = snappedPosition();
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(rv, newState, currentPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScrolled(rv, dx, dy);
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setCarouselViewListener(CarouselViewListener listener) {
        this.viewListener = listener;
    }

    public void setCarouselScrollListener(CarouselScrollListener listener) {
        this.scrollListener = listener;
    }

    public void hideIndicator(boolean hide) {
    }

    /** Builds the pages: size pages, each inflated from resource and bound by the view listener. */
    public void show() {
        recyclerView.setAdapter(new PageAdapter(size, resource));
        if (currentPosition >= size) {
            currentPosition = 0;
        }
    }

    /** The page the carousel has snapped to. */
    public int getCurrentItem() {
        return currentPosition;
    }

    /** Scrolls straight to the page at this position (ignored when out of range). */
    public void setCurrentItem(int item) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || item < 0 || item >= adapter.getItemCount()) {
            return;
        }
        currentPosition = item;
        recyclerView.scrollToPosition(item);
        // Once laid out, centre the page the way the snap helper would after a swipe.
        recyclerView.post(() -> {
            View page = layoutManager.findViewByPosition(item);
            if (page == null) {
                return;
            }
            int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, page);
            if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
                recyclerView.scrollBy(distance[0], distance[1]);
            }
        });
    }

    private int snappedPosition() {
        View snapped = snapHelper.findSnapView(layoutManager);
        if (snapped == null) {
            return currentPosition;
        }
        int position = layoutManager.getPosition(snapped);
        return position == RecyclerView.NO_POSITION ? currentPosition : position;
    }

    private final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;
        private final int layout;

        PageAdapter(int count, int layout) {
            this.count = count;
            this.layout = layout;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View page = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (viewListener != null) {
                viewListener.onBindView(holder.itemView, position);
            }
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
