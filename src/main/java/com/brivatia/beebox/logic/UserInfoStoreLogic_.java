/*
 * Builds the bean. getInstance_ makes a new instance on every call, and init_ creates the
 * preferences helper from the stored context.
 */
package com.brivatia.beebox.logic;

import android.content.Context;

import com.brivatia.beebox.store.PreferencesUtils_;

public final class UserInfoStoreLogic_
    extends UserInfoStoreLogic
{

    private Context context_;

    private UserInfoStoreLogic_(Context context) {
        context_ = context;
        init_();
    }

    public static UserInfoStoreLogic_ getInstance_(Context context) {
        return new UserInfoStoreLogic_(context);
    }

    private void init_() {
        mPref = new PreferencesUtils_(context_);
    }

    /**
     * Swaps the context and rebuilds mPref, so later save and delete calls use the new one.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
