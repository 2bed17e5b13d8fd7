package cn.jpush.android.api;

import java.util.Set;

/** Stand-in for the JPush Android client's TagAliasCallback, which no registry serves. */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
