// Plain stand-in for the Facebook SDK's CallbackManager: no Facebook activity runs here, so no result is ever for it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
	private CallbackManager() {
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
