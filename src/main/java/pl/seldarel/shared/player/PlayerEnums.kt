/*
 * Player states, content kinds and playback events that StreamPlayer reports to a
 * PlayerEventListener, which also receives error text.
 */
package pl.seldarel.shared.player

enum class PlayerState {
    PREPARED,
    PLAYING,
    WAITING_FOR_ADS_END,
    STOPPED,
    BUFFERING,
    ERROR
}

enum class PlayerContent {
    STREAM,
    PODCAST
}

enum class StreamEventType {
    NEW_PROGRAM,
    PLAY,
    PAUSE,
    COMPLETE,
    CLOSE,
    STOP,
    SEEK
}

interface PlayerEventListener {
    fun newEvent(item: StreamPlayerItem, state: StreamEventType)
    fun error(item: StreamPlayerItem, info: String)
}
