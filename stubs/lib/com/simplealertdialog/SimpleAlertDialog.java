package com.simplealertdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for SimpleAlertDialog (com.simplealertdialog), which no registry serves: just the members BeeBox calls.
 * A plain AlertDialog; the fragments build it from their Builder's arguments.
 */
public class SimpleAlertDialog extends AlertDialog {

	public interface OnClickListener {
		void onDialogPositiveButtonClicked(SimpleAlertDialog dialog, int requestCode, View view);

		void onDialogNegativeButtonClicked(SimpleAlertDialog dialog, int requestCode, View view);
	}

	public interface ViewProvider {
		View onCreateView(SimpleAlertDialog dialog, int requestCode);
	}

	public SimpleAlertDialog(Context context) {
		super(context);
	}

	/** The dialog a fragment shows; its listener and view provider are the target fragment, else the activity. */
	static SimpleAlertDialog fromArgs(Context context, Bundle args, Object target) {
		final SimpleAlertDialog dialog = new SimpleAlertDialog(context);
		final int requestCode = args.getInt("requestCode");
		dialog.setTitle(args.getCharSequence("title"));
		dialog.setMessage(args.getCharSequence("message"));
		View view = null;
		if (args.containsKey("editText")) {
			EditText edit = new EditText(context);
			edit.setId(android.R.id.text1);
			edit.setText(args.getCharSequence("editText"));
			edit.setInputType(args.getInt("inputType"));
			view = edit;
		} else if (args.getBoolean("useView")) {
			ViewProvider provider = find(ViewProvider.class, target, context);
			view = provider == null ? null : provider.onCreateView(dialog, requestCode);
		}
		if (view != null) {
			dialog.setView(view);
		}
		final View content = view;
		final OnClickListener listener = find(OnClickListener.class, target, context);
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (listener == null) {
					return;
				}
				if (which == BUTTON_POSITIVE) {
					listener.onDialogPositiveButtonClicked(dialog, requestCode, content);
				} else {
					listener.onDialogNegativeButtonClicked(dialog, requestCode, content);
				}
			}
		};
		if (args.containsKey("positive")) {
			dialog.setButton(BUTTON_POSITIVE, args.getCharSequence("positive"), click);
		}
		if (args.containsKey("negative")) {
			dialog.setButton(BUTTON_NEGATIVE, args.getCharSequence("negative"), click);
		}
		return dialog;
	}

	private static <T> T find(Class<T> type, Object target, Object activity) {
		return type.isInstance(target) ? type.cast(target) : type.isInstance(activity) ? type.cast(activity) : null;
	}

	/** The Builder calls both fragment Builders share. */
	@SuppressWarnings("unchecked")
	static class Builder<B extends Builder<B>> {
		final Bundle args = new Bundle();

		public B setTitle(String title) {
			args.putCharSequence("title", title);
			return (B) this;
		}

		public B setMessage(String message) {
			args.putCharSequence("message", message);
			return (B) this;
		}

		public B setPositiveButton(String text) {
			args.putCharSequence("positive", text);
			return (B) this;
		}

		public B setNegativeButton(String text) {
			args.putCharSequence("negative", text);
			return (B) this;
		}
	}
}
