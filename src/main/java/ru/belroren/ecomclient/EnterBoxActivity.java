/*
 * A small numeric keypad dialog for entering a quantity, reusing the enter_price layout with a
 * fixed title and a preset value of "1". Digit buttons write into the text field. The first digit
 * after opening or after clear replaces the field instead of being appended, tracked by
 * mFirstAddFlag. The Yes button returns the raw text under "box" with RESULT_OK, and No returns
 * RESULT_CANCELED with an empty intent.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EnterBoxActivity extends Activity {

    private static final String TAG = "EnterBoxActivity";

    private EditText editTextBox;
    private Button mYesButton;
    /**
     * True until a digit is entered, so the first digit pressed overwrites the preset "1" rather
     * than producing "15".
     */
    protected boolean mFirstAddFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_price);

        setTitle("Введите количество");

        editTextBox = (EditText) findViewById(R.id.editTextPrice);
        editTextBox.setText("1");

        mYesButton = (Button) findViewById(R.id.buttonYes);
        mYesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                Bundle bundle = new Bundle();
                // The text is returned as entered, without checks; after clear it can be an empty
                // string.
                bundle.putString("box", editTextBox.getText().toString());
                mIntent.putExtras(bundle);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });

        Button noButton = (Button) findViewById(R.id.buttonNo);
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                // An intent with no extras is still set, so the caller receives a non-null data
                // intent on cancel.
                setResult(RESULT_CANCELED, mIntent);
                finish();
            }
        });

        Button button = (Button) findViewById(R.id.button_one);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each digit button follows the same rule: example, starting from "1", pressing 2
                // gives "2", then 5 gives "25".
                if (mFirstAddFlag) {
                    editTextBox.setText("1");
                } else {
                    editTextBox.append("1");
                }
                mFirstAddFlag = false;
            }
        });

        button = (Button) findViewById(R.id.button_two);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mFirstAddFlag) {
                    editTextBox.setText("2");
                } else {
                    editTextBox.append("2");
                }
                mFirstAddFlag = false;
            }
        });

        button = (Button) findViewById(R.id.button_three);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mFirstAddFlag) {
                    editTextBox.setText("3");
                } else {
                    editTextBox.append("3");
                }
                mFirstAddFlag = false;
            }
        });

        button = (Button) findViewById(R.id.button_four);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mFirstAddFlag) {
                    editTextBox.setText("4");
                } else {
                    editTextBox.append("4");
                }
                mFirstAddFlag = false;
            }
        });

        button = (Button) findViewById(R.id.button_five);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mFirstAddFlag) {
                    editTextBox.setText("5");
                } else {
                    editTextBox.append("5");
                }
                mFirstAddFlag = false;
            }
        });

        button = (Button) findViewById(R.id.button_six);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mFirstAddFlag) {
                    editTextBox.setText("6");
                } else {
                    editTextBox.append("6");
                }
                mFirstAddFlag = false;
            }
        });

        button = (Button) findViewById(R.id.button_seven);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mFirstAddFlag) {
                    editTextBox.setText("7");
                } else {
                    editTextBox.append("7");
                }
                mFirstAddFlag = false;
            }
        });

        button = (Button) findViewById(R.id.button_eight);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mFirstAddFlag) {
                    editTextBox.setText("8");
                } else {
                    editTextBox.append("8");
                }
                mFirstAddFlag = false;
            }
        });

        button = (Button) findViewById(R.id.button_nine);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mFirstAddFlag) {
                    editTextBox.setText("9");
                } else {
                    editTextBox.append("9");
                }
                mFirstAddFlag = false;
            }
        });

        button = (Button) findViewById(R.id.button_zero);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Zero follows the same replace-or-append rule, but a field holding exactly "0"
                // does not grow to "00"; from "20" pressing 0 gives "200".
                if (mFirstAddFlag) {
                    editTextBox.setText("0");
                } else {
                    String str = editTextBox.getText().toString();
                    if (!str.equals("0")) {
                        editTextBox.append("0");
                    }
                }
                mFirstAddFlag = false;
            }
        });

        button = (Button) findViewById(R.id.button_number_clear);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the field and re-arms the first-digit rule, so the next digit
                // starts a fresh value.
                editTextBox.setText("");
                mFirstAddFlag = true;
            }
        });

    }
}
