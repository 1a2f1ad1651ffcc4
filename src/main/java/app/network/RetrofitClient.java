package app.network;

import e.g.e.j_2;

import java.util.concurrent.TimeUnit;

import m.e0;

import p.z;

public class RetrofitClient {

    private static z retrofit = null;

    private static final int TIME_OUT = 30;

    public static z getRetrofitInstance() {

        final e0.a httpClient = new e0.a();
        httpClient.b(TIME_OUT, TimeUnit.SECONDS);
        httpClient.c(TIME_OUT, TimeUnit.SECONDS);
        httpClient.d(TIME_OUT, TimeUnit.SECONDS);

        m.q0.a logging = new m.q0.a();
        logging.c(m.q0.a.a_2.BODY);
        httpClient.a(logging);

        if (retrofit == null) {
            z.b_2 retrofitBuilder = new z.b_2();
            retrofitBuilder.a("http://media-backend.example");


            j_2 g=new j_2();
            p.f0.a.a retrofitConverter=new p.f0.a.a(g);

            // the converter goes straight into the builder's converter list
            retrofitBuilder.d.add(retrofitConverter);

            retrofitBuilder.c(new e0(httpClient));
            retrofit = retrofitBuilder.b();
        }
        return retrofit;
    }


}
