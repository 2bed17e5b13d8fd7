package com.simplealertdialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/** Stand-in for SimpleAlertDialog's SimpleAlertDialogFragment (framework fragments): just the members BeeBox calls. */
public class SimpleAlertDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return SimpleAlertDialog.fromArgs(getActivity(), getArguments(), getTargetFragment());
	}

	public static class Builder extends SimpleAlertDialog.Builder<Builder> {
		public SimpleAlertDialogFragment create() {
			SimpleAlertDialogFragment fragment = new SimpleAlertDialogFragment();
			fragment.setArguments(args);
			return fragment;
		}
	}
}
