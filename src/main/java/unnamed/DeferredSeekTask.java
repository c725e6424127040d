/*
 * Seeks an oa1 player using hk1.f, which takes the track's l and m fields and the stored float.
 * While the player's track o is null, it queues itself again instead.
 */
package unnamed;

public final class DeferredSeekTask implements oa1.a {
    public final oa1 player;
    public final float position;
    public DeferredSeekTask(oa1 player, float position) {
        this.player = player;
        this.position = position;
    }
    @Override
    public final void run() {
        oa1 playerRef = this.player;
        q91 trackRef = playerRef.o;
        float posRef = this.position;
        if (trackRef == null) {
            // Adds a new task with the same player and position to u, then returns without
            // seeking.
            playerRef.u.add(new DeferredSeekTask(playerRef, posRef));
            return;
        }
        // Casting to int truncates the hk1.f result toward zero.
        playerRef.r((int)hk1.f(trackRef.l, trackRef.m, posRef));
    }
}
