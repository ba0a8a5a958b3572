/*
 * Asks a yes/no question whose text is given as a string resource ID. It returns the answer to the
 * caller as RESULT_OK or RESULT_CANCELED, then closes.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class QuestionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question);
        setTitle(R.string.registration);

        // The ID is read from the saved state first and, when absent there, from the "question"
        // intent extra.
        Integer information = (savedInstanceState == null) ? null
                : (Integer) savedInstanceState.getSerializable("question");

        if (information == null) {
            Bundle extras = getIntent().getExtras();
            // Without the extra, information stays null and the text view keeps the text from its
            // layout.
            information = extras != null && extras.containsKey("question") ? extras.getInt("question") : null;
        }


        if (information != null) {
            TextView textInfo = (TextView) findViewById(R.id.textQuestion);
            // information is unboxed to int here, so setText treats it as a string resource ID,
            // not as literal text.
            textInfo.setText(information);
        }

        Button yesButton = (Button) findViewById(R.id.buttonYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                // Both buttons return an empty intent, so only the result code carries the answer.
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
        Button noButton = (Button) findViewById(R.id.buttonNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                setResult(RESULT_CANCELED, mIntent);
                finish();
            }
        });


    }
}
