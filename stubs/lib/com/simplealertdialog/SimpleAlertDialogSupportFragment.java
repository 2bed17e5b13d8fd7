package com.simplealertdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/** Stand-in for SimpleAlertDialog's SimpleAlertDialogSupportFragment (support-v4 fragments): just the members BeeBox calls. */
public class SimpleAlertDialogSupportFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return SimpleAlertDialog.fromArgs(getActivity(), getArguments(), getTargetFragment());
	}

	public static class Builder extends SimpleAlertDialog.Builder<Builder> {
		private Fragment mTarget;

		public Builder setRequestCode(int requestCode) {
			args.putInt("requestCode", requestCode);
			return this;
		}

		public Builder setUseView(boolean useView) {
			args.putBoolean("useView", useView);
			return this;
		}

		/** The text field (id android.R.id.text1) is the view the button callbacks get. */
		public Builder setEditText(CharSequence text, int inputType) {
			args.putCharSequence("editText", text);
			args.putInt("inputType", inputType);
			return this;
		}

		public Builder setTargetFragment(Fragment target) {
			mTarget = target;
			return this;
		}

		public SimpleAlertDialogSupportFragment create() {
			SimpleAlertDialogSupportFragment fragment = new SimpleAlertDialogSupportFragment();
			fragment.setArguments(args);
			if (mTarget != null) {
				fragment.setTargetFragment(mTarget, args.getInt("requestCode"));
			}
			return fragment;
		}
	}
}
