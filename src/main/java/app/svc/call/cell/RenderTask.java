/*
 * Render loop for three lists of cells, driven by an Android Handler.
 */
package app.svc.call.cell;

import android.os.Handler;
import android.util.Log;

import java.util.List;

public class RenderTask<T extends CellView> implements Runnable {

    public Handler handler;
    public List<T> cells;
    public List<T> contentCells;
    public List<T> peopleCells;
    /**
     * Frame rate for rescheduling; 0 means 30, so the delay is 1000/30 = 33 ms by integer
     * division, and 15 gives 66 ms.
     */
    public long fps = 0;
    
    
    public RenderTask(Handler handler, List<T> cells, List<T> contentCells, List<T> peopleCells) {
        this.handler = handler;
        this.cells = cells;
        this.contentCells = contentCells;
        this.peopleCells = peopleCells;
    }

    /**
     * Asks every cell in each non-null list to render, then posts itself again, so one post keeps
     * the loop running until the task is removed from the handler.
     */
    public void run() {
        if(cells != null){
            for (T cell : cells) {
                cell.requestRender();
            }
        }
        if(contentCells != null){
            for (T contentCell : contentCells) {
                Log.i("SVCGlRenderTask", "contentCell.requestRender()");
                contentCell.requestRender();
            }
        }
        if(peopleCells != null){
            for (T peopleCell : peopleCells) {
                peopleCell.requestRender();
            }
        }


        // an unset frame rate falls back to 30 fps
		handler.postDelayed(this, 1000 / (fps == 0 ? 30 : fps));
    }

}
