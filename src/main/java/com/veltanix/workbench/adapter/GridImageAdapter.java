package com.veltanix.workbench.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.green.tomato.R;
import com.veltanix.BaseApp;
import com.veltanix.workbench.album.Bimp;
import com.veltanix.workbench.album.FileUtils;

/**
 * 已选图片的九宫格：Bimp.bmp 里的每张图一格，最后一格为“添加图片”，满9张时隐藏。
 * update() 把 Bimp.drr 里还没载入的图片逐张缩小载入 Bimp.bmp，并存一份到 FileUtils.FORMATPATH 下（上传用）。
 */
public class GridImageAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	private Context mContext;
	private boolean loading = false;

	public GridImageAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Bimp.bmp.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
			image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		image.setVisibility(View.VISIBLE);
		// The cell after the last picture is the "add picture" button, hidden once nine pictures exist
		if (position == Bimp.bmp.size()) {
			if (BaseApp.LOGINFLAG == 2) {
				image.setImageResource(R.drawable.workbenchcompany_bg_addpicture);
			} else {
				image.setImageResource(R.drawable.add);
			}
			if (position == 9) {
				image.setVisibility(View.GONE);
			}
		} else {
			image.setImageBitmap(Bimp.bmp.get(position));
		}
		return convertView;
	}

	/**
	 * Loads the pictures of Bimp.drr from index Bimp.max on, one at a time off the main thread,
	 * and shows each as it arrives. A call while loading is already going on does nothing: the
	 * running load goes on to the end of drr.
	 */
	public void update() {
		if (!loading) {
			loadNext();
		}
	}

	private void loadNext() {
		if (Bimp.max >= Bimp.drr.size()) {
			loading = false;
			notifyDataSetChanged();
			return;
		}
		loading = true;
		final String path = Bimp.drr.get(Bimp.max);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bm = Bimp.revitionImageSize(path);
				if (bm != null) {
					// Saved under the picture's file name, where the callers read it for the upload
					FileUtils.saveBitmap(mContext, bm, path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
				}
				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				// The lists may have been cleared meanwhile; then this picture is dropped
				if (Bimp.max < Bimp.drr.size() && path.equals(Bimp.drr.get(Bimp.max))) {
					if (bm == null) {
						// An unreadable file is taken out, so drr and bmp keep the same order
						Bimp.drr.remove(Bimp.max);
					} else {
						Bimp.bmp.add(bm);
						Bimp.max++;
					}
				}
				notifyDataSetChanged();
				loadNext();
			}
		}.execute();
	}
}
