/*
 * Hosts Flutter UI in a fragment bound to one QFlutterEngine for its lifetime. onAttach creates
 * the engine and registers it under "flutter<parentHash>". That happens before super.onAttach, so
 * the engine exists when Flutter later calls configureFlutterEngine to wire the channels. onDetach
 * unregisters it and raises a flow event. The companion builds fragments either with a new engine
 * and an optional initial route, or with a cached engine whose id comes from qFlutterEngineId.
 */
package com.allatra.flutterwrapper

import android.content.Context
import android.os.Bundle
import android.view.View

import com.allatra.commons.engine.EngineCore
import com.allatra.commons.flow.FlowCore
import com.allatra.lifecycle.PrimaryFragment

import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.SplashScreen
import io.flutter.embedding.engine.FlutterEngine

class QFlutterFragment() : FlutterFragment(), PrimaryFragment {

    lateinit var engine: QFlutterEngine
    /**
     * Only createWithCachedEngine sets this argument. Otherwise the instance's own hashCode gives
     * each fragment a distinct id.
     */
    val parentHashArg: String get() = arguments?.getString("parentHash") ?: hashCode().toString()

    companion object {
        fun create(params: Map<String, String>) = FlutterFragment.NewEngineFragmentBuilder(QFlutterFragment::class.java)
            .apply {
                // Only the "initialRoute" key is read; other entries are ignored.
                params["initialRoute"]?.also { initialRoute(it) }
            }.build<QFlutterFragment>()

        fun createWithCachedEngine(parentHash: String = "") =
            object : FlutterFragment.CachedEngineFragmentBuilder(QFlutterFragment::class.java, qFlutterEngineId(parentHash)) {
                override fun createArgs(): Bundle {
                    val bundle = super.createArgs()
                    // Stored so that parentHashArg returns the same value once the fragment is
                    // attached.
                    bundle.putString("parentHash", parentHash)
                    return bundle
                }
            }.build<QFlutterFragment>()
    }

    override fun popSystemNavigator(): Boolean {
        // Removes this fragment instead of letting the host pop, and returning true tells Flutter
        // the pop was handled. commitAllowingStateLoss avoids a throw after state is saved.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        return true
    }

    override fun onAttach(context: Context) {
        // Must come before super.onAttach, where the Flutter host sets up its engine and calls
        // configureFlutterEngine, which uses this field.
        engine = QFlutterEngine(parentHashArg)
        EngineCore.registerEngine(engine.getEngineId(), engine)

        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ARGB color: black with alpha 0x40 out of 0xFF.
        requireActivity().window.statusBarColor = 0x40000000
    }

    override fun onDetach() {
        super.onDetach()

        // Uses the same id as the registration in onAttach.
        EngineCore.unregisterEngine(engine.getEngineId())
        FlowCore.onEvent(
            "OnFlutterFragmentDetached",
            mapOf("flowParamEngineId" to parentHashArg)
        )
    }

    override fun provideSplashScreen(): SplashScreen =
        QFlutterSplash()

    override fun provideFlutterEngine(context: Context) =
        super.provideFlutterEngine(context)
            ?: FlutterEngine(context, flutterShellArgs.toArray(), true, shouldRestoreAndSaveState())

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        engine.configureFlutterEngine(flutterEngine)
    }
}
