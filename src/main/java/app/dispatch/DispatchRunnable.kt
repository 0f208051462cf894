/*
 * Runs one deferred unit of work picked by an integer tag, and passes it up to four untyped
 * arguments that each branch casts to the types its target takes. Tag 1 schedules a transport
 * event through a registered backend, and tag 2 writes user metadata to session files. Tag 3 runs
 * a click-prediction model. Tags 0 and 4 to 16 forward their arguments to routines in the
 * Mintegral, AppLovin, Vungle and IronSource packages. Tags 17 to 22 and the default branch do
 * locking, controller-connection and session-player work. A wrong tag or argument type shows up as
 * a cast exception inside run, on whichever thread executes the runnable.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView

import backend.DecoratingBackend

import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.c5_2
import com.applovin.impl.fc
import com.applovin.impl.ka
import com.applovin.impl.la
import com.applovin.impl.sb
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.impl.v_2
import com.applovin.sdk.AppLovinAd
import com.facebook.internal.G_2
import com.facebook.w_2
import com.google.ads.mediation.mintegral.MintegralMediationAdapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.firebase.messaging.r_2
import com.ironsource.adapters.ironsource.nativeAd.IronSourceNativeAdAdapter
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdSmashListener
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mr
import com.ironsource.nr
import com.ironsource.tr
import com.vungle.ads.internal.downloader.o_2
import com.vungle.ads.internal.downloader.q_2
import com.vungle.ads.internal.executor.l_2
import com.vungle.ads.internal.load.n_2
import com.vungle.ads.internal.n0_2
import com.vungle.ads.internal.util.y_2

import common.CommonUtils

import crash.CrashShield

import eventstore.EventStore

import futures.ResultHolder
import futures.SettableResult

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

import media.MediaUtil
import media.ValueConsumer

import mediation.InitListener

import metadata.UserMetadata

import model.ModelRunner
import model.ModelTask

import org.json.JSONObject

import prediction.ClickPredictor
import prediction.PredictionHelper
import prediction.PredictionHistory

import scheduler.EventScheduler

import scheduling.ScheduleCallback

import session.CallbackHolder
import session.ConnectionListener
import session.ConnectionState
import session.ControllerChannel
import session.ControllerFuture
import session.ControllerInfo
import session.ControllerKey
import session.LocalControllerStub
import session.PlayerTask
import session.QueuedTask
import session.SessionConnector
import session.SessionController
import session.SessionHost
import session.SessionImpl
import session.SessionStub
import session.StateBinder

import settings.SettingsHolder

import storage.MetadataJson
import storage.MetadataStore

import sync.ConditionSignal

import tasks.GuardedTask

import transport.EventTarget
import transport.TransportEvent

/**
 * Runs one of several deferred tasks; [taskType] selects the task and the other
 * values are its arguments.
 */
class DispatchRunnable(
    val taskType: Int,
    val receiver: Any?,
    val payload: Any?,
    val context: Any?,
    val extra: Any?
) : Runnable {

    /**
     * Each branch reads its inputs from the same four slots, receiver, payload, context and extra,
     * so a creator must put each value in the slot its tag expects. A cast to a non-null type
     * throws if that slot holds null.
     */
    override fun run() {
        // The tag values run without gaps from 0 to 22; any other value, negative ones included,
        // falls through to the default branch.
        when (taskType) {
            // The payload map and the context go to the init call unchanged, and the extra
            // callback is wrapped in an InitListener built with the fixed argument 1.
            0 -> (receiver as MintegralMediationAdapter).javaClass.run {
                (payload as Map<String, String>).let {
                    MintegralMediationAdapter.b.init(
                        it,
                        context as Context,
                        InitListener(extra as InitializationCompleteCallback, 1)
                    )
                }
            }

            // Tag 1 reports to the callback exactly once on each normal path: with an error when
            // the backend is unknown, with null after the guarded task returns, or with the caught
            // exception.
            1 -> {
                val scheduler = receiver as EventScheduler
                val target = payload as EventTarget
                val callback = context as ScheduleCallback
                val event = extra as TransportEvent
                scheduler.javaClass
                val logger = EventScheduler.logger
                try {
                    // The backend is looked up by the target's backend name; an unregistered name
                    // gives null rather than an exception here.
                    val transportBackend = scheduler.backendRegistry.get(target.backendName)
                    // When the backend is missing, the method returns before any event is
                    // decorated or handed to the guard, so nothing is stored for that target.
                    if (transportBackend == null) {
                        val warning = "Transport backend '" + target.backendName + "' is not registered"
                        logger.warning(warning)
                        callback.onSchedule(IllegalArgumentException(warning))
                        return
                    }
                    (scheduler.guard as EventStore).runGuarded(
                        GuardedTask(scheduler, target, (transportBackend as DecoratingBackend).decorate(event), 4)
                    )
                    // Success is reported only after runGuarded returns, after the decorated event
                    // has been wrapped in a GuardedTask built with the fixed argument 4.
                    callback.onSchedule(null)
                } catch (e: Exception) {
                    // Any Exception from the lookup, the decoration or the guarded run is logged
                    // with only its message and is then passed to the callback rather than
                    // rethrown.
                    logger.warning("Error scheduling event " + e.message)
                    callback.onSchedule(e)
                }
            }

            // Tag 2 writes three independent pieces for one session: the user id file, the
            // key-value pairs and the rollout list. Each piece is skipped when it is absent or
            // empty.
            2 -> {
                val metadata = receiver as UserMetadata
                // The user id is read from the reference part of the AtomicMarkableReference; the
                // mark is ignored, and a null reference skips the file write entirely.
                val existingUserId = (metadata.userIdRef as AtomicMarkableReference<*>).reference as String?
                val sessionId = context as String
                val userMetaData = metadata.store as MetadataStore
                if (existingUserId != null) {
                    val userId = (metadata.userIdRef as AtomicMarkableReference<*>).reference as String?
                    val userFile = (userMetaData.fileStore.getSessionFile(sessionId, "user-data"))
                    // The writer is declared outside the try so that the finally block can close
                    // it even when serialising or opening the file fails.
                    var outputStream: BufferedWriter? = null
                    try {
                        val metaData = MetadataJson()
                        metaData.put("userId", userId)
                        val serialized = metaData.toString()
                        // The file is opened through FileOutputStream, which replaces its
                        // contents, with MetadataStore.UTF_8 as the encoding.
                        outputStream = BufferedWriter(
                            OutputStreamWriter(
                                FileOutputStream(userFile),
                                MetadataStore.UTF_8
                            )
                        )
                        outputStream.write(serialized)
                        outputStream.flush()
                    } catch (e: Exception) {
                        // A failure in serialising or writing is only logged, so the key-value and
                        // rollout writes below still run.
                        Log.w(
                            "FirebaseCrashlytics",
                            "Error serializing user metadata.",
                            e
                        )
                    } finally {
                        // The close happens on every path; if the stream was never created,
                        // closeOrLog receives null.
                        CommonUtils.closeOrLog(outputStream, "Failed to close user metadata file.")
                    }
                }

                // The payload must be a non-null map even when there is no user id, because the
                // cast comes before the emptiness check.
                val keyValueMap = payload as Map<*, *>

                // Key-value pairs are written with the flag false, and only when at least one pair
                // exists.
                if (!keyValueMap.isEmpty()) {
                    userMetaData.writeKeyValues(sessionId,
                        keyValueMap as MutableMap<String, String>, false)
                }
                // Rollout assignments go through the same non-null-then-empty check: null throws
                // on the cast, and an empty list writes nothing.
                val rolloutAssignmentList = extra as List<*>
                if (!rolloutAssignmentList.isEmpty())
                    userMetaData.writeRollouts(
                        sessionId,
                        rolloutAssignmentList as List<Nothing>
                    )
            }

            // Tag 3 predicts an app event for one clicked view; receiver holds the view's JSON,
            // payload the button text and extra the path id under which the result is recorded.
            3 -> {
                val viewData = receiver as JSONObject
                val buttonText = payload as String
                val predictor = context as ClickPredictor
                val pathID = extra as String
                // While CrashShield marks ClickPredictor as crashing, the whole prediction is
                // skipped.
                if (!CrashShield.isCrashing(ClickPredictor::class.java)) {
                    try {
                        try {
                            // The language code is lower-cased with the device's default locale
                            // before it feeds both the dense and the text features.
                            val languageCode = (G_2.m(w_2.a()) as String)
                                .lowercase(Locale.getDefault())
                            val denseFeatures = PredictionHelper.denseFeatures(languageCode, viewData)
                            val textFeature = PredictionHelper.textFeature(
                                buttonText, predictor.screenName, languageCode
                            )
                            // Without dense features no model runs and nothing is recorded for
                            // this path.
                            if (denseFeatures != null) {
                                val predictions = ModelRunner.predict(
                                    ModelTask.MTML_APP_EVENT_PREDICTION, arrayOf(denseFeatures),
                                    arrayOf(textFeature)
                                )
                                // Only the first prediction is used, because exactly one feature
                                // row and one text feature are passed in.
                                if (predictions != null) {
                                    val prediction = predictions[0]
                                    PredictionHistory.add(pathID, prediction)
                                    // Every prediction is stored in the history, but a result of
                                    // "other" goes no further. For example, "other" is recorded
                                    // under pathID yet processPrediction is never called.
                                    if (prediction != "other")
                                        PredictionHelper.processPrediction(
                                            prediction, buttonText, denseFeatures
                                        )
                                }
                            }
                        } catch (th: Exception) {
                            // prediction failures are ignored
                        }
                    } catch (th2: Throwable) {
                        // Exceptions were already swallowed by the inner catch, so this handler
                        // only receives Throwables that are not Exceptions, such as Errors.
                        CrashShield.handleThrowable(ClickPredictor::class.java, th2)
                    }
                }
            }


            // Tags 4 through 10 each cast the four slots, in order, to the parameter types of one
            // static call and pass them on; a nullable cast such as Uri? lets that argument be
            // null.
            4 -> c5_2.b(
                receiver as c5_2,
                payload as com.applovin.impl.adview.a_2,
                context as Activity,
                extra as String
            )

            5 -> fc.H(
                receiver as AppLovinAdViewEventListener,
                payload as AppLovinAd,
                context as AppLovinAdView,
                extra as AppLovinAdViewDisplayErrorCode
            )

            6 -> la.b(receiver as la, payload as ka, context, extra as List<*>?)
            7 -> sb.a(receiver as sb, context as Context, extra as AppLovinFullscreenAdViewObserver?, payload as ViewGroup?)
            8 -> com.applovin.impl.sdk.c_2.b(
                receiver as com.applovin.impl.sdk.c_2,
                payload as File,
                context as com.applovin.impl.sdk.c_2.c_3?,
                extra as com.applovin.impl.sdk.c_2.a_2?
            )

            9 -> ImageViewUtils.d(
                receiver as com.applovin.impl.sdk.j, payload as String, context as ImageView,
                extra as Uri?
            )

            10 -> v_2.a(
                receiver as v_2,
                payload as v_2.b_2,
                context as String,
                extra as String
            )
            // The context slot supplies the first argument and the extra slot the last one; both
            // must be Context instances.
            11 -> {
                val fetchedConfig = receiver as mr
                val settings = payload as nr
                tr.h(
                    context as Context,
                    fetchedConfig,
                    settings,
                    (extra as Context)
                )
            }
            // Here the receiver slot holds a String and the settings object travels in extra, so
            // this tag fills the slots in a different order from its neighbours.
            12 -> {
                val settings = extra as SettingsHolder
                n0_2.c(
                    context as Context,
                    receiver as String,
                    payload as n0_2,
                    settings
                )
            }
            // Tags 13 and 14 pass their values in slot order to static calls in the Vungle loader
            // package.
            13 -> com.vungle.ads.internal.load.e_2.a(
                receiver as File,
                payload as com.vungle.ads.internal.load.e_2,
                context as o_2,
                extra as com.vungle.ads.internal.load.i_2
            )
            14 -> n_2.a(
                receiver as com.vungle.ads.internal.load.l_2,
                payload as y_2,
                context as q_2,
                extra as l_2
            )
            // Tags 15 and 16 hand the IronSource native-ad values to static calls, with the JSON
            // or ad data in payload and the listener or binder in context.
            15 -> IronSourceNativeAdAdapter.a(
                receiver as IronSourceNativeAdAdapter,
                payload as JSONObject,
                context as NativeAdSmashListener,
                extra as String
            )
            16 -> LevelPlayNativeAd.b(
                receiver as LevelPlayNativeAd,
                payload as AdapterNativeAdData,
                context as AdapterNativeAdViewBinder,
                extra as AdInfo
            )

            // Tag 17 uses two shared flags. If the first flag is still false, e is called with the
            // task; otherwise only the second flag is set to true.
            17 -> {
                val firebaseInstallationsImpl = receiver as r_2
                val isFirstIdentifier = payload as AtomicBoolean
                val agent = context as QueuedTask
                val isNewIdentifier = extra as AtomicBoolean
                // The flag is read and acted on while holding the lock on field c, so no other
                // holder of that lock can change the outcome between the check and the call.
                synchronized(firebaseInstallationsImpl.c) {
                    if (!isFirstIdentifier.get()) {
                        firebaseInstallationsImpl.e(agent)
                    } else {
                        isNewIdentifier.set(true)
                    }
                }
            }
            // Tag 18 does no connection work itself. It builds a task from the connector, the
            // controller, the key and the extras, and submits that task to the connector's
            // executor, so the work runs after run returns.
            18 -> {
                val connector = receiver as SessionConnector
                connector.owner.javaClass
                val task = com.vungle.ads.internal.downloader.j(
                    connector,
                    extra as SessionController,
                    payload as String, context as Bundle
                )
                connector.executor.execute(task)
            }
            // Tag 19 attaches a listener to a controller future that must already be complete. Any
            // failure removes the key's registry entry instead.
            19 -> {
                val future = payload as ControllerFuture
                val listener = context as ConnectionListener
                val controllerKey = extra as ControllerKey
                val connector = receiver as SessionConnector
                try {
                    // A zero timeout means the call never waits: a future that is not yet done
                    // throws TimeoutException and falls into the removal branch below.
                    val controller = future.get(0L, TimeUnit.MILLISECONDS) as SessionController
                    val current = connector.controllerFor(controllerKey)
                    // The listener's tracker entry is switched off only when a current controller
                    // exists, its timeline is not empty and its playback state is not 1. For
                    // example, a current controller in state 1 leaves the tracker untouched.
                    if (!(current == null || current.getCurrentTimeline().isEmpty() || current.getPlaybackState() == 1)) {
                        val key = listener.key
                        listener.tracker.setActive(key, false)
                    }
                    // The listener is added to the controller from the future, not to the current
                    // controller checked above.
                    controller.addListener(listener)
                } catch (e: CancellationException) {
                    // Cancellation, an execution failure, an interrupt and a timeout are handled
                    // the same way: the entry for the key is removed and nothing is attached.
                    connector.registry.remove(controllerKey)
                } catch (e: ExecutionException) {
                    connector.registry.remove(controllerKey)
                } catch (e: InterruptedException) {
                    connector.registry.remove(controllerKey)
                } catch (e: TimeoutException) {
                    connector.registry.remove(controllerKey)
                }
            }
            // Tag 20 runs the host's connect callback and hands its result to a thread that waits
            // on the signal.
            20 -> {
                val host = receiver as SessionHost
                val result = payload as AtomicReference<Any?>
                val controllerInfo = context as ControllerInfo
                val signal = extra as ConditionSignal
                result.set(host.callback.onConnect(controllerInfo))
                // The signal is opened only after the result has been stored, so a waiter that
                // wakes on it reads the new value rather than a stale one.
                signal.open()
            }

            // Tag 21 completes one controller's connection request. The finally block sends
            // onDisconnected whenever the connected message was not delivered, including every
            // early return and any exception thrown before delivery.
            21 -> {
                val stub = receiver as SessionStub
                val controllerInfo = payload as ControllerInfo
                val session = context as SessionImpl
                val listener = extra as ControllerChannel
                val connectedControllers = stub.connected
                var success = false
                try {
                    // The controller leaves the pending set before the released check, so a request
                    // that arrives after release is still cleared.
                    stub.pending.remove(controllerInfo)
                    // After release, the request ends here and the controller gets a disconnect
                    // notice from the finally block.
                    if (session.isReleased()) {
                        return
                    }
                    val callbackHolder = controllerInfo.callbackHolder as CallbackHolder
                    MediaUtil.checkNotNull(callbackHolder)
                    val binder = callbackHolder.callback.asBinder()
                    val connectResult = session.onConnect(controllerInfo)
                    // A repeated request only logs a warning; the controller is still added again
                    // with the commands from the latest connect result.
                    val alreadyConnected = connectedControllers.isConnected(controllerInfo)
                    if (alreadyConnected) {
                        MediaUtil.logWarning(
                            "MediaSessionStub",
                            "Controller $controllerInfo has sent connection request multiple times"
                        )
                    }
                    connectedControllers.addController(
                        binder,
                        controllerInfo,
                        connectResult.sessionCommands,
                        connectResult.playerCommands
                    )
                    // A missing sequencer after the add makes the request end with a warning and a
                    // disconnect notice.
                    val sequencer = connectedControllers.getSequencer(controllerInfo)
                    if (sequencer == null) {
                        MediaUtil.logWarning(
                            "MediaSessionStub",
                            "Ignoring connection request from unknown controller info"
                        )
                        return
                    }
                    val playerInfo = session.playerWrapper.getPlayerInfo()
                    val filteredPlayerInfo = stub.filterPlayerInfo(playerInfo)
                    val customLayout = connectResult.buttonLayout
                    // The state joins the connect result's commands with the player's current
                    // commands, the session extras and the filtered player info. A missing custom
                    // layout falls back to the session's default layout.
                    val connectionState = ConnectionState(
                        1004001300,
                        4,
                        stub,
                        null,
                        customLayout ?: session.defaultLayout,
                        connectResult.sessionCommands,
                        connectResult.playerCommands,
                        session.playerWrapper.getCommands(),
                        session.sessionHolder.session.getExtras(),
                        session.sessionExtras,
                        filteredPlayerInfo
                    )
                    // Release is checked a second time because the session may have been released
                    // while the state was being built.
                    if (session.isReleased()) {
                        return
                    }
                    try {
                        // The sequence number is taken before the bundle is built, and the same
                        // number is sent along with onConnected.
                        val sequence = sequencer.nextSequence()
                        // A local stub receives the state wrapped in a binder inside the bundle.
                        // Any other channel receives it serialised for the controller's interface
                        // version.
                        val connectionBundle = if (listener is LocalControllerStub) {
                            val bundle = Bundle()
                            val stateBinder = StateBinder(connectionState)
                            bundle.putBinder(ConnectionState.BINDER_KEY, stateBinder)
                            bundle
                        } else {
                            connectionState.toBundle(controllerInfo.interfaceVersion)
                        }
                        // success becomes true only if onConnected returns normally; a
                        // RemoteException leaves it false, so the disconnect notice is still
                        // attempted.
                        listener.onConnected(sequence, connectionBundle)
                        success = true
                    } catch (e: RemoteException) {
                        // ignored
                    }
                    if (success) {
                        if (session.checksControllers && SessionImpl.isSpecialController(controllerInfo)) {
                            // nothing to do
                        } else {
                            session.callback.javaClass
                        }
                    }
                } finally {
                    // a controller that was not connected is told so
                    if (!success) {
                        try {
                            // A RemoteException from the disconnect notice is dropped, so it
                            // cannot hide an exception that is already propagating.
                            listener.onDisconnected()
                        } catch (e: RemoteException) {
                            // ignored
                        }
                    }
                }
            }
            // Tag 22 completes the payload result on every path: with null when the session is
            // released or the consumer succeeds, and with the thrown exception otherwise.
            22 -> {
                val session = receiver as SessionImpl
                val consumer = context as ValueConsumer
                val value = extra as ResultHolder
                val result = payload as SettableResult
                // After release, the consumer is never called, yet the result is still completed
                // so that a waiting caller is not left blocked.
                if (session.isReleased()) {
                    result.set(null)
                } else {
                    try {
                        consumer.accept(value)
                        result.set(null)
                    } catch (e: Throwable) {
                        // Catching Throwable moves even Errors from the consumer into the result,
                        // so none of them escapes from run.
                        result.setException(e)
                    }
                }
            }
            else -> {
                // The default branch runs the player task against the session's player wrapper,
                // with the controller info and the list, only while the session is not released.
                val session = receiver as SessionImpl
                if (!session.isReleased()) {
                    (payload as PlayerTask).run(
                        session.playerWrapper,
                        context as ControllerInfo,
                        extra as List<*>
                    )
                }
            }
        }
    }

    /**
     * Takes the same five values with context first and the tag last, and reorders them into the
     * primary constructor's slots.
     */
    constructor(context: Context?, receiver: Any?, payload: Any?, extra: Any?, taskType: Int) :
        this(taskType, receiver, payload, context, extra)

    /**
     * Fixes the tag to 2 and places the session id in the context slot, the key-value map in
     * payload and the rollouts in extra, which is where the tag 2 branch reads them.
     */
    constructor(metadata: UserMetadata?, sessionId: String?, keyValues: Map<*, *>?, rollouts: List<*>?) :
        this(2, metadata, keyValues, sessionId, rollouts)

    // the controller key is accepted but not kept
    constructor(
        connector: SessionConnector?,
        controllerKey: ControllerKey?,
        key: String?,
        extras: Bundle?,
        controller: SessionController?
    ) : this(18, connector, key, extras, controller)
}
