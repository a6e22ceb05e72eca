package pl.seldarel.shared.helpers;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import pl.seldarel.shared.R;
import pl.seldarel.shared.helpers.analitics.AnalyticsManager;

/**
 * The app's Application: creates the administrator for the target set in the settings, the
 * saved-station manager, Firebase and analytics.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private AppAdministrator administrator;

    public static MyApplication getInstance() {
        return instance;
    }

    public AppAdministrator getAdministrator() {
        return administrator;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        administrator = new AppAdministrator(this);
        administrator.setAppTarget(TimeApp.valueOf(getString(R.string.app_target)));
        AppAdministrator.instance = administrator;
        administrator.setSavedStationManager(new SavedStationManager(this));
        FirebaseApp.initializeApp(this);
        AnalyticsManager.instance.initialize(this, getString(R.string.app_name),
                getString(R.string.gemius_stream_id), getString(R.string.gemius_audience_id));
    }
}
