/*
 * Shows a settings dialog whose three check boxes mirror static preference flags on
 * EcommApplication. The boxes are filled from the flags when the view is built. Pressing OK copies
 * them back, persists them with saveUserPreferences, notifies the target fragment and closes the
 * dialog, so the flags stay as they were if the dialog is closed any other way.
 */
package ru.belroren.ecomclient;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

public class ScanSettingDialog extends DialogFragment {

    private CheckBox mCheckBoxCount;
    private CheckBox mCheckBoxMassScan;
    private CheckBox mCheckBoxShowCameraButton;

    private Button mButtonOk;

    static ScanSettingDialog newInstance() {
        ScanSettingDialog f = new ScanSettingDialog();
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container /* можно использовать как parentContainer */,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.scan_setting, container, false);

        getDialog().setTitle(R.string.settings);
        /*
         * Объекты layout'а вам уже доступны через вызов findViewById,
		 * например:
		 */
        mCheckBoxCount = (CheckBox) v.findViewById(R.id.checkBoxAskCount);
        mCheckBoxMassScan = (CheckBox) v.findViewById(R.id.checkBoxMassCcan);
        mCheckBoxShowCameraButton = (CheckBox) v.findViewById(R.id.checkBoxShowCameraButton);

        mCheckBoxCount.setChecked(EcommApplication.PREF_ASK_COUNT);
        mCheckBoxMassScan.setChecked(EcommApplication.PREF_AUTO_SCAN_INV);
        mCheckBoxShowCameraButton.setChecked(EcommApplication.PREF_SHOW_CAMERA);

        mButtonOk = (Button) v.findViewById(R.id.buttonOk);

        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are written before saving, so saveUserPreferences stores the new
                // values.
                EcommApplication.PREF_ASK_COUNT = mCheckBoxCount.isChecked();
                EcommApplication.PREF_AUTO_SCAN_INV = mCheckBoxMassScan.isChecked();
                EcommApplication.PREF_SHOW_CAMERA = mCheckBoxShowCameraButton.isChecked();
                EcommApplication.getInstance().saveUserPreferences();
                // Reports back through the target fragment's onActivityResult with request and
                // result code 10 and no data. The caller must set a target fragment before showing
                // the dialog, since the call is made on it directly.
                getTargetFragment().onActivityResult(10, 10, null);
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
