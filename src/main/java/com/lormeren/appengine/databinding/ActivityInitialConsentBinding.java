/*
 * Binds the initial consent layout, a ConstraintLayout root holding a WebView, to typed fields so
 * callers reach the WebView without their own lookups. Both inflate overloads build the view tree
 * and pass it to bind, which finds the child and creates the binding. Code that already holds the
 * inflated root can call bind directly.
 */
package com.lormeren.appengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lormeren.appengine.R;

public final class ActivityInitialConsentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView PrivacyWebView;

  private ActivityInitialConsentBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView PrivacyWebView) {
    this.rootView = rootView;
    this.PrivacyWebView = PrivacyWebView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInitialConsentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the layout is inflated standalone and never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInitialConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take the parent's layout params
    // before the optional manual attach. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_initial_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInitialConsentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A missing view breaks out of this block to the single error path, which reports the resource
    // name of the absent id.
    missingId: {
      id = R.id.PrivacyWebView;
      WebView PrivacyWebView = ViewBindings.findChildViewById(rootView, id);
      if (PrivacyWebView == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityInitialConsentBinding((ConstraintLayout) rootView, PrivacyWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
