/*
 * Builds a single-line EditText over the activity's content, styled from Unity's arguments, and
 * hands its text to Unity when the keyboard's send or done action fires. Only one box exists at a
 * time. mEditText is the shared state: addInputMethodWindow sets it, and removeInputMethodWindow
 * clears it. Both the editor listener and every new add call run removeInputMethodWindow first.
 */
package com.drabelor.union;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The chat input box shown over the game. Its text goes to Unity as "InputMethodCallback" when the
 * keyboard's send or done action is pressed.
 */
public class ChatInputField {

	private final Activity mActivity;
	/**
	 * Null while no box is shown; removeInputMethodWindow returns early on null, so a second
	 * removal does nothing.
	 */
	private EditText mEditText;

	public ChatInputField(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Shows one text field at x, y (screen pixels from the top left); a box already shown is
	 * replaced. Colours are strings that Color.parseColor reads.
	 */
	public void addInputMethodWindow(float x, float y, float fontSize, String fontColor, float scale, String bgcolor, int maxlen)
	{
		removeInputMethodWindow();
		mEditText = new EditText(mActivity);
		mEditText.setSingleLine(true);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		// Size is in raw pixels, fontSize times scale; for example 16 at scale 1.5 gives 24 px.
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * scale);
		mEditText.setTextColor(Color.parseColor(fontColor));
		mEditText.setBackgroundColor(Color.parseColor(bgcolor));
		// Caps typed text at maxlen characters; this array replaces any filters the EditText had
		// before.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlen) });
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Other actions, such as next, are returned unhandled so the default editor
				// behaviour still runs.
				if (actionId != EditorInfo.IME_ACTION_SEND && actionId != EditorInfo.IME_ACTION_DONE)
				{
					return false;
				}
				AndroidCallbackUnity.getInstance().Callback("InputMethodCallback", v.getText().toString());
				// The box closes after each send, so the same text is not sent twice from it.
				removeInputMethodWindow();
				return true;
			}
		});
		// Full width and as tall as its text; x and y become margins inside the content frame,
		// truncated to whole pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		mActivity.addContentView(mEditText, params);
		mEditText.requestFocus();
		// Focus is requested first because showSoftInput acts on the focused view.
		getInputMethodManager().showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	public void removeInputMethodWindow()
	{
		if (mEditText == null)
		{
			return;
		}
		// The keyboard is hidden before the view is detached, while the view still has a window
		// token.
		getInputMethodManager().hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		((ViewGroup) mEditText.getParent()).removeView(mEditText);
		mEditText = null;
	}

	private InputMethodManager getInputMethodManager()
	{
		return (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
