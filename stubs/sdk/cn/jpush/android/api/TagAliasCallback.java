// Stand-in for the JPush SDK's TagAliasCallback: hears how setting an alias and tags ended (0 is success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
