/*
 * Plays the video URI passed in the "str" argument and offers two buttons. One toggles between
 * sensor portrait and sensor landscape, and the other closes the hosting activity. stretch_flag
 * records which orientation was last requested, and it is static, so every instance reads the same
 * value.
 */
package com.exam.listvideoview;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.exam.cloudeducation.R;

/**
 * 播放视频的碎片：播放参数"str"中的视频流地址
 */
public class MovieContentFragment extends Fragment implements View.OnClickListener
{
	/**
	 * true while the video is shown in portrait; false while it is stretched to full screen
	 * (landscape). Static, so it survives the activity being rebuilt on rotation.
	 */
	public static boolean stretch_flag = true;
	private VideoView videoView;
	private ImageButton full_btn;
	private ImageButton imagebutton_back;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.right, container, false);
		videoView = (VideoView) view.findViewById(R.id.video_view);
		full_btn = (ImageButton) view.findViewById(R.id.full_btn);
		imagebutton_back = (ImageButton) view.findViewById(R.id.imagebutton_back);
		full_btn.setOnClickListener(this);
		imagebutton_back.setOnClickListener(this);
		// 播放传过来的视频地址
		String mStr = getArguments() != null ? getArguments().getString("str") : null;
		// Without arguments or a "str" value, the layout is shown but nothing plays.
		if (mStr != null)
		{
			videoView.setVideoURI(Uri.parse(mStr));
			videoView.requestFocus();
			videoView.start();
		}
		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.full_btn:// 全屏切换
			if (stretch_flag)
			{
				stretch_flag = false;
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else
			{
				stretch_flag = true;
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			break;
		case R.id.imagebutton_back:// 返回
			// Reset so that the next video opened starts from the portrait state.
			stretch_flag = true;
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Releases the player whenever the fragment's view is torn down, so playback does not
		// outlive the screen.
		videoView.stopPlayback();
	}
}
