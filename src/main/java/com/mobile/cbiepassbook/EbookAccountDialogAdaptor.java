/*
 * Supplies the rows of a single-choice account list, one row per map in data. A row whose map has
 * AC_TYPE but neither AC_NO nor AC_BRN is drawn as an account-type header; any other row is drawn
 * as an account with its number and branch. A tap on a row or on its radio button marks only that
 * position in the shared checked array. It then tells the listener either SHOW_ACCOUNT_LIST with
 * the type code or SHOW_PASSBOOK with the account number, and redraws the list so every radio
 * button shows the new selection.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * EbookAccountDialogAdaptor.java is to populate the account selection list of the dialog
 */
public class EbookAccountDialogAdaptor extends BaseAdapter {

    Activity activity;
    Context context;
    /**
     * One flag per row, sized from data at construction; if data grows later, positions past the
     * end throw when getView reads checked[position].
     */
    boolean[] checked;
    /**
     * Static, so every construction replaces the inflater that all instances of this adapter
     * share.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> data;
    ViewHolder holder = null;
    private ListAdapterListener mListener;

    public EbookAccountDialogAdaptor(Activity a, ArrayList<HashMap<String, String>> d, Context c, ListAdapterListener listener) {
        activity = a;
        data = d;
        context = c;
        inflater =
        	(LayoutInflater) activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checked = new boolean[data.size()];
        mListener = listener;
    }

    public int getCount() {
        // Reads data.size() on every call, so the count follows the list while checked keeps its
        // construction-time length.
        return data.size();
    }

    public Object getItem(int position) {
            // Returns the position itself, not the row map; callers wanting the row must index
            // data themselves.
            return position;
    }

    public long getItemId(int position) {
            return position;
    }

    
    public View getView(int position, View convertView, ViewGroup parent) {
    	// The field only keeps the holder of the most recently built row; each call replaces it
    	// with a fresh one below.
    	holder = null;
        HashMap<String, String> row = new HashMap<String, String>();

        // Rows are always inflated fresh; convertView is not reused
        View vi = new View(context);

        row = data.get(position);
        // Inflating with a null parent attaches nothing here; the list attaches the returned view
        // itself.
        vi = inflater.inflate(R.layout.ebook_account_dialog_sub, null);

        holder = new ViewHolder();
		holder.accTypeListLayout = (LinearLayout) vi.findViewById(R.id.accTypeListLayout);
		holder.lblmainacctype = (TextView) vi.findViewById(R.id.lblmainacctype);
		holder.mainacctype = (TextView) vi.findViewById(R.id.mainacctype);
		holder.lblmainacctype.setTypeface(ApplicationReference.font2);
		holder.mainacctype.setTypeface(ApplicationReference.font1);
		
		holder.accountListLayout = (LinearLayout) vi.findViewById(R.id.accountListLayout);
		holder.mainLayout = (LinearLayout) vi.findViewById(R.id.mainLayout);
		holder.accno = (TextView) vi.findViewById(R.id.accno);
		holder.brncode = (TextView) vi.findViewById(R.id.brncode);
		holder.acctype = (TextView) vi.findViewById(R.id.acctype);
		holder.radioselect = (RadioButton) vi.findViewById(R.id.radioselect);
		
		holder.lblaccno = (TextView) vi.findViewById(R.id.lblaccno);
		holder.lblbrncode = (TextView) vi.findViewById(R.id.lblbrncode);
		holder.lblacctype = (TextView) vi.findViewById(R.id.lblacctype);
		holder.lblaccno.setTypeface(ApplicationReference.font1);
		holder.lblbrncode.setTypeface(ApplicationReference.font1);
		holder.lblacctype.setTypeface(ApplicationReference.font1);
		
		// The position rides on the view's tag so the shared click code can tell which row was
		// tapped.
		holder.radioselect.setTag(position);
		// Because rows are rebuilt on every call, the radio state must be restored from checked
		// each time.
		holder.radioselect.setChecked(checked[position]);
		
		holder.radioselect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					int p = (Integer) v.getTag();
					// Clears every other flag while setting the tapped one, so at most one entry
					// is true; with three rows and p = 1 the array becomes false, true, false.
					for (int i = 0; i < checked.length; i++) {
                       if(i == p){
                    	   checked[i] = true;
                    	   // Header rows (type only) ask for that type's accounts; all other rows
                    	   // ask for a passbook keyed by AC_NO, which is null if the map lacks
                    	   // that key.
                    	   if(data.get(p).containsKey("AC_TYPE") == true && data.get(p).containsKey("AC_NO") == false && data.get(p).containsKey("AC_BRN") == false){
                    		   mListener.onAdapterClickRequest("SHOW_ACCOUNT_LIST", data.get(p).get("AC_TYPE"));
                    	   }else{
                    		   mListener.onAdapterClickRequest("SHOW_PASSBOOK", data.get(p).get("AC_NO"));
                    	   }
                       }else{
                    	   checked[i] = false;
                       }
					}
					// Rebuilds all visible rows so the previously chosen radio button shows as
					// unchecked.
					notifyDataSetChanged();
            		   
					
				} catch (Exception e) {
				}

			}
		});
		holder.mainLayout.setTag(position);
		// Tapping anywhere on the row repeats the radio button's selection and listener call.
		holder.mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					int p = (Integer) v.getTag();
					for (int i = 0; i < checked.length; i++) {
                       if(i == p){
                    	   checked[i] = true;
                    	   if(data.get(p).containsKey("AC_TYPE") == true && data.get(p).containsKey("AC_NO") == false && data.get(p).containsKey("AC_BRN") == false){
                    		   mListener.onAdapterClickRequest("SHOW_ACCOUNT_LIST", data.get(p).get("AC_TYPE"));
                    	   }else{
                    		   mListener.onAdapterClickRequest("SHOW_PASSBOOK", data.get(p).get("AC_NO"));
                    	   }
                    	   
                       }else{
                    	   checked[i] = false;
                       }
					}
					notifyDataSetChanged();
					
				} catch (Exception e) {
				}

			}
		});
    	
		// Type codes match case-insensitively, so "sba" also shows SAVINGS, and any unlisted code
		// shows OTHER TYPE; every row needs an AC_TYPE value, or toString throws here.
		if(row.get("AC_TYPE").toString().equalsIgnoreCase("SBA")){
			holder.acctype.setText("SAVINGS");
			holder.mainacctype.setText("SAVINGS");
		}else if(row.get("AC_TYPE").toString().equalsIgnoreCase("CAA")){
			holder.acctype.setText("CURRENT");
			holder.mainacctype.setText("CURRENT");
		}else if(row.get("AC_TYPE").toString().equalsIgnoreCase("ODA")){
			holder.acctype.setText("OVER DRAFT");
			holder.mainacctype.setText("OVER DRAFT");
		}else if(row.get("AC_TYPE").toString().equalsIgnoreCase("CCA")){
			holder.acctype.setText("CASH CREDIT");
			holder.mainacctype.setText("CASH CREDIT");
		}else if(row.get("AC_TYPE").toString().equalsIgnoreCase("TDA")){
			holder.acctype.setText("TERM DEPOSIT");
			holder.mainacctype.setText("TERM DEPOSIT");
		}else if(row.get("AC_TYPE").toString().equalsIgnoreCase("RDA")){
			holder.acctype.setText("RECURRING DEPOSIT");
			holder.mainacctype.setText("RECURRING DEPOSIT");
		}else if(row.get("AC_TYPE").toString().equalsIgnoreCase("LAA")){
			holder.acctype.setText("LOAN");
			holder.mainacctype.setText("LOAN");
		}else if(row.get("AC_TYPE").toString().equalsIgnoreCase("PPF")){
			holder.acctype.setText("PPF");
			holder.mainacctype.setText("PPF");
		}else{
			holder.acctype.setText("OTHER TYPE");
			holder.mainacctype.setText("OTHER TYPE");
		}
		
		// Uses the same header test as the click handlers, so what is shown and what a tap
		// requests stay in step.
		if(data.get(position).containsKey("AC_TYPE") == true && data.get(position).containsKey("AC_NO") == false && data.get(position).containsKey("AC_BRN") == false){
			holder.accTypeListLayout.setVisibility(View.VISIBLE);
			holder.accountListLayout.setVisibility(View.GONE);
		}else{
			holder.accTypeListLayout.setVisibility(View.GONE);
			holder.accountListLayout.setVisibility(View.VISIBLE);
			holder.accno.setText(row.get("AC_NO"));
			holder.brncode.setText(row.get("AC_BRN"));
		}
        
        return vi;
    }
    
    static class ViewHolder{
    	protected LinearLayout mainLayout, accountListLayout, accTypeListLayout;
		protected TextView lblmainacctype, mainacctype, lblaccno, accno, lblbrncode, brncode, lblacctype, acctype;
		protected RadioButton radioselect;
	}
    
    /**
     * The flag passed is either SHOW_ACCOUNT_LIST or SHOW_PASSBOOK, and the message carries the
     * matching type code or account number.
     */
    public interface ListAdapterListener {
		public void onAdapterClickRequest(String flag, String message);
	}
    
}
