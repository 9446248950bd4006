package com.app.choumei.hairstyle.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.app.choumei.hairstyle.simley.SmileyParser;

/**
 * 评论输入框：监听粘贴，粘贴进来的表情文字（如 [微笑]）显示成表情图片
 */
public class MonitoringEditText extends EditText {

	public MonitoringEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			CharSequence text = getClipText();
			SmileyParser parser = SmileyParser.getInstance();
			if (text != null && parser != null) {
				Editable editable = getText();
				int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
				int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
				CharSequence spans = parser.addSmileySpans(text.toString());
				editable.replace(start, end, spans);
				setSelection(Math.min(editable.length(), start + spans.length()));
				return true;
			}
		}
		return super.onTextContextMenuItem(id);
	}

	private CharSequence getClipText() {
		ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null || !cm.hasPrimaryClip()) {
			return null;
		}
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return null;
		}
		return clip.getItemAt(0).coerceToText(getContext());
	}
}
