package app.di;

import f.b.b_2;

import java.util.Objects;

import m.e0;

public final class OkHttpClientFactory implements b_2 {
  private final AppModule module;

  public OkHttpClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public e0 get() {
    return Objects.requireNonNull(
        module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2 create(AppModule module) {
    return new OkHttpClientFactory(module);
  }
}
