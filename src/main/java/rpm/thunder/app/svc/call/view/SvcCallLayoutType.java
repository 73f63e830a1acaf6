/*
 * Names the two call layouts, each with a display label.
 */
package rpm.thunder.app.svc.call.view;

public enum SvcCallLayoutType {
    SPEAKER("Speaker View"), GALLERY("Gallery View");

    public String name;

    SvcCallLayoutType(String name) {
        this.name = name;
    }
}
