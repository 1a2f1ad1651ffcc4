package app.di;

import android.content.Context;

import f.b.b_2;

import java.util.Objects;

public final class ContextFactory implements b_2 {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Objects.requireNonNull(
        module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2 create(AppModule module) {
    return new ContextFactory(module);
  }
}
