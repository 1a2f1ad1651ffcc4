/*
 * Declares no-argument accessors for the app-wide SharedPreferences, Context and Retrofit.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import retrofit2.Retrofit;

public interface AppComponent {

    SharedPreferences sharedPreferences();

    Context context();

    Retrofit retrofit();
}
