// Stand-in for the Didomi consent SDK's event listener (not served here): only what this app overrides.
package io.didomi.sdk.events

open class EventListener {
    open fun consentChanged(event: ConsentChangedEvent) {}
}

class ConsentChangedEvent
