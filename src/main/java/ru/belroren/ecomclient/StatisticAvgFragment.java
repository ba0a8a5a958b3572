/*
 * Shows four statistics figures that arrive by broadcast. The view holds four text fields and a
 * close button that finishes the host activity. A StatisticDataReceiver is registered for the
 * STATISTIC_AVG_DATA action in onResume and unregistered in onPause, so the figures update only
 * while the fragment is resumed.
 */
package ru.belroren.ecomclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class StatisticAvgFragment extends Fragment{

    private static final String TAG = "StatisticAvgFragment";

    private TextView mTextPosition;
    private TextView mTextGoods;
    private TextView mTextOrder;
    private TextView mTextOrderTotal;


    private StatisticDataReceiver mReceiver;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // The views are looked up once here and kept in fields so the receiver can update them
        // later.
        View v = inflater.inflate(R.layout.statistic_avg, container, false);

        mTextPosition = (TextView) v.findViewById(R.id.text_position_count);
        mTextGoods = (TextView) v.findViewById(R.id.text_goods_count);
        mTextOrder = (TextView) v.findViewById(R.id.text_order_count);
        mTextOrderTotal = (TextView) v.findViewById(R.id.text_orders_total_sum);

        Button buttonClose = (Button) v.findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        // Must match the registration in onResume, which creates a fresh receiver on each resume.
        getActivity().unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("ru.belroren.ecomzakaz.STATISTIC_AVG_DATA");
        mReceiver = new StatisticDataReceiver();
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }


    public class StatisticDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads four string extras and writes them straight to the views. The orders_sum key
            // feeds the order-count field and orders_total_sum feeds the total-sum field. The
            // broadcast must carry an extras bundle.
            Bundle b = intent.getExtras();
            String position_count = b.getString("position_count");
            String goods_count = b.getString("goods_count");
            String orders_total_sum = b.getString("orders_total_sum");
            String order_count = b.getString("orders_sum");

            mTextPosition.setText(position_count);
            mTextGoods.setText(goods_count);
            mTextOrder.setText(order_count);
            mTextOrderTotal.setText(orders_total_sum);
        }
    }



}
