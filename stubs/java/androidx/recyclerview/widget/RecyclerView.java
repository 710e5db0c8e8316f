// Stand-in for androidx.recyclerview's RecyclerView: lays out every item that its adapter holds in
// one scrolling line, in the layout manager's orientation, and builds them again on
// notifyDataSetChanged. It recycles nothing.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private Adapter<?> adapter;
    private LinearLayout list;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts a scrolling line of the manager's orientation in place of what was shown.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        removeAllViews();
        ViewGroup scroll = layoutManager.orientation == HORIZONTAL
                ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(layoutManager.orientation);
        scroll.addView(list);
        addView(scroll);
        rebuild();
    }

    /**
     * Empty body: the animator is dropped, where the library would run it on item changes.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        // A null adapter throws here, while the library accepts null to clear the list.
        adapter.recyclerView = this;
        rebuild();
    }

    void rebuild() {
        if (list != null && adapter != null) {
            list.removeAllViews();
            fill(adapter);
        }
    }

    private <VH extends ViewHolder> void fill(Adapter<VH> adapter) {
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // viewType is always 0; the library passes the adapter's getItemViewType for the
            // position.
            VH holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, position);
            list.addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        final int orientation;

        LayoutManager(int orientation) {
            this.orientation = orientation;
        }
    }

    public abstract static class ItemAnimator {
    }
}
