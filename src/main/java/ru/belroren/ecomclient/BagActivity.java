/*
 * Hosts the bag list for one document and turns hardware key input into product lookups. onCreate
 * takes the document id and type from saved state or intent extras and shows the list fragment.
 * dispatchKeyEvent collects digits into mBarcode until Enter, looks the code up into the shared
 * scanGood, then either stores a count of 1 at once or opens EnterBoxActivity, whose answer
 * onActivityResult stores instead. scanGood is kept across recreation so a pending count can still
 * apply to it, and network error broadcasts are shown only while the screen is resumed.
 */
package ru.belroren.ecomclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

public class BagActivity extends AppCompatActivity {

    private Fragment newFragment;
    private String mDocumentRowId = null;
    /**
     * Zero means no type is known; onCreate treats a zero from saved state as a cue to read the
     * intent extras.
     */
    private int mDocumentType = 0;
    /**
     * Request code that onActivityResult matches to recognise the count dialog's answer.
     */
    private static final int REQUEST_COUNT = 0;
    /**
     * One instance is filled by the barcode lookup and later given its count, so the count
     * dialog's result applies to the last scanned good.
     */
    private ScanGood scanGood = new ScanGood();
    private NetworkErrorReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bag_activity);

        // Saved state wins after recreation; a first start falls back to the intent extras, and no
        // extras leaves the id null.
        mDocumentRowId = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("_id");
        if (mDocumentRowId == null) {
            Bundle extras = getIntent().getExtras();
            mDocumentRowId = (extras == null) ? null : extras.getString("_id");
        }

        mDocumentType = (savedInstanceState == null) ? 0 : (Integer) savedInstanceState.getSerializable("document_type");
        if (mDocumentType == 0) {
            Bundle extras = getIntent().getExtras();
            mDocumentType = (extras == null) ? 0 : extras.getInt("document_type");
        }

        // Called on every creation, recreation included; any type other than 1 finishes the
        // activity here.
        callBagListFragment(mDocumentRowId, mDocumentType);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so each receiver is unregistered exactly once.
        unregisterReceiver(mReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("ru.belroren.ecomzakaz.ERROR_CODE");
        mReceiver = new NetworkErrorReceiver();
        registerReceiver(mReceiver, filter);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (mDocumentRowId != null) {
            savedInstanceState.putString("_id", mDocumentRowId);
        }
        savedInstanceState.putInt("document_type", mDocumentType);
        // scanGood is saved so a count entered after recreation still has the scanned good to
        // update.
        savedInstanceState.putParcelable("ScanGood1", scanGood);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so these values replace the ones onCreate read; the fragment was
        // already built from the onCreate values.
        mDocumentRowId = savedInstanceState.getString("_id");
        mDocumentType = savedInstanceState.getInt("document_type");
        scanGood = savedInstanceState.getParcelable("ScanGood1");

    }

    /**
     * Only document type 1 has a fragment here; for any other type the screen closes. The
     * fragment gets both the document id and the type as arguments.
     */
    private void callBagListFragment(String _id, int document_type) {
        // Create new fragment and transaction
        Fragment newFragment = null;

        switch (document_type) {
            case 1:
                newFragment = new BagListFragment();
                break;
            default:
                finish();
                return;
        }

        // Add items to bundle
        Bundle bundle = new Bundle();
        bundle.putString("_id", _id);
        bundle.putInt("document_type", document_type);
        newFragment.setArguments(bundle);

        // Replace whatever is in the fragment_container view with this fragment,
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_bag, newFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // The search item is consumed with no action, and true is still returned.
            case R.id.action_websearch:
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }
        return bRet;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUNT) {
            // Пользователь ввел количество коробок для данного товара
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                // A missing or non-numeric "box" leaves nBox at 0, so a count of 0 is stored;
                // "2.5" gives 2.5.
                String box = extras.getString("box");
                double nBox = 0;
                try {
                    nBox = Double.parseDouble(box);
                } catch (Exception e) {
                }

                scanGood.setScanGoodsCount(nBox);
                EcommApplication.getInstance().updateGoods(scanGood);

                // Only order documents (type 1) put the good in the bag and recompute the order
                // with the application-wide discount and discount type.
                switch (mDocumentType) {
                    case 1:
                        EcommApplication.getInstance().saveGoodsInOrderBag(scanGood, mDocumentRowId);
                        EcommApplication.getInstance().updateOrderDocument(mDocumentRowId, EcommApplication.mDiscount, EcommApplication.mDiscountType);
                        break;
                    default:
                        break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void showCountDialog() {
        Intent countIntent = new Intent(this, EnterBoxActivity.class);
        startActivityForResult(countIntent, REQUEST_COUNT);
    }

    /**
     * Collects digits across key events until Enter; it is not kept in the saved state.
     */
    String mBarcode = "";

    @Override
    public boolean dispatchKeyEvent(KeyEvent KEvent) {
        boolean bRet = true;
        int keyaction = KEvent.getAction();

        // Only key-down events are handled here; every key-up, digits included, goes to the
        // default dispatch.
        if (keyaction == KeyEvent.ACTION_DOWN) {
            int keyCode = KEvent.getKeyCode();

            // For a digit key this gives its character, so KEYCODE_7 appends '7'.
            char key = (char) KEvent.getUnicodeChar();

            // Digit presses are swallowed here and never reach the focused view.
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                mBarcode += key;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Получен штрих-код
                if (EcommApplication.getInstance().getGoodsScaleByCode(mBarcode, scanGood)) {
                    EcommApplication.getInstance().getGoods(scanGood, EcommApplication.getInstance().getPriceType(mDocumentRowId, mDocumentType));

                    // With the preference on, the count arrives later through onActivityResult;
                    // otherwise a count of 1 is stored at once.
                    if (EcommApplication.PREF_ASK_COUNT) {
                        showCountDialog();
                    } else {
                        scanGood.setScanGoodsCount(1);
                        EcommApplication.getInstance().updateGoods(scanGood);

                        switch (mDocumentType) {
                            case 1:
                                EcommApplication.getInstance().saveGoodsInOrderBag(scanGood, mDocumentRowId);
                                EcommApplication.getInstance().updateOrderDocument(mDocumentRowId, EcommApplication.mDiscount, EcommApplication.mDiscountType);
                                break;
                            default:
                                break;
                        }

                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_barcode) + " = " + mBarcode, Toast.LENGTH_LONG).show();
                }
                // Cleared after every Enter, found or not; pressing 4, 6, 0 and Enter looks up
                // "460" and then starts an empty buffer.
                mBarcode = "";
            } else {
                // Keys other than digits and Enter keep their normal handling.
                bRet = super.dispatchKeyEvent(KEvent);
            }
        } else {
            bRet = super.dispatchKeyEvent(KEvent);
        }
        return bRet;
    }

    /**
     * Shows the description that EcommApplication gives for the broadcast's "error" extra.
     */
    public class NetworkErrorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String error = intent.getExtras().getString("error");

            Toast.makeText(BagActivity.this, EcommApplication.getInstance().getErrorDescription(error), Toast.LENGTH_LONG).show();

        }

	}
}
