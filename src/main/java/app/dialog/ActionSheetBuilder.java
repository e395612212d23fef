/*
 * Wraps a platform AlertDialog.Builder, themed through ThemeUtil, to build a dialog whose window
 * asks for full width, wrapped height and bottom gravity. Title and buttons go straight to the
 * builder, while the message and custom view are held in fields and applied only in create(), so
 * all setters must come before create(). The show, dismiss, touch-outside and dismiss-listener
 * helpers do nothing until create() has run. Buttons added with the add* methods route clicks
 * through ButtonListener, which records which button was pressed, dismisses the dialog and then
 * forwards to the listener stored by the matching set*Listener call.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import support.vivo.VivoVersion;
import support.vivo.theme.ThemeUtil;

public class ActionSheetBuilder {
	public static final int BUTTON_POSITIVE = 0;
	public static final int BUTTON_NEGATIVE = 1;
	public static final int BUTTON_NEUTRAL = 2;
	private String message;
	private android.app.AlertDialog.Builder builder;
	private AlertDialog dialog;
	private android.content.res.Resources resources;
	private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
	/**
	 * Stays -1 until a button added through an add* method is clicked; buttons given their own
	 * listener via set*Button never update it.
	 */
	private int lastClickedButton = -1;
	private View customView; 
	private Context context;

	public ActionSheetBuilder(Context context) {
		int styleId = ThemeUtil.getTheme(context).getAlertTheme();
		this.builder = new android.app.AlertDialog.Builder(context, styleId);
		resources = context.getResources();
		this.context = context;
	}
	
	public ActionSheetBuilder create() {
		// A custom view takes the place of the message: when both are set, the message is never
		// shown.
		if (customView != null) {
			builder.setView(customView);
		} else {
			builder.setMessage(message);
		}
		// Each call builds a fresh AlertDialog from the builder's current state and replaces the
		// one held here.
		dialog = builder.create();

        android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        
        // When VivoVersion.isRom251() is true the dialog uses the framework input-method window
        // animation; getIdentifier returns 0 if that style name cannot be resolved.
        if (VivoVersion.isRom251()) {
        	int id = context.getResources().getIdentifier("android:style/Animation.InputMethod", null, null);
        	dialog.getWindow().setWindowAnimations(id);
        }
		
		return this;
	}
	
	public android.app.AlertDialog getDialog() {
		return dialog;
	}
	
    public boolean isShowing (){
    	if (dialog != null) {
    		return dialog.isShowing();
    	}
    	return false;
    }
    
    public void show() {
    	// Guarded so a null dialog (create() not yet called) or one already on screen is left
    	// alone.
    	if (dialog != null && dialog.isShowing() == false) {
    		dialog.show();
    	}
    }
    
    public void dismiss() {
    	if (dialog != null && dialog.isShowing()) {
    		dialog.dismiss();
    	}
    }
    
    public int getLastClickedButton() {
    	return lastClickedButton;
    }
    
    public ActionSheetBuilder setTitle(int titleId) {
    	builder.setTitle(titleId);
    	return this;
    }
    
    public ActionSheetBuilder setTitle(String title) {
    	builder.setTitle(title);
    	return this;
    }
    
    public ActionSheetBuilder setCustomView(View view) {
    	customView = view;
    	return this;
    }
    
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {    	
    	// Applies only to a dialog already built; called before create() it has no effect and is
    	// not remembered.
    	if (dialog != null) {
    		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    	}
    }
	
    public ActionSheetBuilder setMessage(int resId) {
    	message = resources.getString(resId);
    	return this;
    }
    
    public ActionSheetBuilder setMessage(String message) {
    	this.message = message;
    	return this;
    }
    
	public ActionSheetBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		// Shares the positive slot with addPositiveButton; whichever is called last on the builder
		// wins, and this path bypasses ButtonListener so lastClickedButton is not set.
		builder.setPositiveButton(resId, listener);
		return this;
    }
    
    public ActionSheetBuilder setPositiveButton(String positiveName, DialogInterface.OnClickListener listener) {
    	builder.setPositiveButton(positiveName, listener);
    	return this;
    }
    
    public ActionSheetBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
    	builder.setNegativeButton(resId, listener);
		return this;
	}
    
    public ActionSheetBuilder setNegativeButton(String negativeName, DialogInterface.OnClickListener listener) {
    	builder.setNegativeButton(negativeName, listener);
		return this;
    }
    
    public ActionSheetBuilder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
    	builder.setNeutralButton(resId, listener);
		return this;
    }
    
    public ActionSheetBuilder setNeutralButton(String neutralName, DialogInterface.OnClickListener listener) {
    	builder.setNeutralButton(neutralName, listener);
    	return this;
    }
    
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    	if (dialog != null) {
    		dialog.setOnDismissListener(listener);
    	}
    }
    
	public ActionSheetBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
		// Read only when the click happens, so it may be set before or after addPositiveButton, or
		// even after create().
		this.positiveListener = listener;
		return this;
	}

	public ActionSheetBuilder addPositiveButton(int positiveResId) {
		builder.setPositiveButton(positiveResId, new ButtonListener(BUTTON_POSITIVE));
		return this;
	}
	
	public ActionSheetBuilder addPositiveButton(String positiveName) {
		builder.setPositiveButton(positiveName, new ButtonListener(BUTTON_POSITIVE));
		return this;
	}
    
	public ActionSheetBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
		this.negativeListener = listener;
		return this;
	}

	public ActionSheetBuilder addNegativeButton(int negativeResId) {
		builder.setNegativeButton(negativeResId, new ButtonListener(BUTTON_NEGATIVE));
		return this;
	}
	
	public ActionSheetBuilder addNegativeButton(String negativeName) {
		builder.setNegativeButton(negativeName, new ButtonListener(BUTTON_NEGATIVE));
		return this;
	}

	public ActionSheetBuilder setNeutralListener(DialogInterface.OnClickListener listener) {
		this.neutralListener = listener;
		return this;
	}

	public ActionSheetBuilder addNeutralButton(int neutralResId) {
		builder.setNeutralButton(neutralResId, new ButtonListener(BUTTON_NEUTRAL));
		return this;
	}
	
	public ActionSheetBuilder addNeutralButton(String neutralName) {
		builder.setNeutralButton(neutralName, new ButtonListener(BUTTON_NEUTRAL));
		return this;
	}
	

	/**
	 * Carries one of the BUTTON_* constants so a single class can serve all three button slots.
	 */
	private class ButtonListener implements DialogInterface.OnClickListener {					
		private int type;
		
		public ButtonListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			lastClickedButton = type;
			// Dismisses before the caller's listener runs, so the callback sees a dialog already
			// closing; the dismiss also happens when no listener was set.
			if (ActionSheetBuilder.this.dialog != null && ActionSheetBuilder.this.dialog.isShowing()) {
				ActionSheetBuilder.this.dialog.dismiss();
			}
			
			switch (type) {
			case BUTTON_NEGATIVE:
				// A missing listener ends the click quietly after the dismiss above.
				if (negativeListener == null) return;
				negativeListener.onClick(dialog, which);
				break;
			case BUTTON_POSITIVE:
				if (positiveListener == null) return;
				positiveListener.onClick(dialog, which);
				break;
			case BUTTON_NEUTRAL:
				if (neutralListener == null) return;
				neutralListener.onClick(dialog, which);
				break;
			default:
				break;
			}
		}
	}

}
