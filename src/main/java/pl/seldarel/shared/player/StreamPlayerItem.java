package pl.seldarel.shared.player;

/** What the player plays: a station's stream or a podcast episode. */
public interface StreamPlayerItem {
    PlayerContent getContent();

    String getTitle();

    String getSubtitle();

    String getItemId();

    /** The show of an episode; null for a station. */
    String getParentId();

    /** Seconds; -1 for a live stream. */
    int getLength();

    /** Seconds played. */
    int getOffset();

    String getAnalyticName();

    String getUrl();
}
