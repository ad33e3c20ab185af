// Stand-in for the loader manager of the support library that the app was built with: it keeps its
// owner and the owner's store.
package a.k.a;

import a.j.g;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class b_2 extends a_2 {
    public final g owner;
    public final Object store;

    public b_2(g owner, Object store) {
        this.owner = owner;
        this.store = store;
    }

    @Override
    public void a(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print(prefix);
        writer.print("owner=");
        writer.println(owner);
        writer.print(prefix);
        writer.print("store=");
        writer.println(store);
    }
}
