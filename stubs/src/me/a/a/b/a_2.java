package me.a.a.b;

/** Stand-in for the visualizer library's renderer base class. */
public abstract class a_2 {
}
