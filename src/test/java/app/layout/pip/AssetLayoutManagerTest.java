package app.layout.pip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Cell placement from assets/svc_layouts/four_layout.cfg. */
@RunWith(RobolectricTestRunner.class)
public class AssetLayoutManagerTest {
    @Test
    public void cellsTakeTheGridOfTheirCountOrOfTheLargestSmallerOne() {
        AssetLayoutManager manager = new AssetLayoutManager(RuntimeEnvironment.getApplication());
        manager.setSize(1000, 600);

        List<Cell> three = cells(3, false);
        manager.internalArrangeLayout(three, null);
        assertEquals("[create 500x300@0,0, create 500x300@500,0, create 500x300@250,300]", three.toString());

        // Five people: the grid of four; the fifth, shown before, must not stay over another cell.
        List<Cell> five = cells(5, true);
        manager.internalArrangeLayout(five, null);
        assertEquals("[change 500x300@0,0, change 500x300@500,0, change 500x300@0,300, change 500x300@500,300, hidden]",
                five.toString());
    }

    private static List<Cell> cells(int count, boolean rendered) {
        List<Cell> cells = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Cell cell = new Cell();
            cell.rendered = rendered;
            cell.placed = "shown before";
            cells.add(cell);
        }
        return cells;
    }

    /** Records where the layout put it last. */
    private static final class Cell implements ViewLayoutController {
        boolean rendered;
        String placed;

        @Override
        public void animateChangeView(int width, int height, int x, int y, boolean... immediately) {
            placed = "change " + width + "x" + height + "@" + x + "," + y;
        }

        @Override
        public void animateCreateView(int width, int height, int x, int y, boolean... immediately) {
            placed = "create " + width + "x" + height + "@" + x + "," + y;
        }

        @Override
        public void setPIPView(int width, int height, int x, int y) {
            placed = "pip " + width + "x" + height + "@" + x + "," + y;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public void hiddenView() {
            placed = "hidden";
        }

        @Override
        public boolean isViewRendered() {
            return rendered;
        }

        @Override
        public void setScale(float scale) {
        }

        @Override
        public String toString() {
            return placed;
        }
    }
}
