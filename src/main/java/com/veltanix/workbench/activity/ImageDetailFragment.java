/*
 * Shows one zoomable image for a pager. newInstance stores the URL in the arguments and onCreate
 * reads it back. onCreateView builds the image and the spinner, and onActivityCreated starts the
 * asynchronous load, whose callbacks show and hide the spinner.
 */
package com.veltanix.workbench.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.veltanix.utils.ToastUtils;
import com.veltanix.workbench.zoomimageview.GestureImageView;

/**
 * 单张图片（可缩放），供图片翻页界面使用；点一下图片关闭翻页界面
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private GestureImageView mImageView;
	private ProgressBar progressBar;

	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		// Passing the URL through arguments keeps it when the system recreates the fragment, which
		// a constructor parameter would not.
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (GestureImageView) v.findViewById(R.id.image);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the image closes the whole pager activity, not just this page.
				getActivity().finish();
			}
		});
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The load starts only after onCreateView has set the view fields; the listener hides the
		// spinner on both success and failure.
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
				// The fragment may be detached by the time the load fails, so the toast is skipped
				// when there is no activity.
				if (getActivity() != null) {
					ToastUtils.show(getActivity(), "图片加载失败");
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}
