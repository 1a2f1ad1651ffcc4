/*
 * Gives BrowserActivity its DownloadModel. initialize builds a members injector that takes the
 * shared preferences and Retrofit from AppComponent, and a factory that takes AppComponent's
 * context; inject fills the activity's field from that factory. Unlike DaggerAppComponent, the
 * provider is not wrapped in DoubleCheck.
 */
package app.di;

import com.teldevo.hd.free.all.videodownloader.app_activities.BrowserActivity;

import app.quality.DownloadModel;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

/**
 * The component that BrowserComponent stands for, depending on AppComponent for the shared
 * preferences, the Retrofit instance and the context (written by hand in the generated style).
 */
public final class DaggerBrowserComponent implements BrowserComponent {
  private Provider downloadModelProvider;

  private DaggerBrowserComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    final AppComponent appComponent = builder.appComponent;
    // The method references read AppComponent on each call, so the shared objects come from its
    // DoubleCheck providers.
    MembersInjector downloadModelMembersInjector =
        DownloadModelMembersInjector.create(appComponent::sharedPreferences, appComponent::retrofit);
    this.downloadModelProvider =
        DownloadModelFactory.create(downloadModelMembersInjector, appComponent::context);
  }

  @Override
  public void inject(BrowserActivity browserActivity) {
    // Sets the field directly, so inject must run before the activity reads downloadModel.
    browserActivity.downloadModel = (DownloadModel) downloadModelProvider.get();
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    public BrowserComponent build() {
      Objects.requireNonNull(appComponent, "appComponent must be set");
      return new DaggerBrowserComponent(this);
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Objects.requireNonNull(appComponent);
      return this;
    }
  }
}
