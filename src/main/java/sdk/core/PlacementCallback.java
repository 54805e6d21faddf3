/*
 * A Function1 callback that, when invoked, shows its AdSlot under the stored key with an
 * InterstitialListenerAdapter built from tag and force, then returns Boolean.TRUE.
 */
package sdk.core;

import peldero.AdSlot;

import kotlin.jvm.functions.Function1;

public final class PlacementCallback implements Function1 {
    public final AdSlot placement;
    public final String key;
    public final boolean force;
    public final String tag;

    public PlacementCallback(AdSlot placement, String key, boolean force, String tag) {
        this.placement = placement;
        this.key = key;
        this.force = force;
        this.tag = tag;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Boolean) obj).booleanValue();
        placement.show(key, new InterstitialListenerAdapter(tag, force));
        return Boolean.TRUE;
    }
}
