/*
 * A registry of prediction functions by task; predict returns null when no model is registered for
 * the task.
 */
package model

enum class ModelTask { MTML_APP_EVENT_PREDICTION }

/** Runs the model the app registered for a task; models come from a server, so one may be missing. */
object ModelRunner {
    val models = HashMap<ModelTask, (Array<FloatArray>, Array<String>) -> Array<String>>()

    fun predict(task: ModelTask, dense: Array<FloatArray>, texts: Array<String>) = models[task]?.invoke(dense, texts)
}
