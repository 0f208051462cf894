/*
 * Builds features for click prediction: dense numbers and a lowercased text key from a view. It
 * also keeps maps of the latest prediction per button text and per view path, where a later
 * prediction replaces an earlier one.
 */
package prediction

import org.json.JSONObject

/** Predicts the event a click on [screenName] stands for. */
class ClickPredictor(val screenName: String)

object PredictionHelper {
    /** The event predicted for each button text. */
    val predicted = HashMap<String, String>()

    /** A few numbers from the view in [viewData], or null when it holds none. */
    fun denseFeatures(lang: String, viewData: JSONObject): FloatArray? {
        val view = viewData.optJSONObject("view") ?: return null
        val children = view.optJSONArray("childviews")?.length() ?: 0
        // For text "OK", two child views and lang "en", this gives [2.0, 2.0, 1.0]; a missing
        // childviews array counts as 0.
        return floatArrayOf(view.optString("text").length.toFloat(), children.toFloat(), if (lang == "en") 1f else 0f)
    }

    /**
     * For example, "Buy", "Home" and "EN" give "buy | home, en".
     */
    fun textFeature(text: String, screenName: String, lang: String) = "$text | $screenName, $lang".lowercase()

    fun processPrediction(prediction: String, text: String, dense: FloatArray) {
        predicted[text] = prediction
    }
}

/** The prediction made for each view path. */
object PredictionHistory {
    val history = HashMap<String, String>()

    fun add(pathId: String, prediction: String) {
        history[pathId] = prediction
    }
}
