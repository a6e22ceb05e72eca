package pl.seldarel.shared.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

import pl.seldarel.shared.models.DeepLinkPodcastInfo;
import pl.seldarel.shared.models.MainModel;

/**
 * The app's shared state: its target, the downloaded model, links waiting to be handled and the
 * once-per-install flags. MyApplication creates a fresh one at start.
 */
public class AppAdministrator {
    public static AppAdministrator instance = new AppAdministrator(null);

    private static final String PREFS = "APP_ADMINISTRATOR";
    private static final String TOPLIST_SHOWN = "TOPLIST_SHOWN";

    private final Context context;
    private final Set<AppAdministratorListener> listeners = new LinkedHashSet<>();
    private TimeApp appTarget = TimeApp.RadioEska;
    private MainModel mainModel;
    private DeepLinkPodcastInfo handledPodcastInfo;
    private Integer handledStationId;
    private SavedStationManager savedStationManager;
    private boolean interstitialShowed = false;

    public AppAdministrator(Context context) {
        this.context = context;
    }

    public static AppAdministrator getInstance() {
        return instance;
    }

    public TimeApp getAppTarget() { return appTarget; }

    public void setAppTarget(TimeApp appTarget) { this.appTarget = appTarget; }

    public MainModel getMainModel() { return mainModel; }

    public void setMainModel(MainModel mainModel) { this.mainModel = mainModel; }

    public DeepLinkPodcastInfo getHandledPodcastInfo() { return handledPodcastInfo; }

    public void setHandledPodcastInfo(DeepLinkPodcastInfo info) { this.handledPodcastInfo = info; }

    public Integer getHandledStationId() { return handledStationId; }

    public void setHandledStationId(Integer stationId) { this.handledStationId = stationId; }

    public SavedStationManager getSavedStationManager() { return savedStationManager; }

    public void setSavedStationManager(SavedStationManager manager) { this.savedStationManager = manager; }

    public boolean getInterstitialShowed() { return interstitialShowed; }

    public void setInterstitialShowed(boolean showed) { this.interstitialShowed = showed; }

    /** True only the first time it is asked on this install; the answer is remembered. */
    public boolean isFirstShowToplistFragment() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean first = !prefs.getBoolean(TOPLIST_SHOWN, false);
        if (first) prefs.edit().putBoolean(TOPLIST_SHOWN, true).apply();
        return first;
    }

    public void addListener(AppAdministratorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AppAdministratorListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that the model's stations changed. */
    public void modelRefreshed() {
        for (AppAdministratorListener listener : new LinkedHashSet<>(listeners)) {
            listener.needRefreshStationList();
        }
    }
}
