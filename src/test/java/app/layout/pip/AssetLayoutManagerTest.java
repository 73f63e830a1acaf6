/*
 * Checks where AssetLayoutManager and SlidingLayoutManager place cells, using Cell, a
 * ViewLayoutController that records its last placement as text such as "create 500x300@0,0", along
 * with its last scale. Each test sets a screen size, builds cells with cells(), arranges them, and
 * compares the recorded strings or scales.
 */
package app.layout.pip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.svc.call.bitmap.ResolutionHelper;

/** Cell placement from assets/svc_layouts/four_layout.cfg, and in the sliding row of slots. */
@RunWith(RobolectricTestRunner.class)
public class AssetLayoutManagerTest {
    @Test
    public void cellsTakeTheGridOfTheirCountOrOfTheLargestSmallerOne() {
        AssetLayoutManager manager = new AssetLayoutManager(RuntimeEnvironment.getApplication());
        manager.setSize(1000, 600);

        // On 1000x600, three cells form a 2x2 grid of 500x300 cells; the third is centred alone on
        // the second row at x 250, which is (1000 - 500) / 2.
        List<Cell> three = cells(3, false);
        manager.internalArrangeLayout(three, null);
        assertEquals("[create 500x300@0,0, create 500x300@500,0, create 500x300@250,300]", three.toString());
        // The standard size the cells were picked from stays as it was.
        assertArrayEquals(new int[] {480, 270}, ResolutionHelper.pickResolution(1000, 600, 2));

        // Five people: the grid of four; the fifth, shown before, must not stay over another cell.
        List<Cell> five = cells(5, true);
        // Cells that were already rendered are moved with change instead of create, and the fifth
        // is hidden.
        manager.internalArrangeLayout(five, null);
        assertEquals("[change 500x300@0,0, change 500x300@500,0, change 500x300@0,300, change 500x300@500,300, hidden]",
                five.toString());
    }

    @Test
    public void withoutALocalCellNewContentOnThePeoplePageStaysOffScreen() {
        AssetLayoutManager manager = new AssetLayoutManager(RuntimeEnvironment.getApplication());
        manager.setSize(1000, 600);
        List<Cell> people = cells(2, false);
        List<Cell> content = cells(1, false);
        // With no local cell, the row of two 500x300 people cells is centred vertically at y 150,
        // which is (600 - 300) / 2. Content is 1000x562, the 16:9 height for a width of 1000,
        // placed one screen width to the left at x -1000 and at y 19, which is (600 - 562) / 2.
        manager.arrangeLayout(null, people, content, null);
        assertEquals("[create 500x300@0,150, create 500x300@500,150]", people.toString());
        assertEquals("[create 1000x562@-1000,19]", content.toString());

        // Wider than 16:9.
        manager.setSize(2000, 600);
        content = cells(1, false);
        manager.internalArrangeLayout(people, content);
        // At 2000x600 the height limits the size instead: 600 * 16 / 9 gives a width of 1066, and
        // x -2000 is again one screen width off to the left.
        assertEquals("[create 1066x600@-2000,0]", content.toString());
    }

    @Test
    public void slidingCellsTakeTheExactScaleOfTheirSlotOrNone() {
        SlidingLayoutManager manager = new SlidingLayoutManager();
        manager.setSize(3000, 1200);
        Cell local = cells(1, false).get(0);
        manager.arrangeLayout(local, null, null, null);
        // The local cell alone is followed by a grid without one.
        List<Cell> people = cells(2, false);
        manager.arrangeLayout(null, people, null, null);
        // The delta is 0, so the scale must equal the float 3000f / 320 exactly.
        assertEquals(3000f / 320, people.get(0).scale, 0f);

        // A screen too small for a slot size.
        manager = new SlidingLayoutManager();
        manager.setSize(1000, 600);
        manager.arrangeLayout(null, people, null, null);
        // The same people list is reused, and its earlier scale is overwritten with 0, so the
        // manager sets the scale even when no slot fits.
        assertEquals(0f, people.get(0).scale, 0f);
    }

    private static List<Cell> cells(int count, boolean rendered) {
        List<Cell> cells = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Cell cell = new Cell();
            cell.rendered = rendered;
            // Every cell starts as "shown before", so a cell the layout never touches shows that
            // text in toString.
            cell.placed = "shown before";
            cells.add(cell);
        }
        return cells;
    }

    /** Records where the layout put it last. */
    private static final class Cell implements ViewLayoutController {
        boolean rendered;
        String placed;
        float scale;

        @Override
        public void animateChangeView(int width, int height, int x, int y, boolean... immediately) {
            // Size and position are joined into one string so a whole layout can be compared with
            // a single assertEquals.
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
            // Every cell reports itself visible, so visibility never changes what the managers do
            // in these tests.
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
            this.scale = scale;
        }

        @Override
        public String toString() {
            return placed;
        }
    }
}
