/*
 * Callbacks for people, content and local preview sources being added, updated or removed, each
 * keyed by a source id; the adds carry frame width and height.
 */
package app.svc.call.source;

public interface SourceListener {
    void addPeople(String id, int width, int height);

    void removePeople(String id);

    void updatePeople(String id, int width, int height);

    void addContent(String id, int width, int height);

    void removeContent(String id);

    void updateContent(String id, int width, int height);

    void addLocalPreview(String sourceId, int width, int height, float aspectRatio, int color, boolean mirror);

    void removeLocalPreview(String sourceId);
}
