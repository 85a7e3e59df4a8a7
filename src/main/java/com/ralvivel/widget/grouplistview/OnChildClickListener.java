/*
 * Callback for a tap on a child row, given the group index and the position inside that group.
 */
package com.ralvivel.widget.grouplistview;

import android.view.View;
import android.widget.AdapterView;

public interface OnChildClickListener {

   public void onChildClick(AdapterView<?> parent, int group, int position, View v);
}
