/*
 * Base for fragments that show a modal progress dialog during requests and unwrap JSON replies.
 * showLoading builds a dialog that uses a custom view and targets this fragment, so the dialog
 * asks onCreateView here for a ProgressBar. getRespData hides that dialog before unwrapping the
 * reply's data field.
 */
package com.brivatia.beebox.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.simplealertdialog.SimpleAlertDialog;
import com.simplealertdialog.SimpleAlertDialogSupportFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements SimpleAlertDialog.ViewProvider {
    protected SimpleAlertDialogSupportFragment mProgressDialog;
    public static final int PROGRESS_VIEW = 1;
    public static final String RESPONSE_OK = "OK";
    public static final String RESPONSE_ERROR = "error";

    public BaseFragment() {
    }

    public void showLoading(final String hint) {
        String hintTxt = "";
        // A null or empty hint falls back to the default loading text.
        if ("".equals(hint) || hint == null)
            hintTxt = "正在加载...";
        else
            hintTxt = hint;
        if (getActivity() != null) {
            // An already added dialog is dismissed first so only one is shown; nothing is shown
            // when no activity is attached.
            if (mProgressDialog != null && mProgressDialog.isAdded()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = (SimpleAlertDialogSupportFragment) new SimpleAlertDialogSupportFragment.Builder().setTitle("请等待").setMessage(hintTxt).setUseView(true).setRequestCode(PROGRESS_VIEW).setTargetFragment(this).create();
            mProgressDialog.show(getFragmentManager(), "dialog");
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    public void hideLoading() {
        if (mProgressDialog != null && getActivity() != null)
            mProgressDialog.dismiss();
    }
    public void jumpToActivity(Class cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);

    }

    @Override
    public View onCreateView(SimpleAlertDialog simpleAlertDialog, int requestCode) {
        // A ProgressBar is returned only for the progress request code; any other code gets no
        // custom view.
        if (requestCode == PROGRESS_VIEW)//Check the request code
            return new ProgressBar(simpleAlertDialog.getContext());
        else
            return null;
    }

    protected Object getRespData(JSONObject response) {
        hideLoading();
        Object respData = new Object();
        try {
            // A data array with exactly one element returns that element, other arrays are
            // returned whole, and an object is returned as is; a missing data key, any other value
            // type or a JSONException returns the whole response. Example: {"data":[{"id":1}]}
            // yields {"id":1}.
            if (response.has("data")) {
                respData = response.get("data");
                if (respData instanceof JSONArray) {
                    if (((JSONArray) respData).length() == 1) {
                        return ((JSONArray) respData).getJSONObject(0);
                    } else {
                        return respData;
                    }
                } else if (respData instanceof JSONObject) {
                    return respData;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        respData = response;
        return respData;
    }
}
