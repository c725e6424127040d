/*
 * The viewport scroll listener registered with the minimap. It keeps a reference to its owner.
 */
package unnamed;

import com.obtatec.xeq.ui.EqMinimapView;

/** The minimap's listener; the minimap scrolls its owner's band view. */
public final class MinimapScrollHandler implements EqMinimapView.ViewportScrollListener {
    public final Object owner;

    public MinimapScrollHandler(Object owner) {
        this.owner = owner;
    }
}
