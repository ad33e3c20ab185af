// Stand-in for the loader manager of the androidx loader library that the app was built with: it
// keeps its owner and the owner's store.
package androidx.loader.app;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class LoaderManagerImpl extends LoaderManager {
    public final LifecycleOwner owner;
    public final ViewModelStore store;

    public LoaderManagerImpl(LifecycleOwner owner, ViewModelStore store) {
        this.owner = owner;
        this.store = store;
    }

    /**
     * Prints the owner and store, unlike the library, which prints its loaders.
     */
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print(prefix);
        writer.print("owner=");
        writer.println(owner);
        writer.print(prefix);
        writer.print("store=");
        writer.println(store);
    }
}
