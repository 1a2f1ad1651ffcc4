/*
 * Sets the sharedPreferences and retrofit fields of a DownloadModel from two providers, asking
 * each once per injection. The generic injectMembers entry point ignores any object that is not a
 * DownloadModel. Direct calls to injectDownloadModel reject null.
 */
package app.di;

import javax.inject.Provider;

import dagger.MembersInjector;

import android.content.SharedPreferences;

import app.quality.DownloadModel;

import java.util.Objects;

import retrofit2.Retrofit;

public final class DownloadModelMembersInjector implements MembersInjector {
  private final Provider sharedPreferencesProvider;

  private final Provider retrofitProvider;

  public DownloadModelMembersInjector(
      Provider sharedPreferencesProvider, Provider retrofitProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector create(
      Provider sharedPreferencesProvider, Provider retrofitProvider) {
    return new DownloadModelMembersInjector(sharedPreferencesProvider, retrofitProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    // A null instance fails instanceof, so injectMembers(null) returns quietly rather than
    // throwing.
    if (instance instanceof DownloadModel) {
      injectDownloadModel((DownloadModel) instance);
    }
  }

  public void injectDownloadModel(DownloadModel instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // The raw Provider returns Object, so these casts throw ClassCastException if a provider
    // yields another type.
    instance.sharedPreferences = (SharedPreferences) sharedPreferencesProvider.get();
    instance.retrofit = (Retrofit) retrofitProvider.get();
  }
}
