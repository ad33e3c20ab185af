/*
 * Gives a loader manager for an owner that is both a lifecycle owner and a view model store owner.
 * The manager is built from the owner and that owner's store.
 */
package androidx.loader.app;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class LoaderManager {

    /**
     * Wraps the owner in a LoaderManagerImpl, together with its view model store.
     */
    public static <T extends LifecycleOwner & ViewModelStoreOwner> LoaderManager getInstance(T owner) {
        // A new manager is built on every call and nothing is cached here, so two calls for one
        // owner give two objects.
        return new LoaderManagerImpl(owner, owner.getViewModelStore());
    }

    @Deprecated
    abstract public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

}
