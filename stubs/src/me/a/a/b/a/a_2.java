package me.a.a.b.a;

/** Stand-in for one of the visualizer library's renderers: draws nothing. */
public class a_2 extends me.a.a.b.a_2 {

    public a_2() {
    }
}
