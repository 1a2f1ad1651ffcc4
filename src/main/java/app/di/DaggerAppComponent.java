/*
 * Builds the application component from a required AppModule. initialize wraps each AppModule
 * factory in DoubleCheck, so the first get creates the object and later gets return that same one.
 * The Retrofit provider is handed the OkHttp provider, so the Retrofit instance is built on the
 * same client the component holds.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.DoubleCheck;

import java.util.Objects;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * The component that AppComponent stands for, built from AppModule through the factories in this
 * package; each object is created once and then shared (written by hand in the generated style).
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Providers are raw types, so each getter casts what get returns.
   */
  private Provider contextProvider;

  private Provider sharedPreferencesProvider;

  private Provider okHttpClientProvider;

  private Provider retrofitBuilderProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Suppresses the warnings that come from passing and storing the raw Provider types.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(builder.appModule));
    this.sharedPreferencesProvider =
        DoubleCheck.provider(SharedPreferencesFactory.create(builder.appModule));
    this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(builder.appModule));
    // okHttpClientProvider must be assigned above before this line, since RetrofitBuilderFactory
    // receives the field's current value.
    this.retrofitBuilderProvider =
        DoubleCheck.provider(RetrofitBuilderFactory.create(builder.appModule, okHttpClientProvider));
  }

  @Override
  public SharedPreferences sharedPreferences() {
    return (SharedPreferences) sharedPreferencesProvider.get();
  }

  @Override
  public Context context() {
    return (Context) contextProvider.get();
  }

  @Override
  public Retrofit retrofit() {
    return (Retrofit) retrofitBuilderProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      // Rejects null at once, so build's check fails only when this method was never called.
      this.appModule = Objects.requireNonNull(appModule);
      return this;
    }

    public AppComponent build() {
      Objects.requireNonNull(appModule, "appModule must be set");
      return new DaggerAppComponent(this);
    }
  }
}
