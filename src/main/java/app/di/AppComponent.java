package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import p.z;

public interface AppComponent {

    SharedPreferences sharedPreferences();

    Context context();

    z retrofit();
}
