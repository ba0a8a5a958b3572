/*
 * Lets the user pick an outlet and a begin and end date, then returns them to the calling activity
 * as a RESULT_OK intent. The outlet_flag from the arguments picks the mode. With flag 1 the outlet
 * is fixed and the passed id is returned unchanged. With flag 0 an "all outlets" checkbox starts
 * checked, and unchecking it reveals a spinner. That spinner is filled by a CursorLoader over
 * non-group outlets, and its selection listener updates mOutletId. The Ok handler reads the
 * checkbox and both date pickers to build the returned extras.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;

import java.util.Date;

import ru.belroren.ecomclientdata.Outlet;

/**
 * Фрагмент с фильтрами на экране
 *
 */
public class StatisticFiltrFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
	final protected static String TAG="StatisticFiltrFragment";
	/**
	 * Outlet id returned on Ok when the checkbox is unchecked; set from arguments or saved state,
	 * then overwritten by each spinner selection.
	 */
	private String mOutletId = "0";
	/**
	 * 1 means the outlet is fixed by the caller; 0 shows the all-outlets checkbox and the spinner.
	 */
	private int mOutletFlag = 0;

	protected CheckBox mCheckBoxAllOutlet;
	protected Spinner mSpinnerOutlet;
	protected DatePicker mDatePickerDateBegin;
	protected DatePicker mDatePickerDateEnd;
    /**
     * Created only in the flag-0 branch of onCreateView; the loader that feeds it is started only
     * there too, so the loader callbacks never see it null.
     */
    private SimpleCursorAdapter mOutletAdapter;

	/**
	 * Loader id checked in onCreateLoader and onLoadFinished to route the outlet cursor.
	 */
	private static final int OUTLET_LOADER = 1;
	
	/**
	 * Обработчик события выбора точки
	 *
	 */
    public class OutletSelectedListener implements AdapterView.OnItemSelectedListener {

    	@Override
    	public void onItemSelected(AdapterView<?> parent, View view, int pos,
    			long id) {
            Cursor cursor = (Cursor)mOutletAdapter.getItem(pos);
            // The adapter's item at pos is its cursor moved to that row, so the selected outlet's
            // id is read straight from the "outlet_id" column.
            mOutletId = cursor.getString(cursor.getColumnIndex("outlet_id"));
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {
    	}
    }

    /**
     *  Создание фрагмента
     */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // On recreation both values come from onSaveInstanceState, which may hold a spinner-chosen
        // id rather than the original argument.
        if (savedInstanceState != null){
        	mOutletId = savedInstanceState.getString("outlet_id");
        	mOutletFlag = savedInstanceState.getInt("outlet_flag");
        }
        else {
            Bundle extras = getArguments();
            mOutletId = extras.getString("outlet_id");        	
            mOutletFlag = extras.getInt("outlet_flag");        	
        }
        
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.statistic_filtr, container, false);
        
        mCheckBoxAllOutlet = (CheckBox) v.findViewById(R.id.checkBoxAllOutlet);
        mSpinnerOutlet = (Spinner) v.findViewById(R.id.spinnerAllOutlet);
        // The checkbox is hidden and unchecked, so the Ok handler takes the else branch and
        // returns the caller's mOutletId.
        if (mOutletFlag == 1){
            mSpinnerOutlet.setVisibility(View.GONE);
            mCheckBoxAllOutlet.setVisibility(View.GONE);
            mCheckBoxAllOutlet.setChecked(false);
        }
        else {
            mSpinnerOutlet.setVisibility(View.GONE);
            mCheckBoxAllOutlet.setVisibility(View.VISIBLE);
            // Checked by default, so Ok returns "0" unless the user unchecks the box; the spinner
            // stays hidden until then.
            mCheckBoxAllOutlet.setChecked(true);

            // Установка обработчика выбора значения "Все точки"
            mCheckBoxAllOutlet.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {   
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The spinner is shown only while the box is unchecked, the only case in which
                    // its selection is used.
                    if (isChecked) {//если выбраны все точки, скрываем список точек
                        mSpinnerOutlet.setVisibility(View.GONE);
                    }
                    else {
                        mSpinnerOutlet.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Starts with no cursor and shows the "name" column; onLoadFinished supplies the
            // cursor later.
            mOutletAdapter = new SimpleCursorAdapter(getActivity(),
                    android.R.layout.simple_spinner_item, null, new String[]{"name"},
                    new int[]{android.R.id.text1}, 0);
            mOutletAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerOutlet.setAdapter(mOutletAdapter);
            mSpinnerOutlet.setOnItemSelectedListener(new OutletSelectedListener());
            // initLoader reconnects to an existing loader with this id, or else calls
            // onCreateLoader.
            getLoaderManager().initLoader(OUTLET_LOADER, null, this);
        }

        mDatePickerDateBegin = (DatePicker) v.findViewById(R.id.datePickerDateBegin);
        mDatePickerDateEnd = (DatePicker) v.findViewById(R.id.datePickerDateEnd);
        // Calendar and spinner toggles on DatePicker exist from Honeycomb on, so older devices
        // keep the default picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mDatePickerDateBegin.setCalendarViewShown(false);
        	mDatePickerDateBegin.setSpinnersShown(true);
        	mDatePickerDateEnd.setCalendarViewShown(false);
        	mDatePickerDateEnd.setSpinnersShown(true);
        }

        Button buttonOk = (Button) v.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Сохранение и возврат параметров
            	Intent i = new Intent();
            	Bundle bundle = new Bundle();

            	// Передача id выбранной точки
            	if (mCheckBoxAllOutlet.isChecked()){
                	// "0" is the all-outlets value that StatisticChoiseFragment tests for.
                	bundle.putString("outlet_id", "0");
            	}
            	else {
                	bundle.putString("outlet_id", mOutletId);
            	}

            	Date pickedDate;
            	int year;
            	int month;
            	int day;
                // Дата начала
            	year = mDatePickerDateBegin.getYear()-1900;
            	month = mDatePickerDateBegin.getMonth();
            	day = mDatePickerDateBegin.getDayOfMonth();
            	// The Date constructor adds 1900 to the year argument, so the picker year minus
            	// 1900 gives back the same year; DatePicker months are zero-based, as Date
            	// expects.
            	pickedDate = new Date(year, month, day);
            	bundle.putString("begin_date", DateFormat.format("yyyy-MM-dd", pickedDate.getTime()).toString());

                // Дата окончания            	
            	year = mDatePickerDateEnd.getYear()-1900;
            	month = mDatePickerDateEnd.getMonth();
            	day = mDatePickerDateEnd.getDayOfMonth();
            	pickedDate = new Date(year, month, day);
            	bundle.putString("end_date", DateFormat.format("yyyy-MM-dd", pickedDate.getTime()).toString());

            	i.putExtras(bundle);
            	// The result goes on the hosting activity, because the caller started that
            	// activity for a result.
            	getActivity().setResult(Activity.RESULT_OK, i);
            	getActivity().finish();
            }
        });

        Button buttonCancel = (Button) v.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Finishing without setResult leaves the caller with a cancelled result.
				getActivity().finish();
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
        if (mOutletId != null)
        	outState.putString("outlet_id", mOutletId);
    	// The flag is always saved; the id only when non-null, to match the restore path in
    	// onCreateView.
    	outState.putInt("outlet_flag", mOutletFlag);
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
     * loader manager callback interface
     */
	
	// Получение CursorLoader для выбранного типа списка
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	    // Any id other than OUTLET_LOADER returns null.
	    CursorLoader cursorLoader = null; 
	    switch (id) {
	       case OUTLET_LOADER:
		       // Selects non-group outlets (group_flag=0), sorted by name, using Outlet-prefixed
		       // column names.
		       String[] projection = DbProvider.createdOutletCustomersProjection();
	    	// Сортировка
		       String sortOrder = Outlet.addPrefix("name");
	    	// Выборка
		       String select = Outlet.addPrefix("group_flag")+"=0";
		       cursorLoader = new CursorLoader(getActivity(), Outlet.CONTENT_URI, projection, select, null, sortOrder);
		       break;
	     }
	     return cursorLoader;
    }

	// Установка курсора после загрузки данных
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
	        case OUTLET_LOADER:
	        	// swapCursor hands the new rows to the spinner without closing the previous
	        	// cursor.
	        	mOutletAdapter.swapCursor(data);
	        	break;
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
    }
}
