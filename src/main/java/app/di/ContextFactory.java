/*
 * Supplies the application Context by calling AppModule.provideApplication on every get, using the
 * one module passed at construction.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;

import java.util.Objects;

public final class ContextFactory implements Factory {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // A null from the module becomes a NullPointerException with this message instead of reaching
    // callers.
    return Objects.requireNonNull(
        module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory create(AppModule module) {
    return new ContextFactory(module);
  }
}
