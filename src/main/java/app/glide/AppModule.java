package app.glide;

import android.app.Application;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import org.greenrobot.eventbus.EventBus;

@Module
public class AppModule {

    public Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /**
     * The default bus, so that posts on the injected bus and on EventBus.getDefault() meet.
     */
    @Provides
    @Singleton
    public EventBus provideEventBus() {
        return EventBus.getDefault();
    }
}
