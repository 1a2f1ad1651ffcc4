package app.di;

import f.b.b_2;

import java.util.Objects;

import m.e0;

import p.z;

public final class RetrofitBuilderFactory implements b_2 {
  private final AppModule module;

  private final i.a.a okHttpClientProvider;

  public RetrofitBuilderFactory(AppModule module, i.a.a okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public z get() {
    return Objects.requireNonNull(
        module.provideRetrofitBuilder((e0) okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2 create(
      AppModule module, i.a.a okHttpClientProvider) {
    return new RetrofitBuilderFactory(module, okHttpClientProvider);
  }
}
