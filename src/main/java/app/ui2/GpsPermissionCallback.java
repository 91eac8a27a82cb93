package app.ui2;

/**
 * Only holds the map fragment given to its constructor.
 */
public final class GpsPermissionCallback implements d.c.b.b.j.b_2.a {
    public final MapFragment fragment;

    public GpsPermissionCallback(MapFragment fragment) {
        this.fragment = fragment;
    }
}
