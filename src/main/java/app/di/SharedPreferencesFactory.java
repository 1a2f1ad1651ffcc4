/*
 * Supplies SharedPreferences by calling AppModule.provideSharedPreferences on every get, using the
 * one module given at construction.
 */
package app.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import java.util.Objects;

public final class SharedPreferencesFactory implements Factory {
  private final AppModule module;

  public SharedPreferencesFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    // Null from the module raises a NullPointerException here with the given message.
    return Objects.requireNonNull(
        module.provideSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory create(AppModule module) {
    return new SharedPreferencesFactory(module);
  }
}
