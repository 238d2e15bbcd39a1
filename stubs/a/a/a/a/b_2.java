package a.a.a.a;

/**
 * Stand-in for the blur library's parameters: the result's width a and height b, and the blur
 * radius c in pixels.
 */
public class b_2 {

    public int a;
    public int b;
    public int c;
}
