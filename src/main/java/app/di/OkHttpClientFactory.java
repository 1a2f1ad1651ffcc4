/*
 * Supplies an OkHttpClient by delegating every get to AppModule.provideOkHttpClient, with no
 * caching in this factory.
 */
package app.di;

import dagger.internal.Factory;

import java.util.Objects;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory {
  private final AppModule module;

  public OkHttpClientFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // A null from the module is turned into a NullPointerException carrying this message.
    return Objects.requireNonNull(
        module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory create(AppModule module) {
    return new OkHttpClientFactory(module);
  }
}
