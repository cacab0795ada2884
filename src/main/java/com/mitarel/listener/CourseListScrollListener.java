/*
 * Opens a course page when a list row is tapped. The tapped item is read from the adapter as a
 * Course, and its id and title go into a Bundle under "courseId" and "title". The activity's
 * engine then launches the "CoursePaperActivity" plugin with that Bundle. Both scroll callbacks
 * are empty.
 */
package com.mitarel.listener;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.ui.ActionBarBaseActivity;

public class CourseListScrollListener implements AbsListView.OnScrollListener,OnItemClickListener {
	private ActionBarBaseActivity mActivity;
	
	public CourseListScrollListener(ActionBarBaseActivity activity){
		this.mActivity=activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes each adapter item is a Course; any other item type throws
		// ClassCastException.
		Course course = (Course) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putInt("courseId", course.id);
		bundle.putString("title", course.title);
		mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity",mActivity, bundle);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

}
