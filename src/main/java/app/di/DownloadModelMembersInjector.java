package app.di;

import android.content.SharedPreferences;

import app.quality.DownloadModel;

import java.util.Objects;

import p.z;

public final class DownloadModelMembersInjector implements f.a {
  private final i.a.a sharedPreferencesProvider;

  private final i.a.a retrofitProvider;

  public DownloadModelMembersInjector(
      i.a.a sharedPreferencesProvider, i.a.a retrofitProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.retrofitProvider = retrofitProvider;
  }

  public static f.a create(
      i.a.a sharedPreferencesProvider, i.a.a retrofitProvider) {
    return new DownloadModelMembersInjector(sharedPreferencesProvider, retrofitProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    if (instance instanceof DownloadModel) {
      injectMembersBA((DownloadModel) instance);
    }
  }

  public void injectMembersBA(DownloadModel instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.sharedPreferences = (SharedPreferences) sharedPreferencesProvider.get();
    instance.retrofit = (z) retrofitProvider.get();
  }
}
