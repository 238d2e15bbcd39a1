package b.a;

/**
 * Stand-in for the permission library's request: a() goes on and asks for the permission, b()
 * gives up.
 */
public interface b_2 {

    void a();

    void b();
}
