/*
 * Builds a new DownloadModel on every get. The context provider supplies the constructor argument,
 * then the members injector fills its fields before the instance is returned. Nothing is cached,
 * so each call yields a distinct object.
 */
package app.di;

import javax.inject.Provider;

import dagger.MembersInjector;

import android.content.Context;

import app.quality.DownloadModel;

import dagger.internal.Factory;

public final class DownloadModelFactory implements Factory {
  private final MembersInjector downloadModelMembersInjector;

  private final Provider contextProvider;

  public DownloadModelFactory(
      MembersInjector downloadModelMembersInjector, Provider contextProvider) {
    this.downloadModelMembersInjector = downloadModelMembersInjector;
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadModel get() {
    DownloadModel instance = new DownloadModel((Context) contextProvider.get());
    // Injection runs only after the constructor finishes, so the constructor cannot yet use the
    // injected fields.
    downloadModelMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory create(
      MembersInjector downloadModelMembersInjector,
      Provider contextProvider) {
    return new DownloadModelFactory(downloadModelMembersInjector, contextProvider);
  }
}
