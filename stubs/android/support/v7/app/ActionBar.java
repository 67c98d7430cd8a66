// Plain stand-in for appcompat-v7's ActionBar: hands its calls on to the platform android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setTitle(int resId) {
		bar.setTitle(resId);
	}
}
