package com.aldenor.orpheodroidui;

/**
 * The application under Robolectric (robolectric.properties): Android creates the manifest's
 * content providers before the application, Robolectric only on their first use, so this asks for
 * Picasso's provider once, as the system would have created it.
 */
public class TestBrateriaApplication extends BrateriaApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        getContentResolver().acquireContentProviderClient(getPackageName() + ".com.squareup.picasso").close();
    }
}
