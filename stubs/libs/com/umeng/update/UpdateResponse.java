// Stand-in for Umeng's update SDK UpdateResponse (not served by any registry): the update
// details handed to UmengUpdateListener; opaque to the app, which only passes it on.
package com.umeng.update;

/**
 * Empty here, unlike the SDK's class, which holds the new version and its update log.
 */
public class UpdateResponse {
}
