/*
 * Shows a numeric keypad dialog for editing a price and reports the result to its target fragment.
 * newInstance packs the starting price and a title message into the arguments. onCreate reads them
 * back, and onCreateView shows them and wires up the buttons. The digit, zero, point and clear
 * keys edit the text field. Yes and No send a result through the target fragment's
 * onActivityResult and then dismiss the dialog.
 */
package ru.belroren.ecomclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class PriceEnterDialog extends DialogFragment {

    private Button mYesButton;

    private EditText editTextPrice;

    /**
     * Starting price taken from the arguments. It is static, so all instances share one value;
     * onCreate overwrites it before onCreateView copies it into the field.
     */
    private static String mPrice = "";

    /**
     * True until a key is pressed, and again after Clear. While it is true, the first digit or
     * point replaces the shown text instead of appending, so typing starts over from the preset
     * price. Example: with "120" shown, pressing 5 then 0 gives "50", not "12050".
     */
    private boolean mFirstAddFlag = true;

    private String mMessage = "";


    /**
     * Factory to use instead of the constructor. The values travel in the arguments bundle, so
     * onCreate can read them back under the keys "price" and "message".
     */
    static PriceEnterDialog newInstance(String price, String message) {
        PriceEnterDialog f = new PriceEnterDialog();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putString("price", price);
        args.putString("message", message);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mPrice = getArguments().getString("price");
        mMessage = getArguments().getString("message");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.enter_price, container, false);

        // The message becomes the dialog's title, and the price is placed in the field below,
        // where the keypad edits it.
        getDialog().setTitle(mMessage);

        editTextPrice = (EditText) v.findViewById(R.id.editTextPrice);

        editTextPrice.setText(mPrice);

        mYesButton = (Button) v.findViewById(R.id.buttonYes);
        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                Bundle bundle = new Bundle();
                // The field's text is sent unchanged under "price", so it may be empty or end in a
                // point, such as "0." or "12.".
                bundle.putString("price", editTextPrice.getText().toString());
                mIntent.putExtras(bundle);
                // Request code 1 with result code 1 marks a confirmed price, while No sends result
                // code 2 with no data. Both buttons call getTargetFragment(), so the dialog must
                // be shown with a target fragment set.
                getTargetFragment().onActivityResult(1, 1, mIntent);
                dismiss();
            }
        });
        Button mNoButton = (Button) v.findViewById(R.id.buttonNo);
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 2 with null data tells the target that the user declined, and no
                // price is sent.
                getTargetFragment().onActivityResult(1, 2, null);
                dismiss();
            }
        });

        Button oneButton = (Button) v.findViewById(R.id.button_one);
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Digits one to nine all follow this pattern: the first key replaces the text and
                // later keys append to it.
                if (mFirstAddFlag == true) editTextPrice.setText("1");
                else editTextPrice.append("1");
                mFirstAddFlag = false;
            }
        });
        Button twoButton = (Button) v.findViewById(R.id.button_two);
        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFirstAddFlag == true) editTextPrice.setText("2");
                else editTextPrice.append("2");
                mFirstAddFlag = false;
            }
        });
        Button threeButton = (Button) v.findViewById(R.id.button_three);
        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFirstAddFlag == true) editTextPrice.setText("3");
                else editTextPrice.append("3");
                mFirstAddFlag = false;
            }
        });
        Button fourButton = (Button) v.findViewById(R.id.button_four);
        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFirstAddFlag == true) editTextPrice.setText("4");
                else editTextPrice.append("4");
                mFirstAddFlag = false;
            }
        });
        Button fiveButton = (Button) v.findViewById(R.id.button_five);
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFirstAddFlag == true) editTextPrice.setText("5");
                else editTextPrice.append("5");
                mFirstAddFlag = false;
            }
        });
        Button sixButton = (Button) v.findViewById(R.id.button_six);
        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFirstAddFlag == true) editTextPrice.setText("6");
                else editTextPrice.append("6");
                mFirstAddFlag = false;
            }
        });
        Button sevenButton = (Button) v.findViewById(R.id.button_seven);
        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFirstAddFlag == true) editTextPrice.setText("7");
                else editTextPrice.append("7");
                mFirstAddFlag = false;
            }
        });
        Button eightButton = (Button) v.findViewById(R.id.button_eight);
        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFirstAddFlag == true) editTextPrice.setText("8");
                else editTextPrice.append("8");
                mFirstAddFlag = false;
            }
        });
        Button nineButton = (Button) v.findViewById(R.id.button_nine);
        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFirstAddFlag == true) editTextPrice.setText("9");
                else editTextPrice.append("9");
                mFirstAddFlag = false;
            }
        });

        Button zeroButton = (Button) v.findViewById(R.id.button_zero);
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first press, zero replaces the text just like the other digits.
                if (mFirstAddFlag == true) editTextPrice.setText("0");
                else {
                    // Later zeros are appended unless the field is exactly "0", which keeps the
                    // value from becoming "00". For example, "10" followed by zero still becomes
                    // "100".
                    if (!editTextPrice.getText().toString().equals("0")) editTextPrice.append("0");
                }
                mFirstAddFlag = false;
            }
        });
        Button clearButton = (Button) v.findViewById(R.id.button_number_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the flag matters for the point key: after Clear, a point gives "0."
                // instead of a bare ".".
                editTextPrice.setText("");
                mFirstAddFlag = true;
            }
        });

        Button commaButton = (Button) v.findViewById(R.id.button_comma);
        commaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrice.getText().toString();
                if (mFirstAddFlag == true) {
                    // A first press gives "0." rather than a bare ".". Later presses append "."
                    // once, so the separator written is always a single point.
                    editTextPrice.setText("0.");
                    mFirstAddFlag = false;
                } else if (!editTextPrice.getText().toString().contains(".")) {
                    // The contains check lets at most one point into the value, so after "12."
                    // further point presses are ignored.
                    editTextPrice.append(".");
                    mFirstAddFlag = false;
                }
            }
        });


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
