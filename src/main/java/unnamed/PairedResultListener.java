/*
 * The same two fields serve two roles. As a supplier, they are combined into a CombinedSession
 * from a config and a device info. As a completion listener, they name a registry and the listener
 * to drop from it.
 */
package unnamed;

// The two values are suppliers in get() and a registry with its listener in onComplete().
public final class PairedResultListener implements ResultSupplier<CombinedSession>, CompletionListener {

    public final Object first;
    public final Object second;

    public PairedResultListener(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final CombinedSession get() {
        return new CombinedSession(
            ((ResultSupplier<SessionConfig>)first).get(),
            ((ResultSupplier<DeviceInfo>)second).get()
        );
    }

    @Override
    public final void onComplete(TaskResult taskResult) {
        ListenerRegistry registry = (ListenerRegistry)this.first;
        RegisteredListener listener = (RegisteredListener)this.second;
        // Removal is done under the registry's own lock so it cannot interleave with other code
        // that holds that lock; the task result itself is not read.
        synchronized (registry.lock) {
            registry.listeners.remove(listener);
            return;
        }
    }
}
