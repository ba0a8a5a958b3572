package ru.belroren.ecomclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A notice screen. It shows the string whose resource id comes as the int extra "message" and
 * closes with RESULT_OK on its button.
 */
public class InformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);
        setTitle(R.string.information);

        int message = getIntent().getIntExtra("message", 0);
        if (message != 0) {
            TextView textInfo = (TextView) findViewById(R.id.textInformation);
            textInfo.setText(message);
        }

        Button okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
