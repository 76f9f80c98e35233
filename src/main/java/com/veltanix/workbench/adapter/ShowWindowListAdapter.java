/*
 * Lists showcase pictures with their labels and lets the user delete one through its close button.
 * getView shows a placeholder row for an entity flagged as empty, and otherwise a holder-backed
 * row whose close icon appears when the entity's close flag is set. Tapping close opens a confirm
 * dialog, and confirming runs DeleteShowWindowById. That task sends the delete request on a
 * background thread and, when the server answers 202, removes that entity from the shared list and
 * refreshes the adapter. The context must be an Activity, because onPostExecute casts it to one.
 */
package com.veltanix.workbench.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.TomatoApplication;
import com.veltanix.http.HttpUtils;
import com.veltanix.utils.DialogUtils;
import com.veltanix.workbench.WorkbenchUtiles;
import com.veltanix.workbench.entity.ShowWindowEntity;

import java.util.HashMap;
import java.util.List;

public class ShowWindowListAdapter extends BaseAdapter{

	private List<ShowWindowEntity> mDatas;
	private LayoutInflater mInflater;
	private DialogUtils mDialogUtils;
	/**
	 * Used to build the dialogs, and cast to Activity when a delete result is checked.
	 */
	private Context mContext;
	/**
	 * The application object supplies the manager id, key and library id for the delete URL.
	 */
	private TomatoApplication mApp;
	
	public ShowWindowListAdapter(Context context, List<ShowWindowEntity> mDatas){
		this.mDatas = mDatas;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mDialogUtils = new DialogUtils(context);
		mApp = (TomatoApplication) context.getApplicationContext();
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public ShowWindowEntity getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift after a delete.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		final ShowWindowEntity entity = getItem(position);
		if(entity.isIfNoContent()){
			convertView = mInflater.inflate(R.layout.workbench_item_novocalism, null);
			TextView noContent = (TextView) convertView.findViewById(R.id.workbench_item_novocalism_content);
			noContent.setText("暂无图片");
		}else{
			// A placeholder row carries no tag, so a recycled placeholder is never reused as a
			// picture row.
			if(convertView == null || convertView.getTag() == null){
				convertView = mInflater.inflate(R.layout.item_show_window_list, null);
				mHolder = new ViewHolder();
				mHolder.text = (TextView)convertView.findViewById(R.id.text);
				mHolder.image = (ImageView)convertView.findViewById(R.id.image);
				mHolder.close = (ImageView)convertView.findViewById(R.id.close);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder)convertView.getTag();
			}
			ImageLoader.getInstance().displayImage("http://www.library-app.example" + entity.getShowcasePicture(), mHolder.image);
			mHolder.text.setText(entity.getLabel());
			// The close icon follows the entity's flag on every bind, so a recycled row never
			// keeps the previous row's state.
			if(entity.isCloseFlag()){
				mHolder.close.setVisibility(View.VISIBLE);
			}else{
				mHolder.close.setVisibility(View.GONE);
			}
			// The listener is set on every bind because a recycled close icon still holds the
			// listener of the row it last showed.
			mHolder.close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("提示");
					builder.setMessage(R.string.workbench_string53);
					// The confirm label sits on the negative button, which starts the delete; the
					// positive button carries the cancel label and only closes the dialog.
					builder.setNegativeButton(R.string.workbench_sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The showcase id becomes the task parameter, while the position
								// lets the task capture the entity.
								new DeleteShowWindowById(position).execute(Integer.valueOf(entity.getShowcaseId()));
							}
						});
					builder.setPositiveButton(R.string.workbench_cancel, null);
					builder.show();
				}
			});
		}
		return convertView;
	}
	
	static class ViewHolder {
        TextView text;
        ImageView image;
        ImageView close;
    }
	
	class DeleteShowWindowById extends AsyncTask<Integer, Void, String>{
		
		int position;
		ShowWindowEntity entity;
		
		public DeleteShowWindowById(int position){
			this.position = position;
			// The entity is captured when the task is made, so the removal after the request
			// targets that object even if positions have shifted in the meantime.
			this.entity = getItem(position);
		}
		
		@Override
		protected void onPreExecute() {
			mDialogUtils.show();
			mDialogUtils.cancleDialog();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// The path segments are manager id, manager key, library id and showcase id; the
			// request is sent with an empty parameter map.
			String url = "https://api.library-app.example/InLibraryConsole/Showcase" + "/" + "DeleteShowcaseImage" + "/" + mApp.getManagerId() + "/" + mApp.getManagerKey() + "/" + mApp.getInLibraryId() + "/" + params[0];
			return HttpUtils.request(url, new HashMap<String, String>());
		}
		
		@Override
		protected void onPostExecute(String result) {
			mDialogUtils.dismiss();
			// A true result from checkReturnCode ends the handling and leaves the list unchanged.
			if(WorkbenchUtiles.checkReturnCode((Activity)mContext, result)){
				return;
			}
			JSONObject obj = JSON.parseObject(result);
			int returnCode = obj.getIntValue("iResultCode");
			if (returnCode == 202) {
				// remove(Object) drops the first element equal to the captured entity; if none
				// matches, the list is unchanged but is still refreshed.
				mDatas.remove(entity);
				notifyDataSetChanged();
			}
		}
	}

}
