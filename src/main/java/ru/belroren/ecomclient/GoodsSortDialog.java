/*
 * Dialog for choosing one of six sort orders, numbered 0 to 5, as radio buttons. newInstance
 * stores the current order in the arguments, onCreate copies it into mSortBy, and onCreateView
 * checks the matching button. Picking a button sends the new order to the target fragment's
 * onActivityResult as the result code, with request code 1, then dismisses the dialog. A target
 * fragment has to be set before the dialog is shown.
 */
package ru.belroren.ecomclient;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class GoodsSortDialog extends DialogFragment {
	/**
	 * Static, so every instance shares one value; onCreate overwrites it from the arguments each
	 * time.
	 */
	private static int mSortBy = 0;

	private RadioButton rb = null;

    /**
     * Example: newInstance(2) stores 2, and onCreateView then checks radioButton3.
     */
    static GoodsSortDialog newInstance(int sortBy) {
    	GoodsSortDialog f = new GoodsSortDialog();

        // Supply the sort order as an argument.
        Bundle args = new Bundle();
        args.putInt("sortby", sortBy);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mSortBy = getArguments().getInt("sortby");

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.goods_sort, container, false);
 		getDialog().setTitle(R.string.goods_sort);
 		 

        // Sort orders 0..5 map to radioButton1..radioButton6
        switch(mSortBy) {
        
	        case 0: {
	        	rb = (RadioButton)v.findViewById(R.id.radioButton1);
	        	break;
	        }
	        case 1: {
	        	rb = (RadioButton)v.findViewById(R.id.radioButton2);
	        	break;
	        }
	        case 2: {
	        	rb = (RadioButton)v.findViewById(R.id.radioButton3);
	        	break;
	        }
	        case 3: {
	        	rb = (RadioButton)v.findViewById(R.id.radioButton4);
	        	break;
	        }
	        case 4: {
	        	rb = (RadioButton)v.findViewById(R.id.radioButton5);
	        	break;
	        }
	        case 5: {
	        	rb = (RadioButton)v.findViewById(R.id.radioButton6);
	        	break;
	        }
        }
        // A value outside 0..5 leaves rb null and no button checked.
        if(rb!=null) {
        	rb.setChecked(true);
        }
    	
        
        RadioGroup radGrp = (RadioGroup)v.findViewById(R.id.radioGroupSort);

    	// Attached after the initial check, so the pre-selection does not fire the listener and
    	// close the dialog at once.
    	radGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.radioButton1:
					mSortBy = 0;
					break;
				case R.id.radioButton2:
					mSortBy = 1;
					break;
				case R.id.radioButton3:
					mSortBy = 2;
					break;
				case R.id.radioButton4:
					mSortBy = 3;
					break;
				case R.id.radioButton5:
					mSortBy = 4;
					break;
				case R.id.radioButton6:
					mSortBy = 5;
					break;
				default:
					// Any other id gives -1, which is sent to the target like an order.
					mSortBy = -1;
				}
				
				// The order travels in the result code and the Intent is null, so the target can
				// only read the result code.
				getTargetFragment().onActivityResult(1, mSortBy, null);			
				GoodsSortDialog.this.dismiss();
			}

    	});
    	
        return v;
    }
    
    
    @Override
    public void onStart() {
        super.onStart();

    }

 }
