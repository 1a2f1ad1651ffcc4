package app.di;

import android.content.SharedPreferences;

import f.b.b_2;

import java.util.Objects;

public final class SharedPreferencesFactory implements b_2 {
  private final AppModule module;

  public SharedPreferencesFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return Objects.requireNonNull(
        module.provideSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2 create(AppModule module) {
    return new SharedPreferencesFactory(module);
  }
}
