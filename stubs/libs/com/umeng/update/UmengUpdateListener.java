// Stand-in for Umeng's update SDK UmengUpdateListener (not served by any registry): told the
// result of UmengUpdateAgent.update (status 0 = an update exists, 1 = no update).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
