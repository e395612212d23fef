/*
 * Builds a system-alert dialog that asks whether to accept a connection from a named computer and
 * user, with a checkbox for keeping auto-connect. The constructor inflates the layout and loads
 * the checkbox state from PcSuitePrefs, and toggling the box writes the preference at once. The
 * setters only store values and show() copies the names into the views, so set them before calling
 * show. Either button passes the current checkbox state to its listener and then dismisses the
 * dialog.
 */
package com.vivo.pcsuite.pcconnect.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vivo.pcsuite.pcconnect.ble.PcSuitePrefs;
import com.vivo.pcsuite.pcconnect.R;

public class ConnectRequestDialog {
    private AlertDialog dialog;
    private Context context;

    private String userName;
    private String computerName;

    private ConnectChoiceListener confirmListener;
    private ConnectChoiceListener cancelListener;

    private TextView userNameView;
    private TextView computerNameView;
    private CheckBox autoConnectCheck;
    /**
     * Mirrors the checkbox and is what both listeners receive; the initializer is replaced by the
     * saved preference during construction.
     */
    private boolean autoConnect = true;

    public ConnectRequestDialog(Context context) {
        this.context = context;
        initView();
    }

    private ConnectRequestDialog initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_pc_request_connect, null);
        computerNameView = contentView.findViewById(R.id.connect_computer_name_tv);
        userNameView = contentView.findViewById(R.id.connect_user_name_tv);
        autoConnectCheck = contentView.findViewById(R.id.keep_auto_connect_ck);
        autoConnect = PcSuitePrefs.isAutoConnect(context);
        autoConnectCheck.setChecked(autoConnect);
        autoConnectCheck.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // The preference is saved on every toggle, so unchecking and then pressing
                        // cancel still leaves auto-connect off.
                        autoConnect = isChecked;
                        PcSuitePrefs.setAutoConnect(context, isChecked);
                    }
                });

        contentView
                .findViewById(R.id.connect_btn)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (confirmListener != null) {
                                    confirmListener.onChoice(autoConnect);
                                }
                                // The dialog closes whether or not a confirm listener was set.
                                dialog.dismiss();
                            }
                        });
        contentView
                .findViewById(R.id.cancel_btn)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (cancelListener != null) {
                                    cancelListener.onChoice(autoConnect);
                                }
                                dialog.dismiss();
                            }
                        });
        // dialog theme resource id
        dialog = new AlertDialog.Builder(context, 51314792).create();
        // The window type has to be set before show; TYPE_SYSTEM_ALERT lets the dialog appear
        // without an Activity context and needs the overlay permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setView(contentView);
        // Only outside taps are blocked; a back-key cancel still closes the dialog without calling
        // either listener.
        dialog.setCanceledOnTouchOutside(false);

        return this;
    }

    public ConnectRequestDialog setCancelListener(ConnectChoiceListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public ConnectRequestDialog setComputerName(String computerName) {
        this.computerName = computerName;
        return this;
    }

    public void show() {
        // Names are applied here rather than in the setters, so changes made after show appear
        // only on the next show.
        userNameView.setText(userName);
        computerNameView.setText(computerName);
        dialog.show();
    }

    public ConnectRequestDialog setConfirmListener(ConnectChoiceListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public ConnectRequestDialog setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public interface ConnectChoiceListener {
        /**
         * keepAutoConnect is the checkbox state at the moment a button was pressed, already saved
         * to preferences.
         */
        public void onChoice(boolean keepAutoConnect);
    }
}
