/*
 * Builds styled Android dialogs for alerts, two-button choices, loading screens and an update
 * prompt, from one enum instance that keeps shared state across calls. initialize loads an
 * optional typeface from assets, and setOnDismissListener stores one dismiss listener. Both should
 * be called before the builders, because each builder reads them at build time. Each builder
 * creates a new dialog, stores it in the dialog field over the previous one, wires its views,
 * attaches the stored dismiss listener and returns it without showing it.
 */
package com.lormeren.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrelio.buraco.R;

public enum DialogManager {
	
	INSTANCE;
	
	public static final int DIALOG_ALERT = 1;
	public static final int DIALOG_ALERT_OPTIONS = 2;
	public static final int DIALOG_LOADING = 3;
	public static final int DIALOG_LOADING_NO_CANCEL = 4;
	
	/**
	 * The most recently built dialog. It is read only by setDismissListener, right after a builder
	 * assigns it.
	 */
	private Dialog dialog;
	/**
	 * Null until initialize succeeds. Each builder checks it and keeps the layout's own typeface
	 * when it is null.
	 */
	private Typeface font;
	/**
	 * Attached to each dialog built after it is set. Changing it does not affect dialogs already
	 * built.
	 */
	private DialogInterface.OnDismissListener onDismissListener;

	public void initialize(Context pContext, String pFontLocation) {
		// A missing or unreadable asset is caught and printed, leaving font unchanged, so a failed
		// call after a successful one keeps the earlier typeface.
		try {
            font = Typeface.createFromAsset(pContext.getAssets(), pFontLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public Dialog getAlert(Context pContext, String pTitle, String pDescription, View.OnClickListener pOnClick) {
		// Cancelable, with the button text fixed to the accept_pot string. Only the title and the
		// button get the font; the description keeps the layout's typeface.
		dialog = new Dialog(pContext, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_mng_alert);

		((TextView) dialog.findViewById(R.id.dialog_title)).setText(pTitle);
		if(font != null) {
			((TextView) dialog.findViewById(R.id.dialog_title)).setTypeface(font);
		}
		((TextView) dialog.findViewById(R.id.dialog_description)).setText(pDescription);
		if(font != null) {
			((Button) dialog.findViewById(R.id.dialog_button)).setTypeface(font);
		}
		((Button) dialog.findViewById(R.id.dialog_button)).setText(R.string.accept_pot);
		((Button) dialog.findViewById(R.id.dialog_button)).setOnClickListener(pOnClick);
		
		// Must follow the assignment of dialog, because the listener is attached to the field
		// rather than to a local.
		setDismissListener();
		
		return dialog;
	}
	
	/**
	 * Same as the first overload, except the caller chooses whether the dialog is cancelable and
	 * the button shows the platform's OK text.
	 */
	public Dialog getAlert(Context pContext, boolean cancelable, String pTitle, String pDescription, View.OnClickListener pOnClick) {
		dialog = new Dialog(pContext, R.style.Theme_CustomDialog);
		dialog.setCancelable(cancelable);
		dialog.setContentView(R.layout.dialog_mng_alert);

		((TextView) dialog.findViewById(R.id.dialog_title)).setText(pTitle);
		if(font != null) {
			((TextView) dialog.findViewById(R.id.dialog_title)).setTypeface(font);
		}
		((TextView) dialog.findViewById(R.id.dialog_description)).setText(pDescription);
		if(font != null) {
			((Button) dialog.findViewById(R.id.dialog_button)).setTypeface(font);
		}
		((Button) dialog.findViewById(R.id.dialog_button)).setText(android.R.string.ok);
		((Button) dialog.findViewById(R.id.dialog_button)).setOnClickListener(pOnClick);
		
		setDismissListener();
		
		return dialog;
	}
	
	/**
	 * Same alert layout and cancelable setting, but the caller supplies the button label.
	 */
	public Dialog getAlert(Context pContext, String pTitle, String pDescription, String pButtonLabel, View.OnClickListener pOnClick) {
		dialog = new Dialog(pContext, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_mng_alert);

		((TextView) dialog.findViewById(R.id.dialog_title)).setText(pTitle);
		if(font != null) {
			((TextView) dialog.findViewById(R.id.dialog_title)).setTypeface(font);
		}
		((TextView) dialog.findViewById(R.id.dialog_description)).setText(pDescription);
		if(font != null) {
			((Button) dialog.findViewById(R.id.dialog_button)).setTypeface(font);
		}
		((Button) dialog.findViewById(R.id.dialog_button)).setText(pButtonLabel);
		((Button) dialog.findViewById(R.id.dialog_button)).setOnClickListener(pOnClick);
		
		setDismissListener();
		
		return dialog;
	}
	
	/**
	 * Uses the two-button layout. Nothing here dismisses the dialog on a click, so each listener
	 * has to call dismiss if the dialog should close.
	 */
	public Dialog getAlertOptions(Context pContext, String pTitle, String pDescription, String pPositiveButton, String pNegativeButton, View.OnClickListener pOnPositiveClick, View.OnClickListener pOnNegativeClick) {
		dialog = new Dialog(pContext, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_mng_alert_options);
		
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(pTitle);
		if(font != null) {
			((TextView) dialog.findViewById(R.id.dialog_title)).setTypeface(font);
		}
		((TextView) dialog.findViewById(R.id.dialog_description)).setText(pDescription);
		if(font != null) {
			((Button) dialog.findViewById(R.id.dialog_positive_button)).setTypeface(font);
		}
		((Button) dialog.findViewById(R.id.dialog_positive_button)).setText(pPositiveButton);
		((Button) dialog.findViewById(R.id.dialog_positive_button)).setOnClickListener(pOnPositiveClick);
		if(font != null) {
			((Button) dialog.findViewById(R.id.dialog_negative_button)).setTypeface(font);
		}
		((Button) dialog.findViewById(R.id.dialog_negative_button)).setText(pNegativeButton);
		((Button) dialog.findViewById(R.id.dialog_negative_button)).setOnClickListener(pOnNegativeClick);
		
		setDismissListener();
		
		return dialog;
	}
	
	/**
	 * Sets no title view. Only the button receives the font, not the description.
	 */
	public Dialog getLoading(Context pContext, String pDescription, String pButton, View.OnClickListener pOnClick) {
		dialog = new Dialog(pContext, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_mng_loading);
		
		((TextView) dialog.findViewById(R.id.dialog_description)).setText(pDescription);
		if(font != null) {
			((Button) dialog.findViewById(R.id.dialog_button)).setTypeface(font);
		}
		((Button) dialog.findViewById(R.id.dialog_button)).setText(pButton);
		((Button) dialog.findViewById(R.id.dialog_button)).setOnClickListener(pOnClick);

		setDismissListener();
		
		return dialog;
	}
	
	public Dialog getUpdateDialog(Context context, View.OnClickListener positiveOnClick, View.OnClickListener negativeOnClick){
		// Plain Dialog without the custom theme. No font or text is set here, so the layout
		// supplies both.
		dialog = new Dialog(context);
		// The no-title feature has to be requested before setContentView, which would otherwise
		// throw.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background, so only the layout's own drawables show.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_update);
		
		dialog.findViewById(R.id.buttonPositive).setOnClickListener(positiveOnClick);
		dialog.findViewById(R.id.buttonNegative).setOnClickListener(negativeOnClick);
		
		setDismissListener();
		
		return dialog;
	}
	
	public Dialog getLoadingNoCancel(Context pContext, String pDescription) {
		// Platform ProgressDialog instead of a custom layout, so the stored font is not applied.
		ProgressDialog pDialog = new ProgressDialog(pContext);
        pDialog.setMessage(pDescription);
        // The back key and outside taps cannot close it; the caller has to dismiss it.
        pDialog.setCancelable(false);
        dialog = pDialog;

        setDismissListener();

		return dialog;
	}

	private void setDismissListener() {
		// With no listener stored, the new dialog gets none. A listener set earlier stays on
		// dialogs already built.
		if (onDismissListener != null) {
			dialog.setOnDismissListener(onDismissListener);
		}
	}
	
	/**
	 * Passing null stops a listener from being attached to dialogs built from then on.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

}
