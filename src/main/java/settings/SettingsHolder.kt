/*
 * An empty holder type for the app's settings.
 */
package settings

class SettingsHolder
