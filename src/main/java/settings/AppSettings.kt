package settings

/** The app's fetched settings. */
class AppSettings
