/*
 * Relays every event it receives to the Pulse instance's listener, and drops it when none is set.
 */
package com.velmenix.pulse;

public class ErrorForwarder implements EventListener {
	public final Pulse pulse;

	public ErrorForwarder(Pulse pulse) {
		this.pulse = pulse;
	}

	@Override
	public void onEvent(PulseEvent e) {
		if (this.pulse.listener != null) {
			this.pulse.listener.onEvent(e);
		}
	}
}
