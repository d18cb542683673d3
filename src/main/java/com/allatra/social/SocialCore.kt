/*
 * Stores SocialApi services in a map keyed by their name, so adding a service whose name is
 * already present replaces the earlier one.
 */
package com.allatra.social

object SocialCore {

    private val services: MutableMap<String, SocialApi> = hashMapOf()

    /**
     * A null name finds nothing, since every stored key is a non-null name.
     */
    fun getService(name: String?): SocialApi? {
        return services[name]
    }

    fun getServices(): Collection<SocialApi> {
        return services.values
    }

    fun addService(service: SocialApi) {
        services[service.name] = service
    }
}
