/*
 * Binds a list of chat Session records to list rows, using a left layout for messages whose sender
 * GUID equals targetUserGuid and a right layout for all others. getItemViewType sets each
 * Session's message-type flag, and getView later reads that flag to pick the layout and avatar.
 * getView then fills in the time, text, an image grid, a voice button or a video thumbnail, and
 * later media kinds hide the ones before them. Voice clicks go through ViewHolderVoice into
 * playMusic, which drives the MediaPlayer handed in by the caller. Image, video and long clicks
 * open other activities or a popup.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseVideoPlayActivity;
import com.oblenix.eduapp.activity.revise.ReviseViewPictureActivity;
import com.oblenix.eduapp.entity.revise.Session;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.ScreenUtils;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.revise.LinkUtil;
import com.oblenix.eduapp.util.revise.PopupWindowMsgUtils;
import com.oblenix.eduapp.util.revise.ToastUtil;
import com.oblenix.eduapp.util.revise.VideoUtil;
import com.oblenix.eduapp.util.revise.VoiceAnimUtil;
import com.oblenix.eduapp.view.AutoLinerLayout;
import com.oblenix.eduapp.view.CircularImage;
import com.oblenix.eduapp.view.RoundCornerImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatMsgViewAdapter  extends BaseAdapter {

	String TAG="ChatMsgViewAdapter";
	/**
	 * View type codes returned by getItemViewType; the values 0 and 1 fit the range 0 to
	 * getViewTypeCount()-1 that BaseAdapter requires.
	 */
	public static interface IMsgViewType
	{
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Full-size image URLs of the image row bound most recently, rebuilt on every image row;
	 * clicks read the list stored in each image view's tag instead of this field.
	 */
	ArrayList<String> photoList;
	/**
	 * Thumbnail counterpart of photoList, rebuilt the same way; the initial empty list is replaced
	 * before getView first uses it.
	 */
	private ArrayList<String> thumbPhotoList=new ArrayList<String>();
	/**
	 * The caller's list, kept by reference; delSession removes items from it directly.
	 */
	private List<Session> coll;
	private LayoutInflater mInflater;
	private String targetUserHead;
	/**
	 * Avatar for outgoing rows; null when the shorter constructor is used, which makes getView
	 * fall back to the image from sp.
	 */
	private String reciveUserHead;
	private String targetUserName;
	private String targetUserGuid;
	private String reciveUserName;
	/**
	 * Only the value "SAMETEL" has an effect: it shows reciveUserName on outgoing rows.
	 */
	private String flag;
	private Context ctx;
	private SharePreferenceUtil sp;
	/**
	 * Player supplied by the caller and shared by every voice row; this adapter never releases it.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Created on the first prepared clip and reused afterwards.
	 */
	private VoiceAnimUtil voiceAnimUtil;
	private LinkUtil linkUtil;
	private View view;
	/**
	 * Popup from the latest long-press, kept so the next long-press can dismiss it before opening
	 * another.
	 */
	PopupWindowMsgUtils popu;
	public ChatMsgViewAdapter(Context context, List<Session> coll,SharePreferenceUtil sp, String targetUserHead, String targetUserName,MediaPlayer mMediaPlayer,String flag,String reciveUserName,String reciveUserGuid,String targetUserGuid)
	{
		ctx = context;
		this.coll = coll;
		this.sp = sp;
		this.targetUserHead = targetUserHead;
		this.targetUserName = targetUserName;
		this.targetUserGuid=targetUserGuid;
		this.mMediaPlayer = mMediaPlayer;
		this.flag=flag;
		this.reciveUserName=reciveUserName;
		linkUtil = new LinkUtil();
		mInflater = LayoutInflater.from(context);
		view = LayoutInflater.from(context).inflate(R.layout.popup_msg, null);
	}

	
	public ChatMsgViewAdapter(Context context, List<Session> coll,SharePreferenceUtil sp, String targetUserHead, String targetUserName,MediaPlayer mMediaPlayer,String flag,String reciveUserName,String reciveUserGuid,String reciveUserHead,String targetUserGuid)
	{
		ctx = context;
		this.coll = coll;
		this.sp = sp;
		this.targetUserHead = targetUserHead;
		this.targetUserName = targetUserName;
		this.targetUserGuid=targetUserGuid;
		this.reciveUserHead=reciveUserHead;
		this.mMediaPlayer = mMediaPlayer;
		this.flag=flag;
		this.reciveUserName=reciveUserName;
		linkUtil = new LinkUtil();
		mInflater = LayoutInflater.from(context);
		view = LayoutInflater.from(context).inflate(R.layout.popup_msg, null);
	}
	
	@Override
	public int getCount()
	{
		return coll.size();
	}

	@Override
	public Session getItem(int position)
	{
		return coll.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Sets the Session's message-type flag as a side effect: true when the sender GUID equals
	 * targetUserGuid (left row), false otherwise. getView reads that flag instead of comparing
	 * GUIDs, so its layout choice depends on this method having run for the same position first.
	 */
	@Override
	public int getItemViewType(int position)
	{
		Session entity = coll.get(position);
		if (!entity.getSendUserGuid().equals(targetUserGuid))  
		{
			entity.setMsgType(false);
			return IMsgViewType.IMVT_TO_MSG;
		}
		else
		{
			entity.setMsgType(true);
			return IMsgViewType.IMVT_COM_MSG;
		}
	}
	
	

	/**
	 * Must match the two IMsgViewType codes so a recycled row is handed back only for the same
	 * left or right layout, which the ViewHolder reuse in getView relies on.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * Keeps the new list by reference rather than copying it, then redraws.
	 */
	public void setSessionList(List<Session> sessionList){
		this.coll = sessionList;
		notifyDataSetChanged();
	}

	/**
	 * Positions at or beyond the size are ignored; because getItemId returns the position, the ids
	 * of later rows shift after a removal.
	 */
	public void delSession(int position){
		if(coll.size() > position){
			coll.remove(position);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Rows are recycled per view type, so each section below sets visibility, text or listeners on
	 * both of its branches; a view left untouched would still show data from the row that used it
	 * before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Session entity = coll.get(position);

		boolean isComMsg = entity.isMsgType();
		ViewHolder viewHolder = null;

		// A new row inflates the left or right layout and caches its child views in a ViewHolder
		// tag, so recycled rows skip findViewById.
		if (convertView ==null)
		{
			if (isComMsg)
			{
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			}else{
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView)convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView)convertView.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView)convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.imgLayout = (AutoLinerLayout) convertView.findViewById(R.id.imgLayout);
			viewHolder.isComMsg = isComMsg;
			viewHolder.iv_userhead = (CircularImage) convertView.findViewById(R.id.iv_userhead);
			viewHolder.chatContentImg = (RoundCornerImage) convertView.findViewById(R.id.chatContentImg);
			viewHolder.chatContentImgFrame = (ImageView) convertView.findViewById(R.id.chatContentImgFrame);
			viewHolder.chatContentVoice = (ImageView) convertView.findViewById(R.id.chatContentVoice);
			viewHolder.sessionItemLayout=(RelativeLayout)convertView.findViewById(R.id.sessionItemLayout);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Show the send time only when it differs enough from the previous message
		if(position>0){
			System.out.println("上面一个的时间："+coll.get(position-1).getSendTimeStr());
			System.out.println("下面一个的时间："+entity.getSendTimeStr());
			// The first row always shows its time. Later rows show it only when dateTimeDifference
			// against the row above returns more than 30; otherwise the view stays visible with
			// empty text.
			if(DateFormatUtil.dateTimeDifference(entity.getSendTimeStr(), coll.get(position-1).getSendTimeStr())>30){
				viewHolder.tvSendTime.setText(DateFormatUtil.parseDate(entity.getSendTimeStr()));
			}else{
				viewHolder.tvSendTime.setText("");
			}
		}else{
			viewHolder.tvSendTime.setText(DateFormatUtil.parseDate(entity.getSendTimeStr()));
		}
		// Incoming rows: a name containing 客服 gets a fixed service avatar, a name or head URL
		// containing "3A" gets the default avatar, and any other name loads targetUserHead as a
		// circle.
		if(isComMsg){
			if(targetUserName!=null){
				if(targetUserName.contains("客服")){
					viewHolder.iv_userhead.setImageResource(R.drawable.service_center);
				}else{
					if(targetUserName.contains("3A") || targetUserHead.contains("3A"))
						viewHolder.iv_userhead.setImageResource(R.drawable.default_head);
					else
						BaseApplication.displayCircleImage(viewHolder.iv_userhead,targetUserHead);
				}
			}
			viewHolder.tvUserName.setVisibility(View.GONE);
		}else{
			  // Outgoing rows use reciveUserHead when it is given, else the image stored in sp.
			  if(TextUtils.isEmpty(reciveUserHead)){
				  BaseApplication.displayCircleImage(viewHolder.iv_userhead,sp.getImg());
			  }else{
				  BaseApplication.displayCircleImage(viewHolder.iv_userhead,reciveUserHead);
			  }
			
			// The null check comes first, so a null flag simply hides the name.
			if(flag!=null&&flag.equals("SAMETEL")){
				viewHolder.tvUserName.setVisibility(View.VISIBLE);
				viewHolder.tvUserName.setText(reciveUserName);
			}else{
				viewHolder.tvUserName.setVisibility(View.GONE);
			}
		}
		// linkUtil.link runs after setText so that it works on the new text.
		if(entity.getContent()!=null && entity.getContent().length()>0)
		{
			viewHolder.tvContent.setText(entity.getContent());
			linkUtil.link(viewHolder.tvContent, ctx, false);
			viewHolder.tvContent.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvContent.setVisibility(View.GONE);
		}
		// Image messages hold comma-separated URL lists in imgs and thumbImgs; the grid shows the
		// thumbnails and a click opens the full images.
		if (entity.getImgs() == null || entity.getImgs().length() <= 0)
		{
			viewHolder.imgLayout.setVisibility(View.GONE);
		}else{
			String[] thumbImgs=entity.thumbImgs.split(",");
			// New lists are made for each row because each image view tags these exact instances;
			// reusing one list would make every row open the last bound row's images.
			thumbPhotoList=new ArrayList<String>();
			if(thumbImgs!=null&&thumbImgs.length>0){
				for(String url:thumbImgs){
					thumbPhotoList.add(url);
					
				}
			}
			String[] imgs=entity.getImgs().split(",");
			photoList=new ArrayList<String>();
			if(imgs!=null&&imgs.length>0){
				for(String url:imgs){
					photoList.add(url);
					
				}
			}
			
			// Clears image views left by a previous row before adding this row's.
			viewHolder.imgLayout.removeAllViews();;
			if (imgs != null && imgs.length > 0) 
			{
				viewHolder.imgLayout.setVisibility(View.VISIBLE);
				viewHolder.chatContentImg.setVisibility(View.GONE);
				viewHolder.chatContentImgFrame.setVisibility(View.GONE);
				viewHolder.chatContentVoice.setVisibility(View.GONE);
				// Cells are a sixth of the screen width plus 10 and each image a sixth plus 5; on
				// a 1080-pixel-wide screen that gives 190-pixel cells holding 185-pixel images.
				viewHolder.imgLayout.setmCellHeight((ScreenUtils.getScreenWidth(ctx) / 6) + 10);
				viewHolder.imgLayout.setmCellWidth((ScreenUtils.getScreenWidth(ctx) / 6) + 10);
				// Loops over the thumbnail count, and the index i tagged on each view becomes the
				// start position sent as extra_image, so thumbnails and full images are matched by
				// position.
				for(int i=0;i<thumbImgs.length;i++){
					LinearLayout layout=new LinearLayout(ctx);
					
					layout.setLayoutParams(new LinearLayout.LayoutParams((ScreenUtils.getScreenWidth(ctx) / 6)+5, (ScreenUtils.getScreenWidth(ctx) / 6)+5));
					RoundCornerImage imageView= new RoundCornerImage(ctx);
					imageView.setWidth((ScreenUtils.getScreenWidth(ctx) / 6)+5);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new LinearLayout.LayoutParams((ScreenUtils.getScreenWidth(ctx) / 6)+5, (ScreenUtils.getScreenWidth(ctx) / 6)+5));
					imageView.setTag(R.id.imglayout_tag, photoList);
					imageView.setTag(R.id.imglayout_id_tag, i);
					imageView.setTag(R.id.imglayout_thumb_tag, thumbPhotoList);
					BaseApplication.displayGlidePictureImage(ctx, imageView,thumbImgs[i]);
					// Reads the lists and index back from the clicked view's tags rather than from
					// the fields, which a later getView may already have replaced.
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ctx,ReviseViewPictureActivity.class);
							intent.putStringArrayListExtra("Urls", (ArrayList<String>) v.getTag(R.id.imglayout_tag));
							intent.putStringArrayListExtra("ThumbUrls", (ArrayList<String>) v.getTag(R.id.imglayout_thumb_tag));
							intent.putExtra("type", "viewNet");
							intent.putExtra("extra_image", (Integer) v.getTag(R.id.imglayout_id_tag));
							ctx.startActivity(intent);
						}
					});
					layout.addView(imageView);
					viewHolder.imgLayout.addView(layout);
				}
			}else{
				viewHolder.imgLayout.setVisibility(View.GONE);
			}
			
		}
		// Voice, then video, are checked after images and hide the views shown before them, so a
		// Session with several media kinds shows only its video, else its voice, else its images.
		if (entity.getVoices() == null || entity.getVoices().length() <= 0)
		{
			viewHolder.chatContentVoice.setVisibility(View.GONE);
		}else{
			viewHolder.chatContentImg.setVisibility(View.GONE);
			viewHolder.chatContentImgFrame.setVisibility(View.GONE);
			viewHolder.imgLayout.setVisibility(View.GONE);
			viewHolder.chatContentVoice.setVisibility(View.VISIBLE);
			// A new listener on each bind captures this row's Session and holder, so a recycled
			// button never plays the previous row's clip.
			viewHolder.chatContentVoice.setOnClickListener(new ViewHolderVoice(R.id.chatContentVoice,entity,viewHolder));
			
		}
		
		if (entity.getVideos() == null || entity.getVideos().length() <= 0)
		{
			viewHolder.chatContentImg.setVisibility(View.GONE);
			viewHolder.chatContentImgFrame.setVisibility(View.GONE);
		}else{
			viewHolder.chatContentVoice.setVisibility(View.GONE);
			viewHolder.imgLayout.setVisibility(View.GONE);
			// Remote videos: the thumbnail URL swaps the extension for .jpg, so a URL ending in
			// v/a.mp4 gives end ".mp4" and a thumbnail ending in v/a.jpg. The URL itself is kept
			// in the frame's tag for the click handler.
			if(entity.getVideos()!=null&&entity.getVideos().contains("http:")){
				viewHolder.chatContentImg.setVisibility(View.VISIBLE);
				viewHolder.chatContentImgFrame.setVisibility(View.VISIBLE);
				viewHolder.chatContentImgFrame.setTag(entity.getVideos());
				String end = (String) entity.getVideos().subSequence(entity.getVideos().lastIndexOf("."), entity.getVideos().length());
				String videoImage=entity.getVideos().replace(end, ".jpg");
				BaseApplication.displayPictureImage(viewHolder.chatContentImg,videoImage);
				
				viewHolder.chatContentImgFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> photoList = new ArrayList<String>();
						String videoURI=(String) v.getTag();

						String[] arr=videoURI.split("/");
						// A cached copy is looked up under Constant.MEDIA_PATH by the URL's last
						// path segment. If the file exists it plays locally; otherwise the URL and
						// that path are passed to the player, but only when the network is
						// available.
						String path=Constant.MEDIA_PATH+"/"+arr[arr.length-1];
						Intent intent;
						intent = new Intent(ctx,ReviseVideoPlayActivity.class);
						File file=new File(path);
						if(file.exists()){
							intent.putExtra("videoURI", file.getAbsolutePath());
							ctx.startActivity(intent);
						}else{
							if(NetWorkUtil.isNetworkAvailable(ctx)){
								intent.putExtra("videoURI", videoURI);
								intent.putExtra("path", path);

								ctx.startActivity(intent);
							}else{
								ToastUtil.showToast(ctx, "网络无连接");
							}
						}
					}
				});
			}else if(entity.getVideos()!=null&&entity.getVideos().contains(Constant.BASE_MEDIA_PATH)){
				// Local videos under Constant.BASE_MEDIA_PATH get a thumbnail decoded from the
				// file on every bind, a quarter of the screen width on each side in MICRO_KIND. A
				// click plays the file only if it still exists.
				viewHolder.chatContentImg.setVisibility(View.VISIBLE);
				viewHolder.chatContentImgFrame.setVisibility(View.VISIBLE);
				
				viewHolder.chatContentImg.setImageBitmap(VideoUtil.getVideoThumbnail(entity.getVideos(), ScreenUtils.getScreenWidth(ctx)/4, ScreenUtils.getScreenWidth(ctx)/4,
						MediaStore.Images.Thumbnails.MICRO_KIND));
				viewHolder.chatContentImgFrame.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String path=entity.getVideos();
						Intent intent;
						intent = new Intent(ctx,ReviseVideoPlayActivity.class);
						File file=new File(path);
						if(file.exists()){
							intent.putExtra("videoURI", file.getAbsolutePath());
							ctx.startActivity(intent);
						}else{
							ToastUtil.showToast( "视频不存在");
						}
						
						
					}
				});
			}else{
				// A video value that is neither remote nor local hides the thumbnail, and the
				// voice and image views stay hidden as well.
				viewHolder.chatContentImg.setVisibility(View.GONE);
				viewHolder.chatContentImgFrame.setVisibility(View.GONE);
			}
			
		}
		// Final copy so that the anonymous listener can capture the holder.
		final ViewHolder holder=viewHolder;
		// A long-press vibrates for 100 ms, closes any earlier popup and opens a new one for this
		// Session and position. Returning true consumes the press, so no click follows.
		viewHolder.sessionItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
				if (popu!=null&&popu.popupWindow!=null) {
					popu.popupWindow.dismiss();
				}
			
				popu = new PopupWindowMsgUtils(ctx, holder.sessionItemLayout,entity,position);
				

				return true;
			}
			
		});
		return convertView;
	}

	 /**
	  * Click handler for a voice button. A click while the shared player is playing only stops it,
	  * whichever clip is playing. Otherwise it plays the cached file named by the URL's last
	  * segment under Constant.MEDIA_PATH, or plays from the URL when that file is missing and the
	  * network is up.
	  */
	 class ViewHolderVoice implements View.OnClickListener{
		ViewHolder holder;
		 Session entity;
		 int id;
		public ViewHolderVoice(int id,Session entity,ViewHolder holder) {
			this.holder=holder;
			this.entity=entity;
			this.id=id;
			
		}
		@Override
		public void onClick(View v) {
			// Only chatContentVoice is handled; other ids do nothing.
			switch (id) {
			case R.id.chatContentVoice:
				Log.i(TAG, "=====entity.getVoices()="+entity.getVoices());
				String[] arr=entity.getVoices().split("/");
				String path=Constant.MEDIA_PATH+"/"+arr[arr.length-1];
				File file=new File(path);
				if(file.exists()){
					Log.i(TAG, "=====path="+path);
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
					} else {
						playMusic(path, holder.chatContentVoice);
					}
				}else{
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
					} else {
						if(NetWorkUtil.isNetworkAvailable(ctx))
							playMusic(entity.getVoices(), holder.chatContentVoice);
						else{
							ToastUtil.showToast(ctx, "网络无连接");
						}
					}
				}
				
				break;

			default:
				break;
			}
			
		}

	}
	
	/**
	 * Child views of one row, cached in the row's tag.
	 */
	static class ViewHolder
	{
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public boolean isComMsg = true;
		private ImageView chatContentVoice;
		private RoundCornerImage chatContentImg;
		private ImageView chatContentImgFrame;
		private AutoLinerLayout imgLayout;
		private CircularImage iv_userhead;
		private RelativeLayout sessionItemLayout;
	}
	
	/**
	 * reset() returns the player to its idle state, which setDataSource needs after any earlier
	 * clip; the stop just before it covers a clip that is still playing.
	 */
	private void playMusic(String source, ImageView v) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(source);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepareAsync() returns at once, so start() runs in onPrepared only after the source
			// is ready. Any failure is printed and swallowed, and the animation does not start.
			final ImageView animView = v;
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The player is shared with the screen's own previews, so the listener is
					// used once.
					mp.setOnPreparedListener(null);
					mp.start();
					if (voiceAnimUtil == null) {
						// The animation helper is bound to mMediaPlayer once and reused for later
						// clips.
						voiceAnimUtil = new VoiceAnimUtil(mMediaPlayer);
					}
					voiceAnimUtil.playAudioAnimation(animView);
				}
			});
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
