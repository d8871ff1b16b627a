/*
 * Application subclass that, at process start, applies a StrictMode VM policy, initialises both ad
 * managers, stores itself in the static instance and then builds the Dagger component that other
 * classes reach through getInstance().getComponent().
 */
package com.sydetor.instadownload;

import android.app.Application;
import android.os.StrictMode;

import app.ads.InterstitialAdManager;
import app.ads.NativeAdManager;
import app.glide.AppComponent;
import app.glide.AppModule;
import app.glide.DaggerAppComponent;

public class AppController extends Application {

    public AppComponent component;

    public static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public AppComponent getComponent() {
        return component;
    }

    public void initComponent() {
        DaggerAppComponent.Builder builder = DaggerAppComponent.builder();
        builder.appModule(new AppModule(this));
        component = builder.build();
        component.inject(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This builder has no detect or penalty options set, so the VM policy it applies turns no
        // checks on.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        NativeAdManager.getInstance().init(this);
        InterstitialAdManager.getInstance().init(this);
        instance = this;
        initComponent();
    }
}
