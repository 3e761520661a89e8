/*
 * Shows saved history messages in a vertical list with pull-to-refresh, loaded from DBUtils using
 * the tag stored under key "tag" in the "LastTag" preferences. onCreateView reads the list once
 * and then wires the adapter and a MyItemTouchHelper that gets the same list reference. A
 * swipe-down runs GetDataTask, which rereads the list off the main thread and then swaps in the
 * new list on both the adapter side and the touch helper. delAllMsg asks for confirmation, deletes
 * the stored history for the same tag, and empties the shown list in place.
 */
package com.smarthome.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixroto.util.DBUtils;
import com.ixroto.util.MResource;
import com.ixroto.util.Utils;
import com.smarthome.view.MyItemTouchHelper;

import java.util.ArrayList;

public class MainMsgFragment1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Set in onCreate from the host activity, so onCreateView, the refresh task and the dialog all
	 * rely on onCreate having run first.
	 */
	private Context mContext;
	/**
	 * Backing list for the adapter, where each entry is one "#%#"-separated string. It is null
	 * until onCreateView loads it, and a refresh replaces the reference instead of editing it.
	 */
	private ArrayList<String> historys=null;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Kept as a field so a refresh can give it the new list, since it is built with the list that
	 * existed when the view was created.
	 */
	private MyItemTouchHelper myItemTouchHelper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Uses the same preference file and key as GetDataTask and delAllMsg. With no saved tag,
		// an empty tag is passed to DBUtils.
		SharedPreferences sp=mContext.getSharedPreferences("LastTag",Context.MODE_PRIVATE);
    	String TAG=sp.getString("tag", "");
		historys=DBUtils.getHistroyDatas(TAG);
		// The null parent with attachToRoot false means the root's layout params are not resolved
		// against container.
		View view=inflater.inflate(MResource.getIdByName("R.layout.fragment_msg_main1"),null, false);
		initAdapter1(view);
		return view;
	}
	
	
    /**
     * Must run after historys is loaded, because MyItemTouchHelper captures that list reference
     * when it is constructed.
     */
    public void initAdapter1(View view) {
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(MResource.getIdByName("R.id.swipeRefreshLayout"));
		recyclerView = (RecyclerView) view.findViewById(MResource.getIdByName("R.id.recyclerView"));

		swipeRefreshLayout.setOnRefreshListener(this);
		
		recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // recycleAdapter is a field initializer, so it already exists when the view is created.
        recyclerView.setAdapter(recycleAdapter);
        
        myItemTouchHelper= new MyItemTouchHelper(historys,recycleAdapter,mContext);
		//将Callback传递给ItemTouchHelper
        ItemTouchHelper topHelper = new ItemTouchHelper(myItemTouchHelper);
        //将ItemTouchHelper和RecyclerView绑定到一起
        topHelper.attachToRecyclerView(recyclerView);
	}
	/**
	 * The adapter reads the outer historys field on every call, so reassigning historys and
	 * calling notifyDataSetChanged is enough to show a new list.
	 */
	private RecyclerView.Adapter recycleAdapter=new RecyclerView.Adapter<MyRectclerViewAdapter>() {

        @Override
        public MyRectclerViewAdapter onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
            View view = View.inflate(mContext, MResource.getIdByName("R.layout.activity_history_item"), null);
            return new MyRectclerViewAdapter(view);
        }

        @Override
        public void onBindViewHolder(MyRectclerViewAdapter holder, int position) {
            String msg = (String) historys.get(position);
            // The entry format is device#%#content#%#time. For example, "Door#%#Opened#%#10:00"
            // splits into three parts that fill the three views. Entries with fewer than three
            // parts are not bound.
            String[] msgs=msg.split("#%#");
            if(msgs!=null&&msgs.length>2){
                holder.device.setText(msgs[0]);
                holder.content.setText(msgs[1]);
                holder.time.setText(msgs[2]);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero while the list is still null, and also after a refresh that loaded
            // nothing.
            if(historys!=null)
                return historys.size();
            else
                return 0;
        }
    };
    
    /**
     * The array returned by doInBackground is not used. onPostExecute reads the loaded field
     * instead.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
    	private ArrayList<String> loaded;
    	@Override
        protected String[] doInBackground(Void... params) {
            try {
            	SharedPreferences sp=mContext.getSharedPreferences("LastTag",Context.MODE_PRIVATE);
				String TAG=sp.getString("tag", "");
				loaded=DBUtils.getHistroyDatas(TAG);
                // Adds a fixed 500 ms wait before the result is delivered. An interrupt ends the
                // wait early and is ignored.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            // A null or empty load returns null, but onPostExecute still assigns loaded, so
            // historys can become null, which getItemCount treats as zero rows.
            if (loaded == null || loaded.size()==0) {
                return null;
            } else {
            	String[] msg=new String[loaded.size()];
                return loaded.toArray(msg);
            }
        }

		@Override
        protected void onPostExecute(String[] result) {
        	// Runs on the main thread, so the swap cannot race with adapter callbacks. The touch
        	// helper still holds the old list and must be given the new reference.
        	historys=loaded;
        	myItemTouchHelper.setDataChang(historys);
			recycleAdapter.notifyDataSetChanged();
            // Stops the spinner that the swipe gesture started.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    
    /**
     * Row holder that looks up the three text views once per inflated row.
     */
    private class MyRectclerViewAdapter extends RecyclerView.ViewHolder {
		TextView content;
        TextView device;
        TextView time;
  
        public MyRectclerViewAdapter(View view) {
            super(view);
            device = (TextView) view.findViewById(MResource.getIdByName("R.id.tv_item_device"));
            content= (TextView) view.findViewById(MResource.getIdByName("R.id.tv_item_content"));
            time = (TextView) view.findViewById(MResource.getIdByName("R.id.tv_item_time"));
        }
    }


	@Override
	public void onRefresh() {
		// Creates a new task on each refresh, because an AsyncTask instance can run only once.
		new GetDataTask().execute();
	}
	
	
	public void delAllMsg(){
		// The dialog can only be closed through its two buttons, since tapping outside is
		// disabled.
		final Dialog mDialog = new Dialog(getActivity(), MResource.getIdByName("R.style.CommonDialog"));
	     mDialog.setCanceledOnTouchOutside(false);
	     LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     View view ;
	     // Picks the right-to-left layout variant; both variants must provide the same view ids.
	     if(Utils.isRightToLeftMode()){
	    	 view = inflater.inflate(MResource.getIdByName("R.layout.dialog_resumeorcancel_rightmode"), null);
	     }else{
	    	 view = inflater.inflate(MResource.getIdByName("R.layout.dialog_resumeorcancel"), null);
	     }
	     
	     final TextView txt_prompt = (TextView) view.findViewById(MResource.getIdByName("R.id.txt_dialog_prompt"));
	     txt_prompt.setTextSize(20);
	     txt_prompt.setText(getString(MResource.getIdByName("R.string.clear_info")));
	     
	     Button resume = (Button) view.findViewById(MResource.getIdByName("R.id.btn_resume"));
	     final Button cancel = (Button) view.findViewById(MResource.getIdByName("R.id.btn_cancel"));
	    
	     resume.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp=mContext.getSharedPreferences("LastTag",Context.MODE_PRIVATE);
				String TAG=sp.getString("tag", "");
				// Deletes the stored history for the current tag, then clears the in-memory list
				// in place, so the adapter and the touch helper, which share it, both see it
				// empty.
				DBUtils.delHistroyDatas(TAG);
				if(historys!=null)
					historys.clear();
				recycleAdapter.notifyDataSetChanged();
				mDialog.dismiss();
			}
		});
	     
	     cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	    
	     
	     mDialog.setContentView(view);
	     mDialog.show();


	}
	
	
	
}
