/*
 * Builds an indeterminate ProgressDialog whose message is read from the fragment arguments that
 * newInstance sets, so the message is still there when the fragment is recreated.
 */
package in.co.rentaria;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A non-cancelable progress dialog showing the given message.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        // Cancelability is set on the fragment, so neither back nor a touch outside dismisses it;
        // whoever shows it must dismiss it.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
