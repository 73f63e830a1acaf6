/*
 * Shrinks a cell into the picture-in-picture window at y 0, reading the manager's width and height
 * when it runs rather than when it was created.
 */
package app.layout.pip;

public class PipLayoutRunnable implements Runnable {

    public final AbstractLayoutManager layout;
    public final ViewLayoutController cell;
    public PipLayoutRunnable(AbstractLayoutManager layout, ViewLayoutController cell) {
        this.layout = layout;
        this.cell = cell;
    }

    @Override
    public void run() {
        cell.setPIPView(layout.width / 5, layout.height / 5, layout.width * 4 / 5 , 0 );

    }
}
