/*
 * Builds a bottom-anchored list dialog whose layout, view ids and item layout all come from the
 * current ThemeUtil theme. The constructor sets the layout and looks up the title, list and
 * optional custom container; if the layout cannot be set, viewReady stays false and every
 * view-touching method returns without effect. The nested ItemAdapter reads the dialog's string
 * list each time it is asked, and the list passed in is held by reference rather than copied.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.ui.dialog.widget.ItemTextView;
import support.vivo.DensityUtils;
import app.common.ui.util.RomVersion;
import support.vivo.theme.ThemeUtil;

public class BottomListDialog extends Dialog{
	private ArrayList<String> items;
	private Context context;
	private ViewGroup customContainer;
	private TextView titleView;
	private FrameLayout container;
	private ListView listView;

	private boolean viewReady = false;
	
	public BottomListDialog(Context context, ArrayList<String> items) {
		super(context, ThemeUtil.getTheme(context).getListDialogStyle());
		this.items = items;
		this.context = context;
		
		this.initViews(context);
	}
	
	private void initViews(Context context) {
		Window window = this.getWindow();
		// requestFeature must run before any content is set, which is why it comes first.
		window.requestFeature(Window.FEATURE_NO_TITLE);//无标题栏
		
		int id = ThemeUtil.getTheme(context).getListDialogLayout();
		
		// These ROMs set the theme layout directly; a layout id of 0 leaves viewReady false.
		if (RomVersion.isRom30Above() || RomVersion.isRom251()) {
			// 直接使用 setContentView 
			if (id != 0) {
				this.setContentView(id);
				viewReady = true;
			}
		} else {
			// Other ROMs inflate the layout themselves and give it the full screen width in
			// pixels; any failure while inflating is swallowed and leaves viewReady false.
			int width = context.getResources().getDisplayMetrics().widthPixels;
			
			// 按屏幕宽度加载布局
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			try {
				this.setContentView(inflater.inflate(id,null),
					new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
				viewReady = true;
			} catch (Exception e) {}
		}
		
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    window.setGravity(Gravity.BOTTOM);
	    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    
	    this.setCancelable(true);    
	    this.setCanceledOnTouchOutside(true);
		
	    // Window size, gravity and cancel behaviour above apply even when no layout was set.
	    if (viewReady == false) return;
		
		this.titleView = this.findViewById(ThemeUtil.getTheme(context).getListDialogTitleId());
		this.container = this.findViewById(ThemeUtil.getTheme(context).getListDialogTitleContainerId());
		// The title area starts hidden and is shown only by showTitle or setTitle.
		this.container.setVisibility(View.GONE);
		
		this.listView = this.findViewById(ThemeUtil.getTheme(context).getListViewId());
		ItemAdapter adapter = new ItemAdapter(context, this);
		this.listView.setAdapter(adapter);
		this.listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		this.listView.setVerticalFadingEdgeEnabled(false);
		
		int containerId = ThemeUtil.getTheme(context).getCustomContainerId();
		if (containerId != 0) {
			customContainer = (ViewGroup) this.findViewById(containerId);
		}
	}

	public ArrayList<String> getItems() {
		return items;
	}

	public void addCustomView(View customView) {
		if (customContainer == null) return;
		if (viewReady == false) return;
		// The list is hidden so the custom view replaces it rather than stacking under it.
		this.listView.setVisibility(View.GONE);
		customContainer.addView(customView);
	}

	public void setOnItemClickListener (AdapterView.OnItemClickListener listener) {
		if (viewReady == false) return;
		
		this.listView.setOnItemClickListener(listener);
	}
	
	public void setAdapter(ItemAdapter adapter) {
		if (adapter == null) return;
		if (viewReady == false) return;
		
		this.listView.setAdapter(adapter);
	}

	public void showTitle(String title) {
		if (viewReady == false) return;
		
		container.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}
	
	/**
	 * Only the resource-id form is overridden; Dialog.setTitle(CharSequence) still goes to the
	 * base class, so use showTitle for string titles.
	 */
	@Override
	public void setTitle(int resId) {
		if (viewReady == false) return;
		
		container.setVisibility(View.VISIBLE);
		titleView.setText(resId);
	}
	
	public static class ItemAdapter extends BaseAdapter {
		protected Context context;
		protected LayoutInflater inflater;
		protected BottomListDialog dialog;

		public ItemAdapter(Context context, BottomListDialog dialog) {
			this.context = context;
			this.dialog = dialog;

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (dialog.getItems() != null) {
				return dialog.getItems().size();
			}
			return 0;
		}

		@Override
		public String getItem(int index) {
			// Returns null for an index past the end of the list.
			if (index >= dialog.getItems().size()) return null;
			return dialog.getItems().get(index);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup group) {
			// New rows are built only when the list has no view to recycle; the item layout's root
			// must be a TextView because of the cast below.
			if (convertView == null) {
				if (RomVersion.isRom251()) {
					convertView = new ItemTextView(context);
				} else {
					convertView = inflater.inflate(
						ThemeUtil.getTheme(context).getListItemLayout(), group, false);
				}
			}

			TextView textView = (TextView) convertView;
			String label = getItem(index);
			textView.setText(label);
			if (!RomVersion.isRom30Above()) {
				textView.setMinHeight(DensityUtils.dip2px(context, 46));
			}
			return convertView;
		}
	};

}
