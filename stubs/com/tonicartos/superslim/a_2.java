// Stand-in for SuperSLiM's grid section manager (com.tonicartos:superslim, named a_2 where the
// adapters use it): its id (g) and its layout params (a_3), with the members the adapters set.
// The LayoutManager beside it reads them.
package com.tonicartos.superslim;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class a_2 {

    /** The grid section manager's id. */
    public static int g = 2;

    public static class a_3 extends RecyclerView.LayoutParams {

        /** How a header shows; non-zero marks the item as its section's header. */
        public int f;
        /** Whether a header's start (i) and end (j) margins are automatic. */
        public boolean i, j;
        int sectionManager, firstPosition, columnWidth;

        public a_3(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** The section manager's id. */
        public void r(int sectionManager) {
            this.sectionManager = sectionManager;
        }

        /** The adapter position of the section's first item. */
        public void q(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        /** The least width of a grid column, in pixels. */
        public void v(int columnWidth) {
            this.columnWidth = columnWidth;
        }
    }
}
