// Stand-in for the outside SDK's privacy consent manager: state kept in prefs, accepted by default.
package com.ihs.app.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Privacy consent state. Nothing here asks for consent again, so the stored state stays ACCEPTED
 * unless a caller's agreement flow changes it.
 */
public class ConsentManager {
    private static final String PREFS = "consent_manager";
    private static final String KEY_STATE = "consent_state";

    public enum ConsentState {
        TO_BE_CONFIRMED, ACCEPTED, DECLINED
    }

    public enum AlertStyle {
        AGREE_STYLE
    }

    public interface ConsentListener {
        void onStateChanged(ConsentState oldState, ConsentState newState);
    }

    public interface AgreementListener {
        void onAgreed();
    }

    private static final List<ConsentListener> listeners = new ArrayList<>();

    public static ConsentState getState() {
        Context context = AppContext.getContext();
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_STATE, ConsentState.ACCEPTED.name());
        return ConsentState.valueOf(name);
    }

    private static void setState(ConsentState state) {
        ConsentState old = getState();
        AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_STATE, state.name()).apply();
        if (old != state) {
            for (ConsentListener listener : new ArrayList<>(listeners)) {
                listener.onStateChanged(old, state);
            }
        }
    }

    public static void addListener(ConsentListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ConsentListener listener) {
        listeners.remove(listener);
    }

    /**
     * Shows the agreement with the policy address; agreeing stores ACCEPTED.
     */
    public static void showAgreement(Activity activity, AlertStyle style, String url,
                                     final AgreementListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(url)
                .setCancelable(false)
                .setPositiveButton("AGREE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setState(ConsentState.ACCEPTED);
                        if (listener != null) {
                            listener.onAgreed();
                        }
                    }
                })
                .show();
    }
}
