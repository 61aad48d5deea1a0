// Stand-in for the ad service's SDK: contacts nothing. Only the members the app calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
	public final List<String> testDevices;

	AdRequest(Builder builder) {
		testDevices = new ArrayList<>(builder.testDevices);
	}

	public static final class Builder {
		final List<String> testDevices = new ArrayList<>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
