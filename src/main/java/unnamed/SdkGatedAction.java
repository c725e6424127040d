/*
 * Queued task of type 7. On API level 37 or newer it runs an EntryCheck for the stored name
 * through the registry's runGuarded; on earlier levels it does nothing.
 */
package unnamed;

import android.os.Build;

public final class SdkGatedAction extends TaskQueue.TypedTask {

    public final RegistryOwner holder;
    public final String name;

    public SdkGatedAction(RegistryOwner owner, String str) {
        super((byte) 7);
        this.holder = owner;
        this.name = str;
    }

    @Override
    public final void execute() {
        EntryRegistry registry = this.holder.registry;
        if (Build.VERSION.SDK_INT >= 37) {
            ((Boolean) registry.runGuarded(new EntryCheck(registry, this.name))).booleanValue();
        }
    }
}
