/*
 * Wraps an AlertDialog around an inflated list layout and offers one constructor for each kind of
 * list: a check list, an account selector, an icon menu, a gesture-save list with a bitmap
 * preview, a radio or plain text list, an icon-pack picker, a folder picker and a set of
 * preference toggles. Each constructor inflates the view, colours it from values in
 * AppGlobals.preferences, builds an ArrayAdapter for the ListView and creates the dialog last. The
 * click handlers read the dialog field only when clicked, so show() can be called right after
 * construction. Choice lists close themselves and report the tapped position and a caller-chosen
 * tag to the Listener, while the toggle and account lists stay open and write each tap straight to
 * storage. The textColor and iconColor fields are shared state: applyTheme or the constructor sets
 * them, every adapter reads textColor when it draws a row, and several also read iconColor.
 */
package g.app.gl.al;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class MultipleListDialog {

	/**
	 * Receives the cancel and selection callbacks; it stays null in the constructor that takes no
	 * listener, whose toggle rows never call it.
	 */
	private Listener listener;
	/**
	 * Row labels, indexed by the same adapter position that clicks report to the listener.
	 */
	private String[] items;
	/**
	 * Set only by the constructors that build rows through setupList, setupCheckList or
	 * setupToggleList, because those helpers read this field rather than a parameter.
	 */
	private int[] icons;
	/**
	 * Created as the last step of every constructor; the button and row handlers read it at click
	 * time, and show, dismiss and setOnDismissListener all need it.
	 */
	AlertDialog dialog;
	/**
	 * Read by each adapter inside getView, so the value current when a row is drawn is the one
	 * used, not the value when the adapter was made.
	 */
	private int textColor;
	/**
	 * Icon tint; it stays 0 in the constructors that neither call applyTheme nor set it inline,
	 * and their adapters do not read it.
	 */
	private int iconColor;
	
	/**
	 * Builds the titled list whose row look is chosen by tag in setupCheckList, with a tick on
	 * selectedPosition when needCheck is true; the cancel button closes the dialog and reports
	 * onCancel.
	 */
	public MultipleListDialog(Context context, final Listener listener, String title, boolean needCheck,
			int selectedPosition, String[] items, int[] icons, String tag) {
		this.listener = listener;
		this.items = items;
		// Must be stored before any row is drawn, since setupCheckList's adapter indexes this
		// field.
		this.icons = icons;
		View v = LayoutInflater.from(context)
				.inflate(R.layout.multiple_list_dialog,null,false);
		((TextView) v.findViewById(R.id.multiple_list_dialog_title))
		.setText(title);
		applyTheme(v, context);
		v.findViewById(R.id.multiple_list_dialog_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				listener.onCancel(MultipleListDialog.this);
			}
		});
		setupCheckList(v, context, needCheck, selectedPosition, tag);
		if (dialog!=null) dialog.cancel();
		// The dialog theme comes from the stored DALERTTHEME value, falling back to the device
		// default light theme.
		dialog = new AlertDialog.Builder(context,AppGlobals.preferences.getInt("DALERTTHEME", AlertDialog.THEME_DEVICE_DEFAULT_LIGHT))
		.setView(v).create();
	}
	
	/**
	 * Builds the account selector: rows are the given account names, and the single button is
	 * relabelled to OK and only cancels, so this dialog never sends onCancel.
	 */
	public MultipleListDialog(Context context, final Listener listener, final String[] items) {//gmail
		this.listener = listener;
		this.items = items;
		View v = LayoutInflater.from(context)
				.inflate(R.layout.multiple_list_dialog,null,false);
		((TextView) v.findViewById(R.id.multiple_list_dialog_title))
		.setText(R.string.gmail);
		((TextView) v.findViewById(R.id.multiple_list_dialog_msg))
		.setText(R.string.select_gmail_account);
		applyTheme(v, context);
		((Button) v.findViewById(R.id.multiple_list_dialog_cancel))
		.setText(R.string.alert_dia_name_ok);
		v.findViewById(R.id.multiple_list_dialog_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		setupAccountList(v, context);
		if (dialog!=null) dialog.cancel();
		dialog = new AlertDialog.Builder(context,AppGlobals.preferences.getInt("DALERTTHEME", AlertDialog.THEME_DEVICE_DEFAULT_LIGHT))
		.setView(v).create();
	}
	
	
	/**
	 * Builds an icon menu whose dialog theme follows THEME rather than the DALERT values; the
	 * adapter reads the icons parameter it captures, not the icons field, which stays unset here.
	 */
	public MultipleListDialog(Context context, final Listener listener,
			final String[] items, int[] icons,String tag) {
		this.listener = listener;
		this.items = items;
		
		View v = LayoutInflater.from(context)
				.inflate(R.layout.multiple_list_dialog,null,false);
		
		// Theme 0 gets black text and the light dialog theme. Any other theme gets white text and
		// the dark one. Both keep text readable against the dialog background.
		textColor = resolveColor(AppGlobals.preferences.getInt("THEME", 0) == 0 ? R.color.black : R.color.white, context);
		
		// Two areas of the shared layout that this menu does not fill are hidden.
		v.findViewById(R.id.multiple_list_dialog_mt_host).setVisibility(View.GONE);
		v.findViewById(R.id.multiple_list_dialog_selector).setVisibility(View.GONE);
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
		(context, R.layout.multi_list_dia_item,this.items) {

			private TextView label;
			private ImageView icon;
			// Giving each position its own view type makes ListView pass getView only a recycled
			// view built for that same position, so per-row settings such as ticks or hidden icons
			// never carry over to another row; a list with no items gives a type count of zero,
			// which ListView refuses when the adapter is set.
			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = convertView;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					v = inflater.inflate(R.layout.multi_list_dia_menu, null, false);
				}
				label = (TextView) v.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView)v.findViewById(R.id.multi_list_dia_ImageView);

				label.setText(items[position]);
				label.setTextColor(textColor);
				icon.setImageResource(icons[position]);
				// SRC_ATOP repaints the icon's opaque pixels in textColor and keeps its
				// transparency, so under a non-zero THEME a dark glyph turns white to match its
				// label.
				icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
				return v;
			}
		};

		ListView listView = (ListView) v.findViewById(R.id.multiple_list_dialog_listview);
		listView.setDivider(null);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int p, long id) {
				// The dialog is cancelled before the listener runs, unlike the
				// gesture_search_choice rows of the SharedPreferences constructor.
				dismiss();
				listener.onItemSelected(MultipleListDialog.this, p, tag);
			}
		});
		
		if (dialog!=null) dialog.cancel();
		dialog = new AlertDialog.Builder(context,AppGlobals.preferences.getInt("THEME", 0) == 0 ? AlertDialog.THEME_DEVICE_DEFAULT_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_DARK)
		.setView(v).create();
	}

	/**
	 * Builds the gesture-save prompt: bitmap b is shown in the save_gesture_alert layout, colours
	 * are read inline from the same DALERT keys as applyTheme except the title colour, and
	 * setupList fills the rows from the stored items and icons.
	 */
	public MultipleListDialog(Context context, final Listener listener,
			final String[] items, int[] icons, Bitmap b,String tag) {
		this.listener = listener;
		this.items = items;
		this.icons = icons;
		
		View v = LayoutInflater.from(context)
				.inflate(R.layout.save_gesture_alert,null,false);
		((ImageView)v.findViewById(R.id.save_gesture_img)).setImageBitmap(b);
		
		// Set here rather than through applyTheme, because this layout is not the one applyTheme's
		// lookups expect; setupList's adapter reads both fields.
		textColor = AppGlobals.preferences.getInt("DALERTTXTCLR",Color.BLACK);
		iconColor = AppGlobals.preferences.getInt("DALERTICCLR",Color.BLACK);
		
		int buttonColor = AppGlobals.preferences.getInt("DALERTBTNCLR",0xff1198e6);
		
		int backgroundColor = AppGlobals.preferences.getInt("DALERTBKCLR", Color.WHITE);
		v.setBackgroundColor(backgroundColor);
		((Button) v.findViewById(R.id.multiple_list_dialog_cancel))
		.setTextColor(buttonColor);
		v.findViewById(R.id.multiple_list_dialog_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				listener.onCancel(MultipleListDialog.this);
			}
		});
		
		setupList(v, context, tag);
		
		if (dialog!=null) dialog.cancel();
		dialog = new AlertDialog.Builder(context,AppGlobals.preferences.getInt("DALERTTHEME", AlertDialog.THEME_DEVICE_DEFAULT_LIGHT))
		.setView(v).create();
	}


	/**
	 * Builds a text list whose text colour and dialog theme follow THEME from the passed-in
	 * preferences sh; tag must not be null, since getView and the click handler both call
	 * tag.equals.
	 */
	public MultipleListDialog(Context context, final Listener listener,
			String[] items, SharedPreferences sh, int selectedPosition, final String tag) {
		this.listener = listener;
		this.items = items;
		
		View v = LayoutInflater.from(context)
				.inflate(R.layout.multiple_list_dialog,null,false);
		
		textColor = 
				resolveColor((sh.getInt("THEME", 0) == 0 ? R.color.black : R.color.white),context);
		
		v.findViewById(R.id.multiple_list_dialog_mt_host).setVisibility(View.GONE);
		v.findViewById(R.id.multiple_list_dialog_selector).setVisibility(View.GONE);
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
		(context, R.layout.multi_list_dia_item,this.items) {

			private TextView label;
			private ImageView icon;
			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = convertView;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					v = inflater.inflate(R.layout.multi_list_dia_menu, null, false);
				}
				label = (TextView) v.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView)v.findViewById(R.id.multi_list_dia_ImageView);

				label.setText(items[position]);
				label.setTextColor(textColor);
				
				// Example: with selectedPosition 1 and three items, row 1 gets the active radio
				// image and rows 0 and 2 the inactive one, all tinted with the fixed colour; any
				// other tag hides the icon.
				if (tag.equals("gesture_search_choice")) {
					icon.setColorFilter(0xffff8000);
					icon.setImageResource(position == selectedPosition ? 
							R.drawable.radio_button_active : R.drawable.radio_button_inactive);
				} else {
					icon.setVisibility(View.GONE);
				}
				
				return v;
			}
		};

		ListView listView = (ListView) v.findViewById(R.id.multiple_list_dialog_listview);
		listView.setDivider(null);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int p, long id) {
				// For gesture_search_choice the listener runs while the dialog is still open and
				// the dialog is cancelled afterwards; every other tag cancels first.
				if (tag.equals("gesture_search_choice")) {
					listener.onItemSelected(MultipleListDialog.this, p, tag);
					dismiss();
				} else {
					dismiss();
					listener.onItemSelected(MultipleListDialog.this, p, tag);
				}
			}
		});
		
		if (dialog!=null) dialog.cancel();
		dialog = new AlertDialog.Builder(context,sh.getInt("THEME", 0) == 0 ? AlertDialog.THEME_DEVICE_DEFAULT_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_DARK)
		.setView(v).create();
	}

	/**
	 * `items` stays null here. Labels and icons come from `discoveredPackages`, and the tick marks
	 * `selectedPosition`.
	 */
	public MultipleListDialog(Context context, final Listener listener,
			List<IconPackItem> discoveredPackages, int selectedPosition, String tag) {
		// applyTheme below sets textColor before any row is drawn, and the cancel button reports
		// onCancel like the check list.
		this.listener = listener;

		View v = LayoutInflater.from(context)
				.inflate(R.layout.multiple_list_dialog,null,false);
		applyTheme(v, context);
		((TextView) v.findViewById(R.id.multiple_list_dialog_title))
		.setText(R.string.icon_pack);
		v.findViewById(R.id.multiple_list_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				listener.onCancel(MultipleListDialog.this);
			}
		});
		// Each row shows the pack's own icon untinted and its label in textColor, and the row at
		// selectedPosition gets a tick.
		ArrayAdapter<IconPackItem> arrayAdapter = new ArrayAdapter<IconPackItem>
		(context, R.layout.multi_list_dia_item,discoveredPackages) {

			private TextView label;
			private ImageView icon;
			private ImageView check;
			@Override
			public int getItemViewType(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				return getCount();
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = convertView;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					v = inflater.inflate(R.layout.multi_list_dia_item, null, false);
				}
				label = (TextView) v.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView)v.findViewById(R.id.multi_list_dia_ImageView);
				check = (ImageView)v.findViewById(R.id.multi_list_dia_CheckBox);

				label.setText(discoveredPackages.get(position).label);
				label.setTextColor(textColor);
				icon.setImageDrawable(discoveredPackages.get(position).icon);
				// A tick is only ever set, never cleared; with one view type per position this
				// view is reused only for this same row, so the tick stays on the right entry.
				if (position == selectedPosition) check.setImageResource(R.drawable.tick);
				return v;
			}
		};

		ListView listView = (ListView) v.findViewById(R.id.multiple_list_dialog_listview);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int p, long id) {
				dismiss();
				listener.onItemSelected(MultipleListDialog.this, p, tag);
			}
		});
		
		if (dialog!=null) dialog.cancel();
		dialog = new AlertDialog.Builder(context,AppGlobals.preferences.getInt("DALERTTHEME", AlertDialog.THEME_DEVICE_DEFAULT_LIGHT))
		.setView(v).create();
	}
	
	/**
	 * Builds the folder picker from parallel label and Drawable arrays, both captured from the
	 * parameters, so the icons are shown as given rather than loaded from resource ids.
	 */
	public MultipleListDialog(Context context, final Listener listener,
			final String[] items, final Drawable[] icons,final String tag) {
		this.listener = listener;
		this.items = items;
		
		View v = LayoutInflater.from(context)
				.inflate(R.layout.multiple_list_dialog,null,false);
		applyTheme(v, context);
		((TextView) v.findViewById(R.id.multiple_list_dialog_title)).setText(R.string.folder);
		
		v.findViewById(R.id.multiple_list_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				listener.onCancel(MultipleListDialog.this);
			}
		});
		
		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>
		(context, R.layout.multi_list_dia_item,this.items) {
			
			private TextView label;
			private ImageView icon;
			
			@Override
			public int getItemViewType(int position) {return position;}
			
			@Override
			public int getViewTypeCount() {return getCount();}
			
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = convertView;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					v = inflater.inflate(R.layout.multi_list_dia_item, null, false);
				}
				label = (TextView) v.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView)v.findViewById(R.id.multi_list_dia_ImageView);

				label.setText(items[position]);
				label.setTextColor(textColor);
				icon.setImageDrawable(icons[position]);
				
				// Only row 0 takes the iconColor tint; the other drawables keep their own colours.
				// Example: for items {A, B, C} only A's icon is tinted.
				if(position == 0) icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				return v;
			}
		};

		ListView listView = (ListView) v.findViewById(R.id.multiple_list_dialog_listview);
		listView.setAdapter(itemsAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int p, long id) {
				dismiss();
				listener.onItemSelected(MultipleListDialog.this, p, tag);
			}
		});
		
		if (dialog!=null) dialog.cancel();
		dialog = new AlertDialog.Builder(context,AppGlobals.preferences.getInt("DALERTTHEME", AlertDialog.THEME_DEVICE_DEFAULT_LIGHT))
		.setView(v).create();
	}
	
	/**
	 * Builds the toggle list with no Listener, so listener stays null; the OK button only cancels,
	 * and the rows write preferences instead of calling a listener.
	 */
	public MultipleListDialog(Context context, String[] items, int[] icons) {
		this.items = items;
		this.icons = icons;
		View v = LayoutInflater.from(context)
				.inflate(R.layout.multiple_list_dialog,null,false);
		((TextView) v.findViewById(R.id.multiple_list_dialog_title))
		.setText(R.string.menu_advanced);
		((TextView) v.findViewById(R.id.multiple_list_dialog_msg))
		.setText(R.string.can_open_via_or_show);
		applyTheme(v, context);
		((Button) v.findViewById(R.id.multiple_list_dialog_cancel))
		.setText(R.string.alert_dia_name_ok);
		v.findViewById(R.id.multiple_list_dialog_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		setupToggleList(v, context);
		if (dialog!=null) dialog.cancel();
		dialog = new AlertDialog.Builder(context,AppGlobals.preferences.getInt("DALERTTHEME", AlertDialog.THEME_DEVICE_DEFAULT_LIGHT))
		.setView(v).create();
	}
	
	/**
	 * Before API 23 (M) only the one-argument Resources.getColor exists; from M on, the
	 * two-argument form is used with a null theme.
	 */
	private int resolveColor(int id,Context c) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 
				c.getResources().getColor(id) : 
					c.getResources().getColor(id,null);
	}

	/**
	 * Reads five DALERT colour values, falling back to the inline defaults, stores the text and
	 * icon colours in the fields for the adapters and paints background, button, message and title
	 * directly. The view must contain the cancel button, message and title ids, since each lookup
	 * is cast and used without a null check.
	 */
	private void applyTheme(View v,Context c) {
		textColor = AppGlobals.preferences.getInt("DALERTTXTCLR",Color.BLACK);
		iconColor = AppGlobals.preferences.getInt("DALERTICCLR",Color.BLACK);
		
		int buttonColor = AppGlobals.preferences.getInt("DALERTBTNCLR",0xff1198e6);
		int titleColor = AppGlobals.preferences.getInt("DALERTTITLECLR",0xffff8000);
		
		int backgroundColor = AppGlobals.preferences.getInt("DALERTBKCLR", Color.WHITE);
		v.setBackgroundColor(backgroundColor);
		
		((Button) v.findViewById(R.id.multiple_list_dialog_cancel))
		.setTextColor(buttonColor);
		((TextView) v.findViewById(R.id.multiple_list_dialog_msg))
		.setTextColor(textColor);
		((TextView) v.findViewById(R.id.multiple_list_dialog_title))
		.setTextColor(titleColor);
	}
	
	/**
	 * Fills the list from the items and icons fields, tinting each icon with iconColor; a tap
	 * cancels the dialog and then reports the position with tag. icons needs at least as many
	 * entries as items.
	 */
	private void setupList(View v,final Context c,final String tag) {
				
		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>
		(c, R.layout.multi_list_dia_item,this.items) {

			private TextView label;
			private ImageView icon;

			@Override
			public int getItemViewType(int position) {return position;}

			@Override
			public int getViewTypeCount() {return getCount();}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = convertView;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(c);
					v = inflater.inflate(R.layout.multi_list_dia_item, null, false);
				}
				label = (TextView) v.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView)v.findViewById(R.id.multi_list_dia_ImageView);

				label.setText(items[position]);
				label.setTextColor(textColor);
				icon.setImageResource(icons[position]);
				icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				return v;
			}
		};

		ListView listView = (ListView) v.findViewById(R.id.multiple_list_dialog_listview);
		listView.setAdapter(itemsAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int p, long id) {
				dismiss();
				listener.onItemSelected(MultipleListDialog.this, p, tag);
			}
		});
	}
	
	/**
	 * Draws each row by tag: icon_clarity, position and dock_item rows hide the icon, so icons is
	 * not indexed for them; theme and foldericno icons keep their own colours; all other icons
	 * take iconColor. tag must not be null.
	 */
	private void setupCheckList(View v,final Context c,
			final boolean needCheck, final int selectedPosition,final String tag) {
		
		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>
		(c, R.layout.multi_list_dia_item,this.items) {
			
			private TextView label;
			private ImageView icon;
			private ImageView check;
			
			@Override
			public int getItemViewType(int position) { return position; }
			
			@Override
			public int getViewTypeCount() { return getCount(); }
			
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = convertView;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(c);
					v = inflater.inflate(R.layout.multi_list_dia_item, null, false);
				}
				label = (TextView) v.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView)v.findViewById(R.id.multi_list_dia_ImageView);
				check = (ImageView)v.findViewById(R.id.multi_list_dia_CheckBox);
				
				label.setText(items[position]);
				label.setTextColor(textColor);
				if (tag.equals("icon_clarity") ||
						tag.equals("position") ||
						tag.equals("dock_item")) 
					icon.setVisibility(View.GONE);
				else
					icon.setImageResource(icons[position]);
				if (!(tag.equals("theme") ||
						tag.equals("foldericno")))
					icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				// Example: needCheck true with selectedPosition 2 puts a tick on row 2 only; with
				// needCheck false no row is ticked and selectedPosition is ignored.
				if (needCheck) {
					if (position == selectedPosition)
						check.setImageResource(R.drawable.tick);
				}
				return v;
			}
		};

		ListView listView = (ListView) v.findViewById(R.id.multiple_list_dialog_listview);
		listView.setAdapter(itemsAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int p, long id) {
				// The tapped row is ticked just before the dialog closes; the earlier tick is left
				// as it is, since the dialog is going away.
				if (needCheck) 
					((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox)).setImageResource(R.drawable.tick);
				
				dismiss();
				listener.onItemSelected(MultipleListDialog.this, p, tag);
			}
		});
	}
	
	/**
	 * Shows up to four hide options whose ticks come from a snapshot of four stored booleans, so
	 * items may hold at most four entries, and icons at least as many as items. Taps keep the
	 * dialog open and flip one stored value each.
	 */
	private void setupToggleList(View v,final Context c) {

		// Index i holds the key handled by case i of the click switch below, from HIDEDOPENGEST at
		// 0 to HIDEDHIDEMENU at 3.
		final boolean[] hideParams = new boolean[]{
				AppGlobals.preferences.getBoolean("HIDEDOPENGEST", false),
				AppGlobals.preferences.getBoolean("HIDEDOPENSWIPE", false),
				AppGlobals.preferences.getBoolean("HIDEDSHOWWIDGET", false),
				AppGlobals.preferences.getBoolean("HIDEDHIDEMENU", false)
		};
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
		(c, R.layout.multi_list_dia_item,this.items) {
			
			private TextView label;
			private ImageView icon;
			private ImageView check;
			
			@Override
			public int getItemViewType(int position) {return position;}
			
			@Override
			public int getViewTypeCount() {return getCount();}
			
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = convertView;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(c);
					v = inflater.inflate(R.layout.multi_list_dia_item, null, false);
				}
				label = (TextView) v.findViewById(R.id.multi_list_dia_TextView);
				icon = (ImageView)v.findViewById(R.id.multi_list_dia_ImageView);
				check = (ImageView)v.findViewById(R.id.multi_list_dia_CheckBox);

				label.setText(items[position]);
				label.setTextColor(textColor);
				icon.setImageResource(icons[position]);
				icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
				if (hideParams[position]) check.setImageResource(R.drawable.tick);
				return v;
			}
			
		};

		ListView listView = (ListView) v.findViewById(R.id.multiple_list_dialog_listview);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int p, long id) {
				
				SharedPreferences.Editor e = AppGlobals.preferences.edit();
				
				// Each case reads the live stored value rather than hideParams, and apply()
				// updates the in-memory values at once. Example: with HIDEDOPENSWIPE false,
				// tapping row 1 draws a tick and stores true; tapping again reads true, clears the
				// tick and stores false.
				switch (p) {
				case 0:
					if (AppGlobals.preferences.getBoolean("HIDEDOPENGEST", false)) {
						((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox))
						.setImageDrawable(null);
						e.putBoolean("HIDEDOPENGEST", false);
					} else {
						((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox))
						.setImageResource(R.drawable.tick);
						e.putBoolean("HIDEDOPENGEST", true);
					}
					
					break;

				case 1:
					if (AppGlobals.preferences.getBoolean("HIDEDOPENSWIPE", false)) {
						((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox))
						.setImageDrawable(null);
						e.putBoolean("HIDEDOPENSWIPE", false);
					} else {
						((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox))
						.setImageResource(R.drawable.tick);
						e.putBoolean("HIDEDOPENSWIPE", true);
					}
					break;
					
				case 2:
					if (AppGlobals.preferences.getBoolean("HIDEDSHOWWIDGET", false)) {
						((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox))
						.setImageDrawable(null);
						e.putBoolean("HIDEDSHOWWIDGET", false);
					} else {
						((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox))
						.setImageResource(R.drawable.tick);
						e.putBoolean("HIDEDSHOWWIDGET", true);
					}
					break;

				case 3:
					if (AppGlobals.preferences.getBoolean("HIDEDHIDEMENU", false)) {
						((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox))
						.setImageDrawable(null);
						e.putBoolean("HIDEDHIDEMENU", false);
					} else {
						((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox))
						.setImageResource(R.drawable.tick);
						e.putBoolean("HIDEDHIDEMENU", true);
					}			
					break;
				}
				
				// apply() writes to disk in the background; a tap on a position above 3 matches no
				// case and applies an empty edit.
				e.apply();
			}
		});
	}
	
	/**
	 * Ticks each account name that AppDataRemover reports as selected when the list is built and
	 * hides every row's icon; taps toggle the stored choice without closing the dialog, except on
	 * the add-account row.
	 */
	private void setupAccountList(View v,final Context c) {
		// Filled in the same order as items, so hasAccounts[i] always describes items[i].
		final boolean[] hasAccounts = new boolean[items.length];
		int count = 0;
		for (String s : items) {
			hasAccounts[count] = AppDataRemover.isAccountSelected(s);
			count++;
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
		(c, R.layout.multi_list_dia_item,this.items) {
			private TextView label;
			
			private ImageView check;
			@Override
			public int getItemViewType(int position) {return position; }
			
			@Override
			public int getViewTypeCount() { return getCount(); }
			
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View v = convertView;
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(c);
					v = inflater.inflate(R.layout.multi_list_dia_item, null, false);
				}
				label = (TextView) v.findViewById(R.id.multi_list_dia_TextView);
				v.findViewById(R.id.multi_list_dia_ImageView).setVisibility(View.GONE);
				check = (ImageView)v.findViewById(R.id.multi_list_dia_CheckBox);
				
				label.setText(items[position]);
				label.setTextColor(textColor);
				if (hasAccounts[position]) check.setImageResource(R.drawable.tick);
				return v;
			}
			
		};

		ListView listView = (ListView) v.findViewById(R.id.multiple_list_dialog_listview);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int p, long id) {
				// The add-account row is recognised only by its label matching this string, so the
				// caller must put that exact text in items; a match closes the dialog and reports
				// chooseAccount as the tag instead of the usual one.
				if (items[p].equals(c.getString(R.string.add_account_not_listed_here))) {
					dismiss();
					listener.onItemSelected(MultipleListDialog.this, p, "chooseAccount");
					return;
				}
				
				// The tick on the row decides the new state, not `hasAccounts`.
				boolean checked = ((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox))
						.getDrawable() != null;
				
				// Example: a ticked row is cleared and its account stored as not selected, while
				// an unticked row gets a tick and is stored as selected; the listener is not
				// called for either.
				if (checked) {
					((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox))
					.setImageDrawable(null);

					AppDataRemover.setAccountSelected(items[p],false);
					
				} else {
					((ImageView)v.findViewById(R.id.multi_list_dia_CheckBox))
					.setImageResource(R.drawable.tick);
					
					AppDataRemover.setAccountSelected(items[p],true);
				}
				
				
			}
		});
	}
	
	/**
	 * Valid right after any constructor, since each one ends by creating dialog.
	 */
	public void show() {
		dialog.show();
	}
	
	/**
	 * Every closing path goes through cancel, which dismisses the dialog, so this listener fires
	 * after the cancel button and after any row tap that closes the list.
	 */
	public void setOnDismissListener (OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}
	
	/**
	 * Uses cancel rather than dismiss, so a cancel listener on the dialog runs as well as the
	 * dismiss listener.
	 */
	public void dismiss() {
		dialog.cancel();
	}
	
	/**
	 * onCancel comes only from the cancel buttons that the constructors wire to it; onItemSelected
	 * carries the tapped position and the constructor's tag, or chooseAccount for the add-account
	 * row.
	 */
	public interface Listener {
		void onCancel(MultipleListDialog dialog);
		void onItemSelected(MultipleListDialog dialog,int p,String tag);
	}
	
}
