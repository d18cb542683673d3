/*
 * Singleton holding shared UI state: batch and batch-data storages, an event core, external view
 * factories keyed by view type, and the active screen manager. Registration asserts no manager is
 * set and unregistration asserts one is, so calls must alternate. getCurrentScreenManager suspends
 * until the observer delivers a manager to its listener.
 */
package com.allatra.ui

import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.valueobserver.OneTimeValueObserver
import com.allatra.ui.events.EventCore
import com.allatra.ui.external.ExternalViewFactory
import com.allatra.ui.screenmanager.ScreenManager
import com.allatra.ui.storage.batch.BatchStorage
import com.allatra.ui.storage.batchdata.BatchDataStorage
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import rx.functions.Action1

object UICore {
  val batchStorage: BatchStorage = BatchStorage()
  val batchDataStorage: BatchDataStorage = BatchDataStorage()
  val eventCore: EventCore = EventCore()
  val screenManagerObserver = OneTimeValueObserver<ScreenManager>()
  val subfactories = HashMap<String, ExternalViewFactory>()

  fun addSubfactory(subfactory: ExternalViewFactory) {
    // Adding a factory whose viewType is already present replaces the earlier factory.
    subfactories[subfactory.viewType] = subfactory
  }

  fun registerScreenManager(screenManager: ScreenManager?) {
    Assertions.assertNull(screenManagerObserver.value)

    screenManagerObserver.value = screenManager
  }

  fun unregisterScreenManager() {
    Assertions.assertNonNull(screenManagerObserver.value)

    screenManagerObserver.value = null
  }

  suspend fun getCurrentScreenManager(): ScreenManager {
    return suspendCoroutine { cont ->
      screenManagerObserver.addListener(Action1<ScreenManager> { cont.resume(it) })
    }
  }
}
