package app.di;

import android.content.Context;

import app.quality.DownloadModel;

import f.b.b_2;

public final class DownloadModelFactory implements b_2 {
  private final f.a downloadModelMembersInjector;

  private final i.a.a contextProvider;

  public DownloadModelFactory(
      f.a downloadModelMembersInjector, i.a.a contextProvider) {
    this.downloadModelMembersInjector = downloadModelMembersInjector;
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadModel get() {
    DownloadModel instance = new DownloadModel((Context) contextProvider.get());
    downloadModelMembersInjector.injectMembers(instance);
    return instance;
  }

  public static b_2 create(
      f.a downloadModelMembersInjector,
      i.a.a contextProvider) {
    return new DownloadModelFactory(downloadModelMembersInjector, contextProvider);
  }
}
