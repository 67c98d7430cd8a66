/*
 * Attaches touch listeners that dim a view while a finger is down and restore it on release or
 * cancel. The variants differ in how they dim: one changes a view's background drawable plus any
 * extra sub-views, one sets an image button's integer alpha, and one runs an alpha animation on a
 * button. Each listener returns false, so the view's own touch and click handling still runs after
 * the dimming. Installing a listener replaces any touch listener already set on that view.
 */
package com.galrelio.base.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * Helper class with static methods that add a pressed alpha effect to views through a touch listener.
 */

public class ButtonEffectHelper {
    /**
     * The sub-views are dimmed and restored on the same events as the main view, so pressing one
     * area highlights several views together. A null main view installs nothing.
     */
    public static void addAlphaOnImageButtonPressed(View mainView, final View... subViews){
        if (mainView != null){
            mainView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            for (View subView : subViews) {
                                // 0.6 on the 0–1 float scale roughly matches the background's 155
                                // out of 255 (about 0.61), so all dimmed parts look alike.
                                subView.setAlpha(0.6f);
                            }
                            // The main view must have a background drawable, because
                            // getBackground() is used without a null check.
                            view.getBackground().setAlpha(155);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            for (View subView : subViews) {
                                subView.setAlpha(1.0f);
                            }
                            view.getBackground().setAlpha(255);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so clicks on the view still
                    // fire.
                    return false;
                }
            });
        }
    }

    public static void addAlphaOnImageButtonPressed(ImageButton imageButton){
        if (imageButton != null){
            imageButton.setOnTouchListener(new View.OnTouchListener() {
                // The deprecated ImageView.setAlpha(int) takes a 0–255 value, which is why the
                // warning is suppressed.
                @SuppressWarnings("deprecation")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    final ImageButton button = (ImageButton) view;
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            button.setAlpha(155);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            button.setAlpha(255);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    public static void addAlphaOnButtonPressed(Button button){
        if (button != null ) {
            button.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final Button button = (Button) v;
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            // 0.607 is about 155/255, which keeps this dim level consistent with
                            // the other variants. setFillAfter keeps the final alpha after the
                            // animation ends, so the button stays dimmed.
                            final AlphaAnimation alphaDown = new AlphaAnimation(1f, 0.607f);
                            alphaDown.setFillAfter(true);
                            button.startAnimation(alphaDown);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        {
                            // This animation always starts from 0.607, even if the press animation
                            // had not finished.
                            final AlphaAnimation alphaUp = new AlphaAnimation(0.607f, 1f);
                            alphaUp.setFillAfter(true);
                            button.startAnimation(alphaUp);
                            break;
                        }
                    }
                    return false;
                }

            });
        }
    }
}
