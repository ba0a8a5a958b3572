/*
 * Shows three report buttons for a single outlet id and runs a two-step flow. Each button opens
 * StatisticFiltrActivity for a result, tagged with that report's request code. When the filter
 * returns RESULT_OK, onActivityResult opens StatisticResultActivity with the chosen outlet and
 * date range. It then asks EcommApplication for the matching statistic. The outlet id comes from
 * the fragment arguments on first creation and from the saved state after that.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Фрагмент-диалог для выбора отчета
 *
 */
public class StatisticChoiseFragment extends Fragment {
	private final static String TAG="StatisticChoiseFragment";
	/**
	 * Outlet id handed to the filter screen; "0" stands for the all-outlets case, which
	 * callStatisticFiltr turns into outlet_flag 0.
	 */
	private String mOutletId = "0";
	
    /**
     * Request codes name the chosen report; onActivityResult gets the same code back and forwards
     * it as document_type and to askForStatistic, so the three values must stay distinct.
     */
    private final static int SUM_REQUEST = 1;
    private final static int GOODS_REQUEST = 2;
    private final static int AVG_REQUEST = 3;
	
    /**
     *  Создание фрагмента
     */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Saved state is read before the arguments, so a recreated fragment keeps the id written
        // in onSaveInstanceState.
        if (savedInstanceState != null){
        	mOutletId = savedInstanceState.getString("outlet_id");
        }
        else {
            Bundle extras = getArguments();
            mOutletId = extras.getString("outlet_id");        	
        }
        
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.statistic_choise, container, false);
        
        Button buttonSum = (Button) v.findViewById(R.id.buttonSum);
        buttonSum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	callStatisticFiltr(mOutletId, SUM_REQUEST);
            }
        });

        Button buttonGoods = (Button) v.findViewById(R.id.buttonGoods);
        buttonGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	callStatisticFiltr(mOutletId, GOODS_REQUEST);
            }
        });

        Button buttonAvg = (Button) v.findViewById(R.id.buttonAvg);
        buttonAvg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	callStatisticFiltr(mOutletId, AVG_REQUEST);
            }
        });
        
		return v;
    }

    /**
     * Сохранение данных во фрагменте
     * 
     */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null id is stored; onCreateView reads the same "outlet_id" key back on
        // recreation.
        if (mOutletId != null)
        	outState.putString("outlet_id", mOutletId);
    }

	/**
     * Старт фрагмента
     */
	@Override
	public void onStart() {
        Log.i(TAG, "onStart");
		super.onStart();
	}

	/**
	 *  Вызов фильтра на экран
	 */
    private void callStatisticFiltr(String outletId, int requestCode){
    	Intent i = new Intent(getActivity(), StatisticFiltrActivity.class);
    	i.putExtra("outlet_id", outletId);
    	// Flag 1 tells the filter that the outlet is fixed, so it hides its outlet choice; flag 0
    	// lets the user pick all outlets or one. Example: outletId "0" gives flag 0, and any other
    	// id gives flag 1.
    	i.putExtra("outlet_flag", outletId.equals("0") ? 0 : 1);
    	startActivityForResult(i, requestCode); // после завершения/закрытия дочернего activity вызывается onActivityResult();
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The filter's Cancel button finishes without setting a result, so only its Ok button
		// reaches this branch; any other result is ignored.
		if (resultCode == Activity.RESULT_OK) {
			// Обработка результатов выбора фильтра
        	Intent i = new Intent(getActivity(), StatisticResultActivity.class);
			Bundle bundle = data.getExtras();
			String outletId = bundle.getString("outlet_id");
			String beginDate = bundle.getString("begin_date");
			String endDate = bundle.getString("end_date");
        	i.putExtra("outlet_id", outletId);
        	i.putExtra("begin_date", beginDate);
        	i.putExtra("end_date", endDate);
        	// requestCode is the report code from the button pressed, for example GOODS_REQUEST
        	// (2) for the goods report.
        	i.putExtra("document_type", requestCode); 
        	startActivity(i);
			// The fourth argument is true when the filter returned "0", that is when all outlets
			// were chosen.
			EcommApplication.getInstance().askForStatistic(requestCode, beginDate, endDate, outletId.equals("0"), outletId);
		}
	}
}
