/*
 * Produces a Retrofit on every get by first resolving an OkHttpClient from its provider, then
 * passing that client to AppModule.provideRetrofitBuilder.
 */
package app.di;

import javax.inject.Provider;

import dagger.internal.Factory;

import java.util.Objects;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitBuilderFactory implements Factory {
  private final AppModule module;

  private final Provider okHttpClientProvider;

  public RetrofitBuilderFactory(AppModule module, Provider okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The client provider is asked before the module, so its failure surfaces first. A null result
    // from the module throws with the message below.
    return Objects.requireNonNull(
        module.provideRetrofitBuilder((OkHttpClient) okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory create(
      AppModule module, Provider okHttpClientProvider) {
    return new RetrofitBuilderFactory(module, okHttpClientProvider);
  }
}
