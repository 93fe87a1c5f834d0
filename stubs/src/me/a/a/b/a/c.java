package me.a.a.b.a;

/** Stand-in for one of the visualizer library's renderers: keeps its flag and draws nothing. */
public class c extends me.a.a.b.a_2 {

    private final boolean flag;

    public c(boolean flag) {
        this.flag = flag;
    }
}
