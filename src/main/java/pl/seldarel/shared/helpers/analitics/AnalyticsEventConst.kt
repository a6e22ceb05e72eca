/*
 * Defines the fixed set of analytics event names, each paired with a key of two or three
 * slash-separated parts. AnalyticsManager.sendEvent splits that key on the slash and joins the
 * first two parts with an underscore to form the Firebase event name. A key without a slash would
 * make that indexing fail, and the third part of a three-part key never reaches Firebase. Block
 * comments group the constants by app area, such as settings, player, ads and screens.
 */
package pl.seldarel.shared.helpers.analitics

enum class AnalyticsEventConst(val key: String) {
    /* PLAYER  */
    ERROR_PLAYER("error/player"),

    /* Settings */
    SETTINGS_BUTTON_SELECT("ustawienia/klik"),
    SETTINGS_PUSH("ustawienia/push"),
    SETTINGS_PRIVACY_POLICY("ustawienia/politykaPrywatnosci"),
    SETTINGS_COOKIES_POLICY("ustawienia/politykaCookies"),
    SETTINGS_TERM("ustawienia/regulamin"),
    SETTINGS_LICENCES("ustawienia/licencje"),
    SETTINGS_ABOUT_APP("ustawienia/oAplikacji"),


    NEWS_SELECT_ITEM("newsy/klik"),

    /* Contest */
    CONTEST_SELECT_ITEM("konkursy/klik"),
    /**
     * This is the only three-part key here, so sendEvent sends it to Firebase as
     * konkursy_regulamin and drops the final part.
     */
    CONTEST_TERM_ITEM("konkursy/regulamin/klik"),

    /* GLOBAL  */
    APP_START("aplikacja/start"),
    APP_SONAR("aplikacja/sonar"),
    GLOBAL_SELECT_CITY("global/wybierzMiasto"),

    /* GAM  */
    GAM_PREROLL_AUDIO("reklama/pre_roll_audio"),
    GAM_ERROR("reklama/error"),
    GAM_REQUEST("reklama/request"),

    /* AA Radio  */
    AA_STREAM_PLAY("aaRadio/play"),
    /* AA Podcast */
    AA_PODCAST_PLAY("aaPodcast/play"),

    /* Player radio  */
    PLAYER_STREAM_PLAY("playerRadio/play"),
    PLAYER_STREAM_PAUSE("playerRadio/pause"),
    PLAYER_STREAM_SWIPE("playerRadio/swipe"),
    PLAYER_STREAM_SHOW_ALL("playerRadio/coGrane"),
    /* Player Podcast  */
    PLAYER_PODCAST_PLAY("playerPodcast/play"),
    PLAYER_PODCAST_PAUSE("playerPodcast/pause"),
    PLAYER_PODCAST_SWIPE("playerPodcast/swipe"),
    PLAYER_PODCAST_SKIP_FORWARD("playerPodcast/przewinPrzod"),
    PLAYER_PODCAST_SKIP_BACKWARD("playerPodcast/przewinTyl"),
    PLAYER_PODCAST_NEXT_AUTO("playerPodcast/nastepnyAuto"),
    PLAYER_PODCAST_SHOW_ALL("playerPodcast/wszystkieOdcinki"),
    /* WWP  */



    WWP_SEARCH("coByloGrane/szukaj"),
    /* CITY  */
    SELECT_CITY("listaMiast/klik"),

    /* Cast  */
    CAST_SESSION_START("cast/startSession"),
    /* Screen */
    SCREEN_NEWS("ekran/news"),
    SCREEN_RADIO("ekran/radio"),
    SCREEN_PODCAST("ekran/podcasty"),
    SCREEN_WWP("ekran/co_bylo_grane"),
    SCREEN_CONTEST("ekran/konkursy"),
    SCREEN_CONTACT("ekran/kontakt"),
    SCREEN_DMI("ekran/nie_przegap"),
    SCREEN_SETTINGS("ekran/ustawienia"),
    /* Screen podcasty */
    SCREEN_PODCASTS_LIST("ekran/lista_podcastow"),
    SCREEN_PODCASTS_GROUP("ekran/grupa_podcastu")

}
