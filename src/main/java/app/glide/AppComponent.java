/*
 * Singleton-scoped Dagger component over AppModule, with one members-injection method for each of
 * three classes, all filled from the same graph.
 */
package app.glide;

import com.sydetor.instadownload.AppController;
import com.sydetor.instadownload.service.DownloadService;
import com.sydetor.instadownload.view.customview.DownloadView;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Injects the shared EventBus; Dagger generates DaggerAppComponent from this.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    void inject(AppController appController);

    void inject(DownloadService downloadService);

    void inject(DownloadView downloadView);
}
