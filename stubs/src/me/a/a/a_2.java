package me.a.a;

import android.view.SurfaceView;

/** Stand-in for the visualizer library's manager: keeps what it is given and draws nothing. */
public class a_2 {

    private int sessionId;
    private SurfaceView view;
    private me.a.a.b.a_2[] renderers;

    /** Keeps the audio session id. */
    public void a(int sessionId) {
        this.sessionId = sessionId;
    }

    /** Keeps the view and the renderers. */
    public void a(SurfaceView view, me.a.a.b.a_2[] renderers) {
        this.view = view;
        this.renderers = renderers;
    }

    /** Releases the view and the renderers. */
    public void a() {
        view = null;
        renderers = null;
    }
}
