// Stand-in for SuperSLiM's grid section manager (com.tonicartos:superslim): its id and its layout
// params, with the members the adapters set. The LayoutManager beside it reads them.
package com.tonicartos.superslim;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class GridSLM {

    /** The grid section manager's id. */
    public static int ID = 2;

    public static class LayoutParams extends RecyclerView.LayoutParams {

        /** How a header shows; non-zero marks the item as its section's header. */
        public int headerDisplay;
        /** Whether a header's start and end margins are automatic. */
        public boolean headerStartMarginIsAuto, headerEndMarginIsAuto;
        int sectionManager, firstPosition, columnWidth;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** The section manager's id. */
        public void setSlm(int sectionManager) {
            this.sectionManager = sectionManager;
        }

        /** The adapter position of the section's first item. */
        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        /** The least width of a grid column, in pixels. */
        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }
    }
}
