/*
 * Runs MainActivity as a scripted console driver. Each non-blank line of the calls file is matched
 * to a public method by name and argument count, its arguments are converted and the method is
 * invoked; then the main looper is drained and the new side effects are printed. The toast and
 * dialog counters persist across lines, so each step prints only what it added. Started activities
 * are consumed as they are printed.
 */
package com.drabelor.union;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test (the plain `mvn test` leaves it out): launches MainActivity under
 * Robolectric and plays Unity's part. It reads Unity's calls from the file that the system
 * property "calls" names, one a line: a public MainActivity method's name, then its arguments,
 * separated by tabs. Each call is made by reflection, as Unity's AndroidJavaObject.Call does;
 * then the main looper runs and what reached Unity, toasts, dialogs and started activities are
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

	@Test
	public void run() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8);
		// Not made visible, which would run the main looper before Unity's first call.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
		// Counts of toasts and dialogs already printed. The shadow lists only grow, so each line
		// prints from these indexes on.
		int toasts = 0;
		int dialogs = 0;
		for (String line : lines) {
			if (line.trim().isEmpty()) {
				continue;
			}
			// The -1 limit keeps trailing empty fields: "setDebug\t" gives [setDebug, ""], a call
			// with one empty argument, where dropping the field would look for a method with no
			// arguments.
			String[] parts = line.split("\t", -1);
			System.out.println("> " + line.replace('\t', ' '));
			// The argument count comes from the split, so an extra tab changes which method is
			// looked for.
			Method method = find(parts[0], parts.length - 1);
			Class<?>[] types = method.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				args[i] = convert(types[i], parts[i + 1]);
			}
			// An exception thrown by the method arrives wrapped in InvocationTargetException and
			// ends the whole run.
			method.invoke(activity, args);
			shadowOf(Looper.getMainLooper()).idle();

			List<Toast> shownToasts = shadowOf(activity.getApplication()).getShownToasts();
			for (; toasts < shownToasts.size(); toasts++) {
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
			for (; dialogs < shownDialogs.size(); dialogs++) {
				System.out.println("  dialog: " + describe(shownDialogs.get(dialogs)));
			}
			Intent started;
			// getNextStartedActivity removes what it returns, so this loop empties the queue
			// before the next line.
			while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
				System.out.println("  started activity: " + started);
			}
		}
	}

	private static Method find(String name, int argc) {
		// getMethods includes inherited public methods in no fixed order, and the first one
		// matching both name and count wins.
		for (Method method : MainActivity.class.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == argc) {
				return method;
			}
		}
		throw new IllegalArgumentException("no public method " + name + " with " + argc + " arguments");
	}

	/**
	 * Number parse errors throw NumberFormatException. parseBoolean gives true only for "true" in
	 * any case, so "yes" becomes false. Any other parameter type gets the raw string.
	 */
	private static Object convert(Class<?> type, String value) {
		if (type == int.class) {
			return Integer.parseInt(value);
		}
		if (type == float.class) {
			return Float.parseFloat(value);
		}
		if (type == boolean.class) {
			return Boolean.parseBoolean(value);
		}
		return value;
	}

	/**
	 * For an AlertDialog, gives the title, the message and the labels of the positive and negative
	 * buttons, skipping buttons that are absent or have no text; e.g. title Quit, message Exit? →
	 * "Quit Exit? [Exit] [Cancel]".
	 */
	private static String describe(Dialog dialog) {
		if (!(dialog instanceof AlertDialog)) {
			return dialog.toString();
		}
		AlertDialog alert = (AlertDialog) dialog;
		String text = shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage();
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			Button button = alert.getButton(which);
			if (button != null && button.getText().length() > 0) {
				text += " [" + button.getText() + "]";
			}
		}
		return text;
	}
}
