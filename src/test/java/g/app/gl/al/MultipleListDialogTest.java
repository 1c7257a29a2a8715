/*
 * Tests each constructor form of MultipleListDialog against a started Settings, with the test
 * itself as the listener. Each form is shown, its rows are checked for ticks, icons or radio
 * marks, rows are clicked and the dialog is cancelled. reports records what the listener hears, in
 * order. The expected lists therefore also prove which forms report cancel and whether the dialog
 * is still showing when a pick is reported.
 */
package g.app.gl.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultipleListDialogTest implements MultipleListDialog.Listener {
	private final Settings context = Ui.start().get();
	private final List<String> reports = new ArrayList<>();
	private final String[] items = { "One", "Two", "Three" };
	private final int[] icons = { R.drawable.tick, R.drawable.tick, R.drawable.tick };

	@Override
	public void onCancel(MultipleListDialog dialog) {
		reports.add("cancel");
	}

	@Override
	public void onItemSelected(MultipleListDialog dialog, int p, String tag) {
		// The " open" suffix records whether the dialog was still showing when the pick arrived.
		reports.add(p + " " + tag + (dialog.dialog.isShowing() ? " open" : ""));
	}

	private static ListView show(MultipleListDialog dialog) {
		// Idling lets the list lay out its rows, so getChildAt can find them.
		dialog.show();
		Ui.idle();
		return dialog.dialog.findViewById(R.id.multiple_list_dialog_listview);
	}

	private static void click(ListView list, int p) {
		// Position and id are both p, and the child view must already be laid out.
		list.performItemClick(list.getChildAt(p), p, p);
		Ui.idle();
	}

	private static void cancel(MultipleListDialog dialog) {
		// Shows the dialog again first, since a pick may already have closed it.
		show(dialog);
		dialog.dialog.findViewById(R.id.multiple_list_dialog_cancel).performClick();
		Ui.idle();
		assertFalse(dialog.dialog.isShowing());
	}

	private static ImageView image(ListView list, int p, int id) {
		return list.getChildAt(p).findViewById(id);
	}

	private static int resource(ImageView view) {
		// The resource id the drawable was loaded from, as the Robolectric shadow records it.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void checkList() {
		// Check mode is on, item 1 is preselected and the tag is "theme".
		MultipleListDialog dialog = new MultipleListDialog(context, this, "Title", true, 1, items, icons, "theme");
		ListView list = show(dialog);
		assertNull(image(list, 0, R.id.multi_list_dia_CheckBox).getDrawable());
		// Only the preselected row carries the tick; row 0 has none.
		assertEquals(R.drawable.tick, resource(image(list, 1, R.id.multi_list_dia_CheckBox)));
		assertEquals(View.VISIBLE, image(list, 0, R.id.multi_list_dia_ImageView).getVisibility());
		click(list, 2);
		assertEquals(R.drawable.tick, resource(image(list, 2, R.id.multi_list_dia_CheckBox)));
		cancel(dialog);
		// There is no " open" suffix, so the dialog is already closed when the pick is reported,
		// and cancel then reports on its own.
		assertEquals(Arrays.asList("2 theme", "cancel"), reports);

		for (String tag : new String[] { "icon_clarity", "position", "dock_item" }) {
			// With check mode off and no icons, the icons are hidden, and item 1 gets no tick
			// despite the 1.
			list = show(new MultipleListDialog(context, this, "Title", false, 1, items, null, tag));
			assertEquals(View.GONE, image(list, 0, R.id.multi_list_dia_ImageView).getVisibility());
			assertNull(image(list, 1, R.id.multi_list_dia_CheckBox).getDrawable());
		}
	}

	@Test
	public void gmailAccounts() {
		// This works because the Settings above ran AppDataRemover.init.
		AppDataRemover.setAccountSelected("a@mail", true);
		String add = context.getString(R.string.add_account_not_listed_here);
		MultipleListDialog dialog = new MultipleListDialog(context, this, new String[] { "a@mail", "b@mail", add });
		ListView list = show(dialog);
		// A stored flag shows as a tick.
		assertTrue(image(list, 0, R.id.multi_list_dia_CheckBox).getDrawable() != null);
		assertNull(image(list, 1, R.id.multi_list_dia_CheckBox).getDrawable());
		// Clicking an account flips its stored flag and its tick, and keeps the dialog open.
		click(list, 1);
		assertTrue(AppDataRemover.isAccountSelected("b@mail"));
		click(list, 0);
		assertFalse(AppDataRemover.isAccountSelected("a@mail"));
		assertNull(image(list, 0, R.id.multi_list_dia_CheckBox).getDrawable());
		assertTrue(dialog.dialog.isShowing());
		// The last row, the add-account label, reports under the fixed "chooseAccount" tag.
		click(list, 2);
		cancel(dialog);
		// Cancelling this form reports nothing, unlike the other forms.
		assertEquals(Arrays.asList("2 chooseAccount"), reports);
	}

	@Test
	public void iconMenu() {
		MultipleListDialog dialog = new MultipleListDialog(context, this, items, icons, "menu");
		ListView list = show(dialog);
		// Menu rows have no checkbox view at all.
		assertNull(list.getChildAt(0).findViewById(R.id.multi_list_dia_CheckBox));
		assertEquals(R.drawable.tick, resource(image(list, 0, R.id.multi_list_dia_ImageView)));
		click(list, 1);
		assertEquals(Arrays.asList("1 menu"), reports);
	}

	@Test
	public void saveGesture() {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		MultipleListDialog dialog = new MultipleListDialog(context, this, items, icons, bitmap, "gesture");
		ListView list = show(dialog);
		ImageView image = dialog.dialog.findViewById(R.id.save_gesture_img);
		// The bitmap object passed in is the one shown.
		assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
		click(list, 0);
		cancel(dialog);
		assertEquals(Arrays.asList("0 gesture", "cancel"), reports);
	}

	@Test
	public void radioChoice() {
		MultipleListDialog dialog = new MultipleListDialog(context, this, items, AppGlobals.prefs, 1,
				"gesture_search_choice");
		ListView list = show(dialog);
		// Item 1, the passed selection, has the active radio mark and the others the inactive one.
		assertEquals(R.drawable.radio_button_inactive, resource(image(list, 0, R.id.multi_list_dia_ImageView)));
		assertEquals(R.drawable.radio_button_active, resource(image(list, 1, R.id.multi_list_dia_ImageView)));
		click(list, 2);
		// This form reports while it is still showing, and then closes.
		assertFalse(dialog.dialog.isShowing());
		assertEquals(Arrays.asList("2 gesture_search_choice open"), reports);
	}

	@Test
	public void iconPack() {
		List<IconPackItem> packs = new ArrayList<>();
		for (String label : items) {
			IconPackItem pack = new IconPackItem();
			pack.label = label;
			// Each row gets its own drawable, so the assertSame below ties each icon to its row.
			pack.icon = new ColorDrawable(label.length());
			packs.add(pack);
		}
		MultipleListDialog dialog = new MultipleListDialog(context, this, packs, 2, "iconpack");
		ListView list = show(dialog);
		for (int p = 0; p < packs.size(); p++) {
			TextView label = list.getChildAt(p).findViewById(R.id.multi_list_dia_TextView);
			assertEquals(items[p], label.getText().toString());
			// The pack's own Drawable object is shown.
			assertSame(packs.get(p).icon, image(list, p, R.id.multi_list_dia_ImageView).getDrawable());
		}
		assertNull(image(list, 1, R.id.multi_list_dia_CheckBox).getDrawable());
		// Selection 2 marks the third pack.
		assertEquals(R.drawable.tick, resource(image(list, 2, R.id.multi_list_dia_CheckBox)));
		click(list, 0);
		cancel(dialog);
		assertEquals(Arrays.asList("0 iconpack", "cancel"), reports);
	}

	@Test
	public void folder() {
		Drawable[] drawables = { new ColorDrawable(1), new ColorDrawable(2), new ColorDrawable(3) };
		MultipleListDialog dialog = new MultipleListDialog(context, this, items, drawables, "folder");
		// The drawable form reports the clicked row under the given tag.
		click(show(dialog), 1);
		cancel(dialog);
		assertEquals(Arrays.asList("1 folder", "cancel"), reports);
	}

	@Test
	public void hiddenAppToggles() {
		// keys[p] is the preference that toggle row p flips, in row order.
		String[] keys = { "HIDEDOPENGEST", "HIDEDOPENSWIPE", "HIDEDSHOWWIDGET", "HIDEDHIDEMENU" };
		String[] toggles = { "Gesture", "Swipe", "Widget", "Menu" };
		MultipleListDialog dialog = new MultipleListDialog(context, toggles, new int[] { R.drawable.tick,
				R.drawable.tick, R.drawable.tick, R.drawable.tick });
		ListView list = show(dialog);
		for (int p = 0; p < keys.length; p++) {
			click(list, p);
			// These assertions read AppGlobals.preferences, which Settings set to the same object
			// as prefs.
			assertTrue(AppGlobals.preferences.getBoolean(keys[p], false));
			assertEquals(R.drawable.tick, resource(image(list, p, R.id.multi_list_dia_CheckBox)));
			click(list, p);
			assertFalse(AppGlobals.preferences.getBoolean(keys[p], true));
			assertNull(image(list, p, R.id.multi_list_dia_CheckBox).getDrawable());
		}
		// Toggling never closes this form; it has no listener to report to.
		assertTrue(dialog.dialog.isShowing());
		cancel(dialog);
	}
}
