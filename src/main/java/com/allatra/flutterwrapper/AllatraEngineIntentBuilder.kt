/*
 * Builds launch intents that open QFlutterActivity with a new Flutter engine.
 */
package com.allatra.flutterwrapper

import io.flutter.embedding.android.FlutterActivity

class AllatraEngineIntentBuilder : FlutterActivity.NewEngineIntentBuilder(QFlutterActivity::class.java)
