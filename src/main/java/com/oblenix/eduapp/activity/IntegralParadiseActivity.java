/*
 * Shows a points screen: the user's points summary, any delivered prize awaiting a review, the
 * list of prize reviews and a randomly chosen ad. initData starts one background thread per
 * request; each runnable calls NetworkTool, parses the JSON into a field (scoreDecMap, myPrize,
 * reviewList, adList) and sends a message code to myHandler, which updates the views on the main
 * thread. Posting a review first uploads an optionally picked image, with progress sent to the
 * second handler, then posts the text and reloads the review list. Ad exposures and clicks are
 * reported through operaReport, and a successful click report opens AdWithinChainActivity. The
 * result field is written on a worker thread and read later in the handler.
 */
package com.oblenix.eduapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblenix.eduapp.adapter.PrizeReviewAdapter;
import com.oblenix.eduapp.db.AdDB;
import com.oblenix.eduapp.entity.AD;
import com.oblenix.eduapp.entity.MyPrize;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DialogEditUtil;
import com.oblenix.eduapp.util.LogUtil;
import com.oblenix.eduapp.util.NumberUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.UploadImageUtil;
import com.oblenix.eduapp.view.CircularImage;
import com.oblenix.eduapp.view.ViewHeight;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralParadiseActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Message codes sent from the worker runnables to myHandler. Each pair is the success and
	 * failure outcome of one request, and for the delivery request the failure code also covers a
	 * response that is missing or cannot be parsed.
	 */
	private static final int SCORE_DEC_OK = 100;
	private static final int SCORE_DEC_ERR = 101;
	private static final int GET_SUCCESSDELIVERY_OK = 102;
	private static final int GET_SUCCESSDELIVERY_EMPTY = 103;
	private static final int ADDPRIZEREVIEW_OK = 104;
	private static final int ADDPRIZEREVIEW_ERR = 105;
	private static final int GETPRIZEREVIEWLIST_OK = 106;
	private static final int GETPRIZEREVIEWLIST_ERR = 107;
	private static final int WISH_OK = 108;
	private static final int WISH_ERR = 109;
	private static final int GET_AD_OK = 110;
	private static final int GET_AD_ERR = 111;
	private static final int OPERA_AD_OK = 112;
	private static final int OPERA_AD_ERR = 113;
	/**
	 * Request code passed to startActivityForResult for the picture picker and checked again in
	 * onActivityResult.
	 */
	public static final int TO_SELECT_PHOTO = 1;
	private TextView myPrizeTV, earnIntegralTV, ConfirmReceiptTV,
			claGarScoreDecription, scoreDecription;
	private Button luckDrawBtn, redPacketBtn, quizBtn, playTogetherBtn;
	private GridView prizeReviewList;
	private LinearLayout AddPrizeReviewLayout;
	private EditText commentPrizeET;
	private List<AD> adList = new ArrayList<AD>();
	private PrizeReviewAdapter prizeReviewAdapter;

	private List<Map<String, String>> reviewList;
	private SharePreferenceUtil sp;
	private CircularImage jifenHead;
	private ImageView adImg;
	private AdDB adDB;
	/**
	 * Set to 1 by an ad click and reset to 0 once the ad page is opened; OPERA_AD_OK only
	 * navigates while it is 1, so reports that finish without a click never open a page.
	 */
	private int isClicked = 0;
	private Button upImgBtn, okBtn, btn_back;// 上传图片，确认发表
	/**
	 * result keeps the raw response of the last review post so the ADDPRIZEREVIEW_OK case can read
	 * its "msg" field; point holds that parsed reward value.
	 */
	private String result, point;
	private ScrollView scrollView;
	private TextView integralRecordTV;
	// 上传图片描述
	private String picPath = null; // 上传的图片路径
	/**
	 * Set by the wish dialog just before wishRunnable starts, and read by wishJsonData on the
	 * worker thread.
	 */
	private String wishContent;// 许个愿望
	/**
	 * Replaced each time the delivery response is parsed; the review runnables read its guid and
	 * image, and the review form only becomes visible after a successful parse.
	 */
	private MyPrize myPrize;
	/**
	 * totalPoints and frozenPoints are stored as strings and converted to int in the handler;
	 * akState is stored as an Integer.
	 */
	private Map<String,Object> scoreDecMap;
	/**
	 * Compared in GET_AD_OK so that an ad already reported as an exposure from the local cache is
	 * not reported a second time when the network list picks the same ad.
	 */
	private String tempAdGuid; // 保存随机出来的广告id
	/**
	 * radom indexes adList and is read later by the click, report and handler code, so it must
	 * stay valid for the current list. Each ad report takes its ad and operaFlag when it is
	 * started (operaReport).
	 */
	private int radom, operaFlag;// 广告操作来源 1曝光、2图片点击、3内链

	/**
	 * initView runs before initData because initData immediately loads images into jifenHead and
	 * adImg, and its threads post messages that the handler applies to these views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralparadise);
		initView();
		initData();
	}

	/**
	 * Binds every view and makes this activity the click listener for all buttons, the links and
	 * the ad image, and the item listener for the review grid. The upload button is shown only
	 * when LogUtil reports an SD card that exists and is writable.
	 */
	public void initView() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scoreDecription = (TextView) findViewById(R.id.scoreDecription);
		claGarScoreDecription = (TextView) findViewById(R.id.claGarScoreDecription);
		integralRecordTV = (TextView) findViewById(R.id.integralRecordTV);
		myPrizeTV = (TextView) findViewById(R.id.myPrizeTV);
		earnIntegralTV = (TextView) findViewById(R.id.earnIntegralTV);
		ConfirmReceiptTV = (TextView) findViewById(R.id.ConfirmReceiptTV);
		btn_back = (Button) findViewById(R.id.btn_back);

		luckDrawBtn = (Button) findViewById(R.id.luckDrawBtn);
		redPacketBtn = (Button) findViewById(R.id.redPacketBtn);
		quizBtn = (Button) findViewById(R.id.quizBtn);
		playTogetherBtn = (Button) findViewById(R.id.playTogetherBtn);

		prizeReviewList = (GridView) findViewById(R.id.prizeReviewList);
		AddPrizeReviewLayout = (LinearLayout) findViewById(R.id.AddPrizeReviewLayout);
		commentPrizeET = (EditText) findViewById(R.id.commentPrizeET);
		upImgBtn = (Button) findViewById(R.id.upImgBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		jifenHead = (CircularImage) findViewById(R.id.jifenHead);
		adImg = (ImageView) findViewById(R.id.adImg);

		prizeReviewList.setOnItemClickListener(this);
		prizeReviewList.setFocusable(false);
		integralRecordTV.setOnClickListener(this);
		myPrizeTV.setOnClickListener(this);
		earnIntegralTV.setOnClickListener(this);
		upImgBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		adImg.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		luckDrawBtn.setOnClickListener(this);
		redPacketBtn.setOnClickListener(this);
		quizBtn.setOnClickListener(this);
		playTogetherBtn.setOnClickListener(this);
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for the review input when the screen opens.
		imm.hideSoftInputFromWindow(commentPrizeET.getWindowToken(), 0); // 强制隐藏键盘
		/***** 如果有SD卡 ****/
		if (LogUtil.isSDExits() && LogUtil.isSDCanWrite()) {
			upImgBtn.setVisibility(View.VISIBLE);
		} else {
			upImgBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the three data requests on separate threads, then shows an ad from the local database
	 * (type "4") if any are cached, or a built-in drawable if not. In both cases getAdRunnable
	 * refreshes the ads from the network.
	 */
	public void initData() {
		sp = getSharePreferenceUtil();
		BaseApplication.displayPictureImage(jifenHead, sp.getImg());

		new Thread(scoreDecriptionRunnable).start();// 查询不同角色的积分
		new Thread(GetMySuccessDeliveryRunnable).start();
		new Thread(GetPrizeReviewListRunnable).start();
		adDB = new AdDB(context);
		adList = adDB.getADByType("4");
		System.out.println("积分乐园广告=============="+adList.size());
		if (adList != null && adList.size() > 0) {
			// Picks a random index into the cached list, shows that ad and reports an exposure
			// (flag 1). operaReport captures the ad at this moment, so a later change of radom
			// does not affect this report.
			radom = NumberUtil.radomNum(adList.size()); // 随机显示一张广告
			BaseApplication.displayPictureImage(adImg,
					adList.get(radom).getUrl());
			tempAdGuid = adList.get(radom).getGuid();
			operaFlag = 1;// 曝光
			new Thread(operaReport(adList.get(radom), operaFlag)).start();
			// When the network list arrives, GET_AD_OK replaces adList and may switch to a
			// different ad.
			new Thread(getAdRunnable).start(); // 网络获更新数据库广告
		} else {
			adImg.setImageResource(R.drawable.ad3);
			new Thread(getAdRunnable).start();
		}
	}

	/**
	 * Dispatches clicks. Most entries open another screen; the ad, upload and submit cases start
	 * work on background threads.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.integralRecordTV: // 积分记录
			startActivity(new Intent(context, ScoreActivity.class));
			break;
		case R.id.myPrizeTV: // 我的获奖
			startActivity(new Intent(context,
					IntegralParadiseMyPrizeActivity.class));
			break;
		case R.id.earnIntegralTV: // 如何挣积分
			startActivity(new Intent(context,
					IntegralParadiseEarnIntegralActivity.class));
			break;
		case R.id.adImg: // 广告
			// Clicking the ad reports flag 2 when it has a non-empty linkUrl and flag 3 otherwise;
			// OPERA_AD_OK then opens the ad page. For example, an ad with linkUrl "" reports flag
			// 3 and opens the page with its materialGuid.
			if (adList != null && adList.size() > 0) {
				isClicked = 1;
				if (adList.get(radom).getLinkUrl().length() > 0) {
					operaFlag = 2;// 图片点击
				} else {
					operaFlag = 3; // 内链接点击
				}
				new Thread(operaReport(adList.get(radom), operaFlag)).start();
			}
			break;
		case R.id.luckDrawBtn: // 幸运抽奖
			startActivity(new Intent(context,
					IntegralParadiseLuckDrawActivity.class));
			break;
		case R.id.redPacketBtn: // 摇钱树
			startActivity(new Intent(context,
					IntegralParadiseRedPacketActivity.class));
			break;
		case R.id.quizBtn: // 益智问答
			startActivity(new Intent(context,
					IntegralParadiseQuizActivity.class));
			break;
		case R.id.playTogetherBtn: // 一起玩
			startActivity(new Intent(context,
					IntegralParadisePlayTogetherActivity.class));
			break;
		case R.id.upImgBtn:
			// Opens the picture picker; the chosen path comes back in onActivityResult under
			// "photo_path".
			intent = new Intent(context, SelectPicActivity.class);
			intent.putExtra("flag", "releaseForum");
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.okBtn:
			// A non-empty review is required. The button stays unclickable until the handler
			// receives ADDPRIZEREVIEW_OK or ADDPRIZEREVIEW_ERR, which prevents a second post while
			// one is in flight.
			if (commentPrizeET.getText().toString().length() > 0) {
				progressShow("数据提交中...");
				okBtn.setClickable(false);
				new Thread(addPrizeReviewRunnable).start();
			} else {
				showToast("请写下您的获奖感言哦~");
			}
			break;

		}

	}

	/**
	 * Runs on the worker thread. Any missing key raises JSONException, which sends SCORE_DEC_ERR
	 * and leaves the labels unchanged.
	 */
	public void parseAccountDecription(String json) {
		try {
			JSONObject job = new JSONObject(json);
			scoreDecMap = new HashMap<String, Object>();
			scoreDecMap.put("moneyOrPoints", job.getString("moneyOrPoints"));
			scoreDecMap.put("totalPoints", job.getString("totalPoints"));
			scoreDecMap.put("frozenPoints", job.getString("frozenPoints"));
			scoreDecMap.put("akState", job.getInt("akState"));
			myHandler.sendEmptyMessage(SCORE_DEC_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(SCORE_DEC_ERR);
		}
	}

	/**
	 * Expects a single JSON object with all five keys. Anything else, such as an array or a
	 * missing key, sends GET_SUCCESSDELIVERY_EMPTY, which keeps the review form hidden. myPrize is
	 * replaced before parsing, so after a failure it holds only the fields set before the
	 * exception.
	 */
	public void mySuccessDeliveryJsonData(String json) {
		try {
			myPrize = new MyPrize();
			JSONObject job = new JSONObject(json);
			myPrize.setGuid(job.getString("guid"));
			myPrize.setPrizeGuid(job.getString("prizeGuid"));
			myPrize.setPrizeImg(job.getString("prizeImg"));
			myPrize.setPrizeName(job.getString("prizeName"));
			myPrize.setType(job.getInt("type"));
			myHandler.sendEmptyMessage(GET_SUCCESSDELIVERY_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(GET_SUCCESSDELIVERY_EMPTY);
		}
	}

	/************* 获奖感言 *********************/
	public String postPrizeReviewData(String imgUrl) {
		// Runs on the worker thread inside addPrizeReviewRunnable. It builds the review from the
		// stored user info, myPrize's guid and the current input text, then posts it. Any response
		// containing "true" counts as success, and the raw response is kept in result for the
		// handler. The returned request body is not used by the caller.
		JSONObject job = new JSONObject();
		try {
			job.put("userGuid", sp.getGuid());
			job.put("userName", sp.getName());
			job.put("schName", sp.getSchName());
			job.put("guid", myPrize.getGuid());
			job.put("prizeReview", commentPrizeET.getText().toString());
			job.put("prizeImg", imgUrl);
			job.put("isAy", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = DataConstant.HttpUrl + "PersonInfo/AddPrizeReview";
		result = NetworkTool.postDataClient(url, job.toString());
		if (result != null && result.contains("true")) {
			myHandler.sendEmptyMessage(ADDPRIZEREVIEW_OK);
		} else {
			myHandler.sendEmptyMessage(ADDPRIZEREVIEW_ERR);
		}
		return job.toString();
	}

	/***************** 获奖感言列表 *************************/
	public void reviewListJsonData(String json) {
		try {
			JSONArray array = new JSONArray(json);
			// A new list is built rather than clearing the one the adapter shows, so the refresh
			// after a new review does not show duplicate entries.
			if (reviewList == null) {
				reviewList = new ArrayList<Map<String, String>>();
			} else {
				reviewList = new ArrayList<Map<String, String>>();
			}
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					// Each array element is read as a string and parsed again into its own object.
					JSONObject job = new JSONObject(array.getString(i));
					Map<String, String> map = new HashMap<String, String>();
					map.put("userName", job.getString("userName"));
					map.put("content", job.getString("content"));
					map.put("prizeImg", job.getString("prizeImg"));
					map.put("guid", job.getString("guid"));
					reviewList.add(map);
				}
			}
			// Two marker entries are always appended after the real reviews, even when the array
			// is empty. onItemClick recognises them by these exact content strings, so the two
			// must stay identical. For example, three reviews give five cells: indexes 3 and 4 are
			// the "more" and "wish" cells.
			Map<String, String> map = null;
			map = new HashMap<String, String>();
			map.put("userName", "");
			map.put("content", "更多获奖展示");
			map.put("prizeImg", "");
			map.put("guid", "");
			reviewList.add(map);
			map = new HashMap<String, String>();
			map.put("userName", "");
			map.put("content", "许个愿望吧");
			map.put("prizeImg", "");
			map.put("guid", "");
			reviewList.add(map);
			myHandler.sendEmptyMessage(GETPRIZEREVIEWLIST_OK);
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(GETPRIZEREVIEWLIST_ERR);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Chooses the action by the cell's content text: the wish marker opens the dialog, the
		// "more" marker opens the full list, and any other cell opens the detail screen with that
		// review's guid.
		if (prizeReviewAdapter.getItem(position).get("content").toString()
				.equals("许个愿望吧")) {
			rechargeDialog();
		} else if (prizeReviewAdapter.getItem(position).get("content")
				.toString().equals("更多获奖展示")) {
			startActivity(new Intent(context,
					IntegralParadisePrizeReviewActivity.class));
		} else {
			Intent intent = new Intent(context,
					ProductForumDetailActivity.class);
			intent.putExtra("flag", "prizeReview");
			intent.putExtra("forumGuid", prizeReviewAdapter.getItem(position)
					.get("guid")
					.toString());
			startActivity(intent);
		}

	}

	/************ 许个愿望 ******************/
	public void rechargeDialog() {
		// The positive button keeps the dialog open with a toast when the wish is empty; otherwise
		// it starts wishRunnable and closes the dialog.
		final DialogEditUtil.Builder builder = new DialogEditUtil.Builder(
				context, 3);
		builder.setTitle("许个愿望吧 ");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				wishContent = builder.getMessage();
				if (wishContent != null && wishContent.length() > 0) {
					new Thread(wishRunnable).start();
					dialog.cancel();
				} else {
					showToast("愿望不能为空哦");
				}
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Called on the worker thread by wishRunnable. If building the JSON fails, it sends WISH_ERR
	 * and returns an empty string.
	 */
	public String wishJsonData() {
		JSONObject job = new JSONObject();
		try {
			job.put("userGuid", sp.getGuid());
			job.put("userName", sp.getName());
			job.put("schName", sp.getSchName());
			job.put("prizeReview", wishContent);
			job.put("isAy", 0);
			return job.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(WISH_ERR);
		}
		return "";
	}

	/**
	 * An empty array sends no message, so the ad currently shown stays. Each ad is given type "4"
	 * and saved to the database as it is parsed, which is what initData reads the next time. The
	 * new list is handed to the handler so that adList is only replaced on the main thread.
	 */
	public void parseAdData(String json) {
		try {
			JSONArray array = new JSONArray(json);
			if (array.length() > 0) {
				List<AD> newList = new ArrayList<AD>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject job = new JSONObject(array.getString(i));
					AD ad = new AD();
					ad.setGuid(job.getString("guid"));
					ad.setMaterialGuid(job.getString("materialGuid"));
					ad.setUrl(job.getString("url"));
					ad.setLinkUrl(job.getString("linkUrl"));
					ad.setEndTime(job.getString("endTime"));
					ad.setType("4");
					newList.add(ad);
					adDB.insertAd(ad); // 保存广告进数据库
				}
				myHandler.obtainMessage(GET_AD_OK, newList).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(GET_AD_ERR);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the photo request is used. The path is kept in picPath for
		// the upload, and the decoded image becomes the upload button's background as a preview.
		if (resultCode == RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			if (data != null) {
				// 得到图片的全路径
				picPath = data.getStringExtra("photo_path");
				Log.i("ProducForumRelease", "最终选择的图片=" + picPath);
				Bitmap bm = BitmapFactory.decodeFile(picPath);
				upImgBtn.setBackgroundDrawable(new BitmapDrawable(bm));
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created during activity construction with the no-argument Handler constructor, so it is
	 * bound to the main thread's Looper. Every view update requested by the runnables happens
	 * here.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Empty point strings count as 0; for example totalPoints "120" with frozenPoints ""
			// gives 120 and 0. Role 3 shows school points and role 4 shows class points. Roles 5
			// and 6 hide the second line, and any other role leaves both labels untouched.
			case SCORE_DEC_OK:
				String moneyOrPoints = scoreDecMap.get("moneyOrPoints").toString();
				int totalPoints = 0, frozenPoints = 0;
				if (scoreDecMap.get("totalPoints").toString().length() > 0) {
					totalPoints = Integer.parseInt(scoreDecMap.get("totalPoints")
							.toString());
				}
				if (scoreDecMap.get("frozenPoints").toString().length() > 0) {
					frozenPoints = Integer.parseInt(scoreDecMap.get(
							"frozenPoints").toString());
				}
				if (sp.getRole() == 3) {// 校园管理员园所积分
					scoreDecription.setText("当前积分:" + moneyOrPoints + "分");
					claGarScoreDecription.setText("园所赠送积分:" + frozenPoints
							+ ";  园所可用积分:" + totalPoints);
				}
				if (sp.getRole() == 4) {// 班主任班级积分
					scoreDecription.setText("当前积分:" + moneyOrPoints + "分");
					claGarScoreDecription.setText("班级赠送积分:" + frozenPoints
							+ ";  班级可用积分:" + totalPoints);
				}
				if (sp.getRole() == 5
						|| sp.getRole() == 6) {// 家长
					scoreDecription.setText("当前积分:" + moneyOrPoints + "分");
					claGarScoreDecription.setVisibility(View.GONE);
				}
				break;
			case SCORE_DEC_ERR:
				break;
			// The "msg" field of the post response is the reward. For example, {"msg":"5"} shows a
			// toast with a 5-point reward, and "0" shows the plain thanks. The image preview is
			// cleared, the form is hidden and the list is reloaded so the new review appears.
			case ADDPRIZEREVIEW_OK: // 获奖评论成功
				progressDismiss();
				okBtn.setClickable(true);
				upImgBtn.setBackgroundResource(0);
				upImgBtn.setBackgroundDrawable(null);
				try {
					point = new JSONObject(result).getString("msg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (Integer.parseInt(point) != 0) {
					showToastLong("发表成功  奖励" + point + "积分");
				} else {
					showToast("发表成功，感谢支持");
				}
				AddPrizeReviewLayout.setVisibility(View.GONE);
				new Thread(GetPrizeReviewListRunnable).start();
				break;
			case ADDPRIZEREVIEW_ERR:
				progressDismiss();
				okBtn.setClickable(true);
				showToast("发表失败，请稍后重试");
				break;
			// A new adapter is built on every load. The grid's height is then set from its
			// children before scrolling near the top.
			case GETPRIZEREVIEWLIST_OK:
				prizeReviewAdapter = new PrizeReviewAdapter(context, reviewList);
				prizeReviewList.setAdapter(prizeReviewAdapter);
				ViewHeight.setGridViewHeightBasedOnChildren(prizeReviewList);
				scrollView.smoothScrollTo(0, 20);
				break;
			case GETPRIZEREVIEWLIST_ERR:
				break;
			// msg.obj carries the raw response, and its "msg" field is read as the awarded points,
			// as in the review case.
			case WISH_OK: // 许愿成功
				try {
					point = new JSONObject((String) msg.obj).getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("许愿失败，稍后重试");
					break;
				}
				if (Integer.parseInt(point) != 0) {
					showToastLong("许愿成功  奖励" + point + "积分");
				} else {
					showToast("许愿成功，祝愿望成真哦");
				}
				break;
			case WISH_ERR:
				showToast("许愿失败，稍后重试");
				break;
			// Shows the review form along with the name of the delivered prize.
			case GET_SUCCESSDELIVERY_OK:
				AddPrizeReviewLayout.setVisibility(View.VISIBLE);
				ConfirmReceiptTV.setText("您的奖品" + myPrize.getPrizeName()
						+ "已发放成功，请确认收货哦");
				break;
			case GET_SUCCESSDELIVERY_EMPTY:
				AddPrizeReviewLayout.setVisibility(View.GONE);
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentPrizeET.getWindowToken(), 0); // 强制隐藏键盘
				break;
			// Replaces adList with the network list and picks a new random ad. An exposure is
			// reported only when that ad's guid differs from tempAdGuid; tempAdGuid is then
			// cleared. For example, if cached ad A was shown and reported and the network list
			// picks A again, no second report is sent.
			case GET_AD_OK:
				adList = (List<AD>) msg.obj;
				radom = NumberUtil.radomNum(adList.size());
				BaseApplication.displayPictureImage(adImg,
						adList.get(radom).getUrl());
				if (!adList.get(radom).getGuid().equals(tempAdGuid)) {// 给曝光
					operaFlag = 1;
					new Thread(operaReport(adList.get(radom), operaFlag)).start();
					tempAdGuid = "";
				}
				break;
			case GET_AD_ERR:
				break;
			// 广告操作
			case OPERA_AD_OK:
				// arg1 carries the reported flag. Exposures (1) never navigate; flag 3 passes
				// materialGuid and flag 2 passes linkUrl, both taken from the AD captured in
				// msg.obj.
				if (isClicked == 1 && msg.arg1 != 1) {
					Intent intent = new Intent(context,
							AdWithinChainActivity.class);
					if (msg.arg1 == 3) { // 内链接
						intent.putExtra("materialGuid", ((AD) msg.obj)
								.getMaterialGuid());
					}
					if (msg.arg1 == 2) { // 外链接
						intent.putExtra("linkUrl", ((AD) msg.obj)
								.getLinkUrl());
					}
					startActivity(intent);
					isClicked = 0;
				}
				break;
			case OPERA_AD_ERR:
				// Only a failed inner-link report shows an error toast; other failures stay
				// silent.
				if (msg.arg1 == 3) { // 内链接
					showToast("访问出错，稍后重试哦");
				}
				break;
			}
		};
	};

	/**
	 * Passed to UploadImageUtil.uploadFile during the review upload. Each message's "count" int is
	 * shown on the upload button as a percentage.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int count = msg.getData().getInt("count");
				upImgBtn.setText(count + "%");
			} catch (Exception e) {
				Log.i("IntegralParadiseActivity", "上传中更新失败");
			}
		};
	};

	/************ 网络操作 **************************************/
	Runnable scoreDecriptionRunnable = new Runnable() {
		@Override
		public void run() {
			// 1分数类型(这里默认为1分数)，身份(3角色校园管理员、4班级角色班主任、5角色家长学生 、6家委会角色家长学生)
			String url = DataConstant.HttpUrl + "PersonInfo/GetMoneyOrPoints/"
					+ sp.getGuid() + "/1/" + sp.getRole();
			// The path carries the user guid, score type 1 and the role. A null response, or one
			// containing "NetWorkErr", counts as a failure.
			String result = NetworkTool.getContent(url);
			if (result != null && !result.contains("NetWorkErr")) {
				parseAccountDecription(result);
			} else {
				myHandler.sendEmptyMessage(SCORE_DEC_ERR);
			}
		}
	};

	// 获取需要确认收货的奖品派送
	Runnable GetMySuccessDeliveryRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl
					+ "PersonInfo/GetMySuccessDelivery/" + sp.getGuid();
			System.out.println("需要确认收货的奖品派送url：" + url);
			// Unlike the other requests, an empty response is also treated as having no delivery.
			String jsonData = NetworkTool.getContent(url);
			System.out.println("获取需要确认收货的奖品派送:" + jsonData);
			if (jsonData != null && jsonData.length() > 0
					&& !jsonData.contains("NetWorkErr")) {
				mySuccessDeliveryJsonData(jsonData);
			} else {
				myHandler.sendEmptyMessage(GET_SUCCESSDELIVERY_EMPTY);
			}
		}
	};

	// 获奖感言
	Runnable addPrizeReviewRunnable = new Runnable() {
		@Override
		public void run() {
			// When an image was picked, it is uploaded first. A null, empty or "ERR" reply, or no
			// picked image, falls back to the prize's own image with the site prefix removed.
			// postPrizeReviewData then posts the review and sends the result message.
			String imgUrl;
			System.out.println("获奖感言图片picPath===========" + picPath);
			if (picPath != null && picPath.length() > 0) { // 传的图片路径picpath
				File imgFile = new File(picPath);
				if (imgFile != null) {
					String request = UploadImageUtil.uploadFile(imgFile,
							"http://www.school-portal.example/ashx/FlexUploadHandler.ashx?filetype=album",
							handler, 0);
					if (request != null && !request.equals("") && !request.equals("ERR")) {
						imgUrl = request;
					} else {
						imgUrl = myPrize.getPrizeImg().replace(
								"http://www.school-portal.example/", "");
					}
				} else {
					imgUrl = myPrize.getPrizeImg().replace(
							"http://www.school-portal.example/", "");
				}
			} else {
				imgUrl = myPrize.getPrizeImg().replace(
						"http://www.school-portal.example/", "");
			}
			postPrizeReviewData(imgUrl);
		}
	};

	// 获取获奖感言列表
	Runnable GetPrizeReviewListRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl
					+ "PersonInfo/GetPrizeReviewList/4";
			// A null response, or one containing "NetWorkErr", sends GETPRIZEREVIEWLIST_ERR, which
			// the handler ignores.
			String result = NetworkTool.getContent(url);
			if (result != null && !result.contains("NetWorkErr")) {
				reviewListJsonData(result);
			} else {
				myHandler.sendEmptyMessage(GETPRIZEREVIEWLIST_ERR);
			}
		}
	};

	Runnable wishRunnable = new Runnable() {
		@Override
		public void run() {
			String url = DataConstant.HttpUrl + "PersonInfo/AddWishPrize";
			// Any non-null response without "false" counts as success and is passed to the handler
			// in msg.obj.
			String result = NetworkTool.postDataClient(url, wishJsonData());
			System.out.println("result:" + result);
			if (result != null && !result.contains("false")) {
				myHandler.obtainMessage(WISH_OK, result).sendToTarget();
			} else {
				myHandler.sendEmptyMessage(WISH_ERR);
			}
		}
	};

	Runnable getAdRunnable = new Runnable() {
		@Override
		public void run() {
			// Requests ads for the user's role and school. A failed request sends no message, so
			// the cached or built-in ad stays on screen.
			String url = DataConstant.HttpUrl + "AdInfo/GetAdList/"
					+ sp.getRole() + "/" + sp.getSchGuid() + "/4";
			String result = NetworkTool.getContent(url);
			if (result != null && !result.contains("NetWorkErr")) {
				parseAdData(result);
			}
		}
	};

	// 记录操作广告 1曝光、2图片点击、3内链接点击
	Runnable operaRunnable = new Runnable() {
		@Override
		public void run() {
			// Reads adList, radom and operaFlag when it runs, not when it is created.
			operaReport(adList.get(radom), operaFlag).run();
		}
	};

	// Reports the ad and flag given when the report is started.
	private Runnable operaReport(final AD ad, final int flag) {
		// Captures ad and flag when the runnable is created, so a click or GET_AD_OK that changes
		// radom, adList or operaFlag cannot change a report already started. Any response
		// containing "OK" counts as success; the flag goes back in arg1 and the ad in obj.
		return new Runnable() {
			@Override
			public void run() {
				String url = DataConstant.HttpUrl + "AdInfo/InsertAdRecord/"
						+ sp.getGuid() + "/" + ad.getGuid() + "/" + flag;
				String result = NetworkTool.getContent(url);
				if (result != null && result.contains("OK")) {
					myHandler.obtainMessage(OPERA_AD_OK, flag, 0, ad).sendToTarget();
				} else {
					myHandler.obtainMessage(OPERA_AD_ERR, flag, 0, ad).sendToTarget();
				}
			}
		};
	}

}
