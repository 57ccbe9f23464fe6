/*
 * Single-method callback that receives an OfflineEffect to act on.
 */
package app.resources2;

import io.zentevan.taskmanager.OfflineEffect;

public interface EffectCallback {
	public void apply(OfflineEffect effect);
}
