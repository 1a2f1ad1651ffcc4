package app.video.network;

import android.content.Context;

import e.g.e.a0;
import e.g.e.c0.o_2;
import e.g.e.c_2;
import e.g.e.j_2;
import e.g.e.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import m.e0;

import p.z;

public class RetrofitClient {
    /**
     * Base url already ends in api.php/, and the service path adds api.php again relative to it.
     */
    private static final String BASE_URL = "http://api.example/tiktokapi/api.php/";
    private static z appRetrofitInstance = null;

    /**
     * Lazily built once; later calls return the same instance and ignore the Context. Not
     * synchronized, so concurrent first calls can build two instances.
     */
    public static z getRetrofitAppInstance(Context mContext){

        if (appRetrofitInstance == null) {

            e0.a _okHttpClient = new e0.a();

            TimeUnit unit = TimeUnit.SECONDS;
            // 30-second timeouts for each of the three settings.
            _okHttpClient.b(30, unit)
                    .c(30, unit)
                    .d(30, unit);

            m.q0.a logging = new m.q0.a();
// set your desired log level
            logging.c(m.q0.a.a_2.BODY);
            _okHttpClient.a(logging);

            // Gson instance built with default settings
            o_2 _excluder = o_2.f;
                x _longSerializationPolicy = x.DEFAULT;
                c_2 _fieldNamingPolicy = c_2.IDENTITY;
            HashMap _instanceCreators= new HashMap<>();
            List<a0> _factories = new ArrayList<>();
            List<a0> _hierarchyFactories = new ArrayList<>();
            // Capacity is both factory lists plus 3; with empty lists this is 3.
            int _size = _factories.size() + _hierarchyFactories.size() + 3;
            List<a0> _factoriesToBeAdded = new ArrayList<>(_size);
            _factoriesToBeAdded.addAll(_factories);
            Collections.reverse(_factoriesToBeAdded);
            List<a0> _tempFactories = new ArrayList<>(_hierarchyFactories);
            Collections.reverse(_tempFactories);
            _factoriesToBeAdded.addAll(_tempFactories);
            // Factory lists are empty, so the resulting Gson adds no custom adapters.
            j_2 _gson = new j_2(_excluder, _fieldNamingPolicy, _instanceCreators,
                    false, false, false, true, false, true, false,
                    _longSerializationPolicy, null, 2, 2, _factories, _hierarchyFactories, _factoriesToBeAdded);

            z.b_2 _builderRetrofit = new z.b_2();
            _builderRetrofit.a(BASE_URL);
            _builderRetrofit.c(new e0(_okHttpClient));
            p.f0.a.a gsonAdapterFactory = new p.f0.a.a(_gson);
            _builderRetrofit.d.add(gsonAdapterFactory);

            appRetrofitInstance = _builderRetrofit.b();

        }
        return appRetrofitInstance;
    }
}
