/*
 * Holds optional back, pause and resume callbacks; each starts null and can be reassigned.
 */
package com.allatra.lifecycle

import com.allatra.commons.bridge.dto.CallbackDTO

class LifecycleModel(var backCallback: CallbackDTO? = null,
                     var pauseCallback: CallbackDTO? = null,
                     var resumeCallback: CallbackDTO? = null)
