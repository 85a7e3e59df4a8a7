/*
 * Reuses the class photo viewer unchanged and only replaces the header title.
 */
package com.ralvivel;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 园所图片大图: the pictures of extra pic_url_list, one per page, starting at extra index; swiping
 * moves between them. The class album's viewer without descriptions.
 */
public class SchoolPicDetailActivity extends ClassPicDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent builds the layout and its title, so the title can only be replaced after this
		// call.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.header_title)).setText(R.string.jylx_t8);
	}
}
