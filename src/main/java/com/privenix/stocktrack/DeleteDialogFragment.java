package com.privenix.stocktrack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Asks the user to confirm. OK calls the host activity's OnCompleteListener.onDelete; Cancel only
 * closes the dialog.
 */
public class DeleteDialogFragment extends DialogFragment {

	public interface OnCompleteListener {
		void onDelete();
	}

	public static DeleteDialogFragment newInstance(String message, String title) {
		DeleteDialogFragment fragment = new DeleteDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(android.R.string.ok,
						(dialog, which) -> ((OnCompleteListener) getActivity()).onDelete())
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
