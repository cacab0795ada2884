/*
 * Holds a mutable pair of section and row indexes, both zero by default, read and written through
 * plain getters and setters.
 */
package com.mitarel.plugin.CHSectionListView;

public class CHIndexPath {
	protected int mSection;
	protected int mRow;
	
	public CHIndexPath() {
		mSection = 0;
		mRow = 0;
	}
	
	public CHIndexPath(int section, int row) {
		mSection = section;
		mRow = row;
	}
	
	public int getRow() {
		return mRow;
	}
	
	public int getSection() {
		return mSection;
	}
	
	public void setRow(int row) {
		mRow = row;
	}
	
	public void setSection(int section) {
		mSection = section;
	}
}
