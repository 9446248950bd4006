/*
 * Attaches an item click listener to one page of the smiley grid that edits the EditText in place.
 * Position 20 deletes, and any other position p inserts mSmileyTexts[offset + p], shown as a
 * body-size image span.
 */
package com.app.choumei.hairstyle.simley;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

/**
 * 表情面板一页的点击处理：点前20格在输入框光标处插入对应表情，点第21格（删除键）删除光标前的
 * 一个表情或一个字符。
 */
public class SmileAddAction {

	/**
	 * @param offset 这一页第一个表情在SmileyParser.mSmileyTexts中的下标（0、20、40……120）
	 */
	public void addAction(GridView gridView, final EditText editText, final int offset) {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 20) {
					deleteBeforeCursor(editText);
				} else {
					// Example: on the second page (offset 20), position 3 inserts
					// mSmileyTexts[23], "[f023]".
					insertSmiley(editText, SmileyParser.mSmileyTexts[offset + position]);
				}
			}
		});
	}

	private void insertSmiley(EditText editText, String smileyText) {
		Editable editable = editText.getText();
		// A negative selection counts as 0. A reversed selection is put in order, so any selected
		// text is replaced by the smiley.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		int min = Math.min(start, end);
		int max = Math.max(start, end);
		editable.replace(min, max, SmileyParser.getInstance().addSmileySpans(smileyText));
		// The cursor goes right after the inserted code, capped at the text length.
		editText.setSelection(Math.min(min + smileyText.length(), editable.length()));
	}

	private void deleteBeforeCursor(EditText editText) {
		Editable editable = editText.getText();
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		// A selection is deleted whole, without any smiley check.
		if (start != end) {
			editable.delete(Math.min(start, end), Math.max(start, end));
			return;
		}
		if (end == 0) {
			return;
		}
		String before = editable.subSequence(0, end).toString();
		int deleteFrom = end - 1;
		// When the text before the cursor ends with a complete code such as "[f005]", one press
		// removes everything from its last '['. Otherwise only one character is removed.
		if (before.endsWith("]")) {
			int open = before.lastIndexOf('[');
			if (open >= 0 && SmileyParser.getInstance().isSmileyText(before.substring(open))) {
				deleteFrom = open;
			}
		}
		editable.delete(deleteFrom, end);
	}
}
