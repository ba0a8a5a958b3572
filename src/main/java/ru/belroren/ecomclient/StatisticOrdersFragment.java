/*
 * Shows four order-statistic totals that arrive by broadcast rather than by arguments. While the
 * fragment is resumed, a receiver is registered on the hosting activity for the statistic-order
 * action. Each broadcast writes the extras orders_sum, orders_total_sum, return_sum and
 * payment_sum into their text views. The receiver is removed in onPause, so updates sent while the
 * fragment is paused are not shown.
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

/**
 * Фрагмент для отображения полученных данных
 *
 */
public class StatisticOrdersFragment extends Fragment{
	private final static String TAG="StatisticOrdersFragment";
    /**
     * Replaced with a new instance on every onResume; onPause unregisters the one from the latest
     * resume.
     */
    private StatisticDataReceiver mReceiver;
    private TextView mTextOrdersSum;
    private TextView mTextOrdersTotalSum;
    private TextView mTextReturnSum;
    private TextView mTextPaymentSum;

    /**
     *  Создание фрагмента
     */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.statistic_orders, container, false);
        
        mTextOrdersSum = (TextView) v.findViewById(R.id.text_orders_sum);
        mTextOrdersTotalSum = (TextView) v.findViewById(R.id.text_orders_total_sum);
        mTextReturnSum = (TextView) v.findViewById(R.id.text_return_sum);
        mTextPaymentSum = (TextView) v.findViewById(R.id.text_payment_sum);

        Button buttonClose = (Button) v.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				getActivity().finish();
            }
        });        

        return v;
    }

    /**
     *  Приостановка фрагмента
     */
    @Override
    public void onPause() {
    	// Pairs with the registration in onResume; the receiver must be unregistered before it is
    	// replaced, or the activity would keep the old one registered.
    	getActivity().unregisterReceiver(mReceiver);
    	super.onPause();
    }

    /**
     *  Возобновление фрагмента
     */
    @Override 
    public void onResume() {
    	super.onResume();
        // Настройка получателя данных статистики по заказам
    	IntentFilter intentFilter = new IntentFilter("ru.belroren.ecomzakaz.STATISTIC_ORDER_DATA");
        // Registered after the views from onCreateView exist, since onReceive writes straight into
        // them.
        mReceiver = new StatisticDataReceiver();
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    /**
     *  Получатель данных статистики по заказам
     *
     */
    public class StatisticDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Each extra is read as a String and shown as sent; the values are not formatted or
        	// computed here.
        	Bundle bundle = intent.getExtras();
        	String orders_sum = bundle.getString("orders_sum");        	
        	String orders_total_sum = bundle.getString("orders_total_sum");        	
        	String payment_sum = bundle.getString("payment_sum");        	
        	String return_sum = bundle.getString("return_sum");        	
        	mTextOrdersSum.setText(orders_sum);
        	mTextOrdersTotalSum.setText(orders_total_sum);
        	mTextReturnSum.setText(return_sum);
        	mTextPaymentSum.setText(payment_sum);
        }
    }

    /**
     * Сохранение данных во фрагменте
     * 
     */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved; the totals are shown again only when another broadcast arrives.
        super.onSaveInstanceState(outState);
    }

    /**
     * Старт фрагмента
     */
	@Override
	public void onStart() {
        Log.i(TAG, "onStart");
		super.onStart();
	}
}
