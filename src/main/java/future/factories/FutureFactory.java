/*
 * Returns a new, uncompleted raw CompletableFuture from a static method.
 */
package future.factories;

import java.util.concurrent.CompletableFuture;

public abstract class FutureFactory {
	public static CompletableFuture newFuture() {
		return new CompletableFuture();
	}
}
