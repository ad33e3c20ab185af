package a.k.a;

import a.j.g;
import a.j.t;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class a_2 {

    /**
     * Wraps the component in a b_2, together with the value its d() returns.
     */
    public static <T extends g & t> a_2 b(T component) {
        return new b_2(component, component.d());
    }

    @Deprecated
    abstract public void a(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

}
