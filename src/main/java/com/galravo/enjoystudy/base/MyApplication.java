/*
 * Sets up the process-wide application object. On startup it loads reference data, restores the
 * login user and tokens, configures the chat SDK, an HTTP client and periodic location updates,
 * and exposes all of it through public fields and getInstance(). Base data (cities, subjects,
 * teacher levels, config pairs, score items, billing lists, withdrawal banks) comes from a cached
 * preference value or, when that is empty, a bundled JSON asset, and is written back to the cache
 * after a full parse. Order matters: instance is assigned before initLists because parseBaseInfo
 * fills the lists through getInstance(), and loadCityCache runs after the parse so city names can
 * be matched.
 */
package com.galravo.enjoystudy.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.chat.InviteMessage;
import com.galravo.enjoystudy.chat.User;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BankCityVO;
import com.galravo.enjoystudy.vo.BankVO;
import com.galravo.enjoystudy.vo.BillMonthVO;
import com.galravo.enjoystudy.vo.BillServiceTypeVO;
import com.galravo.enjoystudy.vo.BillStatusVO;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.LevelVO;
import com.galravo.enjoystudy.vo.LocationVO;
import com.galravo.enjoystudy.vo.ScoreVO;
import com.galravo.enjoystudy.vo.SinaTokenVO;
import com.galravo.enjoystudy.vo.SubjectVO;
import com.galravo.enjoystudy.vo.UserInfoVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppInitializer;
import unnamed.CacheUtil;
import unnamed.ConnectionListener;
import unnamed.DbUtils;
import unnamed.HttpRequester;
import unnamed.InviteMessageDao;
import unnamed.LocationClient;
import unnamed.LocationClientOption;
import unnamed.NotificationSettings;
import unnamed.PrefsStore;
import unnamed.SignUtil;
import unnamed.TemplateLogger;
import unnamed.TokenStore;
import unnamed.UserDao;
import unnamed.UserInfoParser;

public class MyApplication extends EasyApplication {
	
	/**
	 * Singleton handle assigned at the start of onCreate; getInstance() returns null before that
	 * point.
	 */
	private static MyApplication instance;
	public UserInfoVO userInfo;
	public String cachedString;
	//新浪/腾讯,token
	public SinaTokenVO sinaToken;
	public SinaTokenVO tencentToken;
	public HashMap<String,String> configMap;
	// 选择城市
	public CityVO city;
	// 城市列表
	public ArrayList<CityVO> cityList;
	
	private Bitmap defaultAvatar;
	private Bitmap avatarThumbnail;
	private Bitmap defaultBitmap;
	// 科目
	public ArrayList<SubjectVO> subjectList;
	// 积分
	public ArrayList<ScoreVO> scoreItems;
	// 账户状态
	public ArrayList<BillStatusVO> billStatusList;
	// 交易类型
	public ArrayList<BillServiceTypeVO> billServiceTypeList;

	// 账单月份
	public ArrayList<BillMonthVO> billMonthList;
	// 老师等级
	public ArrayList<LevelVO> levelList;
	// 提现银行
	public static ArrayList<BankVO> bankList = new ArrayList<BankVO>();
	/**
	 * Filled only from the "withdraw" section in parseBaseInfo, and cleared and rebuilt together
	 * with bankList and bankDistrictMap on each such parse.
	 */
	public static List<BankCityVO> bankCityList = new ArrayList<BankCityVO>();
	/**
	 * Keyed by the city's index in bankCityList, so the districts of bankCityList.get(2) are
	 * bankDistrictMap.get(2); a LinkedHashMap keeps them in insertion order.
	 */
	@SuppressLint("UseSparseArrays")
	public static LinkedHashMap<Integer, List<BankCityVO>> bankDistrictMap = new LinkedHashMap<Integer, List<BankCityVO>>();

	public boolean loaded = false;

	public LinkedHashMap<String, String> extraParams = new LinkedHashMap<String, String>();
	public double latitude;
	public double longitude;

	public int status;
	public LocationClient locationClient = null;
	public LocationVO location;


	@Override
	public void onCreate() {
		super.onCreate();
		TemplateLogger.info("app", "application onCreate start");
		// Must run before initLists, since parseBaseInfo writes into getInstance().cityList and
		// the other lists.
		MyApplication.instance = this;
		// 初始化SDK相关Context资源
		ShareSDK.initSDK(this);
		AppInitializer.getInstance().init(getApplicationContext());
		// Runs before the process-name check, so base data is loaded in every process of the app.
		initLists();
		// If no running process with this pid resolves to an installed package name, onCreate
		// returns here: chat, HTTP, tokens, login user, channel, bitmaps and location are then
		// left unset in this process.
		int pid = android.os.Process.myPid();
		String processAppName = getProcessName(pid);
		if (processAppName == null || processAppName.equals("")) {
			return;
		}
		
		// 环信SDK
		initChatSdk();
		
		// 初始化HttpRequester
		HttpRequester client = new HttpRequester(this);
		client.setEnabled(false);
		client.setCompress(true);
		client.setContext(this);
		SignUtil.sign(client);
		

		// Token objects are created only when absent, but access_token is always overwritten from
		// TokenStore, under the keys "sina_token" and "tencent_token".
		if (sinaToken == null)
			sinaToken = new SinaTokenVO();
		if (tencentToken == null)
			tencentToken = new SinaTokenVO();
		sinaToken.access_token = TokenStore.getString(this, "sina_token");
		tencentToken.access_token = TokenStore.readString(this, "tencent_token");

		location = new LocationVO();
		// Restores the user from the "loginJsonInfo" cache entry, so userInfo is available before
		// any screen asks for it.
		loadLoginUser();
		// 得到我的渠道号

		try {
			// The channel comes from the manifest meta-data "UMENG_CHANNEL". The first value seen
			// is stored, and on later starts the stored value replaces the manifest one, so the
			// recorded channel stays the same after reinstalls with a different manifest value.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
			if (PrefsStore.getUserChannel(this).length() <= 0) {
				PrefsStore.setUserChannel(this, umengChannel);
			} else {
				umengChannel = PrefsStore.getUserChannel(this);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			// An OutOfMemoryError here is swallowed, so getDefaultAvatar() and getDefaultBitmap()
			// may return null; the thumbnail is derived from the avatar with BitmapUtil.b and 120.
			defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
			avatarThumbnail = BitmapUtil.b(defaultAvatar, 120);
			defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.moren);
		} catch (OutOfMemoryError e) {
			
		}

		locationClient = new LocationClient(this);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setLocServiceName("com.baidu.location.service_v2.9");
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 1000 * 60 * 30 = 1,800,000 ms, one location request every 30 minutes.
		option.setScanSpan(1000 * 60 * 30); // 30分钟定位一次
		option.setNeedAddress(true);
		option.setAddrType("all");
		
		option.setLocationMode(1);
		option.setTimeout(10);// 请求超时时间

		option.setIgnoreCache(true);
		// The client is started with these options right away, during application start.
		locationClient.start(option);

	}

	/**
	 * Guard so initChatSdk configures the SDK and registers listeners at most once per application
	 * instance.
	 */
	private boolean chatInitialized;

	private void initChatSdk() {
		if (!chatInitialized) {
			// SDK初始化
			EMChat.getInstance().init(instance);
			// debugmode设为true后，就能看到sdk打印的log了
			EMChat.getInstance().setDebugMode(false);
			Log.d("EMChat Demo", "initialize EMChat SDK");
			// 获取到EMChatOptions对象
			EMChatOptions options = EMChatManager.getInstance().getChatOptions();
			// 默认添加好友时，是不需要验证的，改成需要验证
			options.setAcceptInvitationAlways(false);
			// 启用好友名单
			options.setUseRoster(true);

			// The four notification preferences are read from NotificationSettings once, when the
			// SDK is set up.
			options.setNotifyBySoundAndVibrate(NotificationSettings.getInstance(instance).isNotifyBySoundAndVibrate());
			options.setNoticeBySound(NotificationSettings.getInstance(instance).isNoticeBySound());
			options.setNoticedByVibrate(NotificationSettings.getInstance(instance).isNoticedByVibrate());
			options.setUseSpeaker(NotificationSettings.getInstance(instance).isUseSpeaker());

			// 设置notification消息点击时，跳转的intent为自定义的intent
			options.setOnNotificationClickListener(new OnNotificationClickListener() {

				@Override
				public Intent onNotificationClick(EMMessage message) {
					// Builds the screen to open and also broadcasts the SDK's new-message action
					// with the sender and message id. A one-to-one message sets userId and
					// chatType 5; any other chat type uses message.getTo() as hxGroupID with
					// chatType 2. The broadcast's "type" extra mirrors that value.
					Intent intent = new Intent(instance, ChatActivity.class);
					EMMessage.ChatType chatType = message.getChatType();
					Intent skipService = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
					skipService.putExtra("from", message.getFrom());
					skipService.putExtra("msgid", message.getMsgId());
					if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
						intent.putExtra("userId", message.getFrom());
						intent.putExtra("chatType", 5);
						skipService.putExtra("type", 5);// msg.type=5
					} else { // 群聊信息
								// message.getTo()为群聊id
						intent.putExtra("hxGroupID", message.getTo());
						intent.putExtra("chatType", 2);
						skipService.putExtra("type", 2);// msg.type=2
					}
					MyApplication.this.sendBroadcast(skipService);
					return intent;
				}
			});
			// 实现连接监听
			EMChatManager.getInstance().addConnectionListener(new ConnectionListener(instance));
			// 好友请求存入new_friends_msgs表
			EMContactManager.getInstance().setContactListener(new EMContactListener() {
				@Override
				public void onContactInvited(String username, String reason) {
					// Each incoming friend request is saved through InviteMessageDao with status
					// BEINVITEED and the username and reason supplied by the SDK.
					InviteMessage msg = new InviteMessage();
					msg.setUsername(username);
					msg.setReason(reason);
					msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
					new InviteMessageDao(instance).saveMessage(msg);
				}
			});
			options.setNotifyText(new OnMessageNotifyListener() {
				@Override
				public String onNewMessageNotify(EMMessage message) {
					// 设置状态栏的消息提示，可以根据message的类型做相应提示
					String nickname = DbUtils.getNickname(MyApplication.this, message.getFrom());
					return nickname + "发来了一条消息哦";
				}

				@Override
				public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
					// Summary text for several messages, e.g. fromUsersNum 3 and messageNum 7 give
					// "3个好友，发来了7条消息".
					return fromUsersNum + "个好友，发来了" + messageNum + "条消息";
				}

				@Override
				public String onSetNotificationTitle(EMMessage message) {
					return "疯狂老师"; // 修改标题
				}

				@Override
				public int onSetSmallIcon(EMMessage arg0) {
					return 0;
				}
			});
			chatInitialized = true;
		}
	}

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Size in pixels of the default display, read on each call.
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 获取屏幕高度
	 */
	public int getScreenHeight() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	/**
	 * 存入登录用户
	 * @param ui 用户信息
	 */
	public void setUserInfo(UserInfoVO ui) {
		userInfo = ui;
	}

	/**
	 * 获取用户信息
	 * @return 用户信息
	 */
	public UserInfoVO getUserInfo() {
		return userInfo;
	}

	public Bitmap getDefaultAvatar() {
		return defaultAvatar;
	}

	public Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}

	/**
	 * Removes a file or a whole directory tree depth-first: children are deleted recursively
	 * before the directory itself. A path that does not exist is only logged.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			} else if (file.isDirectory()) {// 否则如果它是一个目录
				File[] files = file.listFiles();// 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
					deleteFile(files[i]);// 把每个文件用这个方法进行迭代
				}
			}
			file.delete();// 删除文件夹
		} else {
			TemplateLogger.error("deleteFile", "floder not exist!");
		}
	}

	public void loadLoginUser() {
		// Parses the cached login JSON and stores the result as the current user through
		// setUserInfo.
		UserInfoVO user = UserInfoParser.parse(CacheUtil.getString(this, "loginJsonInfo"));
		setUserInfo(user);
	}

	public void persistApplication() {
		// Delegates to PrefsStore.clearCircleValues on the singleton.
		PrefsStore.clearCircleValues(getInstance());
	}

	// 获取进程名
	private String getProcessName(int pID) {
		// Scans the running app processes for the given pid. getApplicationInfo is called with the
		// process name as a package name, so it throws for names that are not installed packages;
		// those are caught and skipped, and null is returned if nothing matches.
		String processName = null;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName,
							PackageManager.GET_META_DATA));
					// info.processName 进程名程序名称
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				// 忽略该进程，继续查找
			}
		}
		return processName;
	}

	public boolean isLogined = false;

	public String message = "";

	// login username key for prefs
	public final String usernameKey = "username";

	private String username = null;
	private String password = null;
	public String sessionToken = "";
	public String refreshToken = "";

	public String umengChannel;

	public Map<String, User> chatUsers;

	/**
	 * Lazily loads chat contacts from UserDao once a username is known; before login it returns
	 * null and does not cache anything, so a later call can still load them.
	 */
	public Map<String, User> getChatUsers() {
		if (getUsername() != null && chatUsers == null) {
			UserDao dao = new UserDao(instance);
			chatUsers = dao.loadUsers();
		}
		return chatUsers;
	}

	/**
	 * @return current user's id
	 */
	public String getUsername() {
		// Reads the id from default shared preferences only while the in-memory value is null;
		// once non-null it is cached for the life of the process.
		if (username == null) {
			username = PreferenceManager.getDefaultSharedPreferences(instance).getString(usernameKey, null);
		}

		return username;
	}

	public void setUsername(String username) {
		// A null username is ignored. The in-memory value changes only if the preference commit
		// succeeds, so memory and storage stay equal.
		if (username != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);

			if (preferences.edit().putString(usernameKey, username).commit()) {
				this.username = username;
			}
		}
	}

	/** The password is kept in memory only; a copy stored in plain text is removed. */
	public void setPassword(String pwd) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
		// The new password is kept only when the commit that removes "pwd" reports success;
		// otherwise the previous in-memory value remains.
		if (preferences.edit().remove("pwd").commit()) {
			this.password = pwd;
		}
	}

	/**
	 * Substring match, not equality: input "Shenzhen City" matches a list entry "Shenzhen". The
	 * first match in list order decides, and an empty or null input or a null list gives false.
	 */
	public boolean isSupportedCity(String city) {
		if (TextUtils.isEmpty(city) || cityList == null)
			return false;
		for (int i = 0; i < cityList.size(); i++) {
			if (city.contains(cityList.get(i).cityName))
				return true;
		}
		return false;
	}

	/**
	 * Same substring rule as isSupportedCity, but returns the first matching list entry, or null
	 * when nothing matches.
	 */
	public CityVO findCityByName(String cityName) {
		if (TextUtils.isEmpty(cityName) || cityList == null)
			return null;
		for (int i = 0; i < cityList.size(); i++) {
			if (cityName.contains(cityList.get(i).cityName))
				return cityList.get(i);
		}
		return null;
	}

	/**
	 * 初始化城市
	 */
	public void loadCityCache() {
		// 获取选择的城市
		city = new CityVO(PrefsStore.getCircleValueOrEmpty(this, "city_check_cache"));
		CityVO cityVO = findCityByName(city.cityName);
		if (cityVO != null) {
			city = cityVO;
		}

	}

	/**
	 * 初始化基础数据
	 */
	public void initLists() {
		// Fresh collections are created on every call before parsing, so a failed parse leaves
		// them empty rather than holding stale entries from an earlier run.
		cityList = new ArrayList<CityVO>();
		subjectList = new ArrayList<SubjectVO>();
		levelList = new ArrayList<LevelVO>();
		configMap = new HashMap<String, String>();
		scoreItems = new ArrayList<ScoreVO>();
		billStatusList = new ArrayList<BillStatusVO>();
		billServiceTypeList = new ArrayList<BillServiceTypeVO>();
		billMonthList = new ArrayList<BillMonthVO>();
		parseBaseInfo(loadBaseInfoJson());
		loadCityCache();
	}

	/**
	 * 读取本地基础数据
	 */
	public String loadBaseInfoJson() {
		// The cached base info wins; the bundled asset is read only when the cache is empty.
		String json = PrefsStore.getCircleValueOrEmpty(this, "key_base_info");
		if (TextUtils.isEmpty(json)) {
			// Despite its name this is the 1 KB read buffer; the asset is copied chunk by chunk
			// into baos until read() returns -1.
			byte[] bufferSize = new byte[1024];
			InputStream jsonInputStream = null;
			int len;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try {
				jsonInputStream = getAssets().open("localjson.json");
				while ((len = jsonInputStream.read(bufferSize)) != -1) {
					baos.write(bufferSize, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (jsonInputStream != null) {
					try {
						jsonInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Converted with the platform default charset. If the asset could not be opened, this
			// is an empty string, and parsing it throws a JSONException that parseBaseInfo
			// catches.
			json = baos.toString();
		}
		return json;
	}

	/**
	 * 解析基础数据
	 */
	public void parseBaseInfo(String jsonResult) {
				// Fills the shared lists section by section. A list is cleared only when its array
				// is present in "data". Config entries go into configMap by strKey, so a repeated
				// key keeps its last value. A JSONException or NullPointerException stops parsing
				// at that point: sections already parsed keep their new content, later ones keep
				// what they held, and the cache write at the end is skipped.
				JSONObject dataJson;
				try {
					dataJson = new JSONObject(jsonResult).optJSONObject("data");
					JSONArray cityJsonArray = dataJson.optJSONArray("cityList");
					if (cityJsonArray != null)
						getInstance().cityList.clear();
					for (int i = 0; i < cityJsonArray.length(); i++) {
						getInstance().cityList.add(CityVO.BuildFromJson(cityJsonArray.optJSONObject(i)));
					}
					JSONArray subjectJsonArray = dataJson.optJSONArray("subjectList");
					if (subjectJsonArray != null)
						getInstance().subjectList.clear();
					for (int i = 0; i < subjectJsonArray.length(); i++) {
						getInstance().subjectList.add(SubjectVO.buildFromJson(subjectJsonArray.optJSONObject(i)));
					}
					JSONArray levelJsonArray = dataJson.optJSONArray("teacherLevelList");
					if (levelJsonArray != null)
						getInstance().levelList.clear();
					for (int i = 0; i < levelJsonArray.length(); i++) {
						getInstance().levelList.add(LevelVO.buildFromJson(levelJsonArray.optJSONObject(i)));
					}
					JSONArray configJsonArray = dataJson.optJSONArray("configList");
					if (configJsonArray != null)
						getInstance().configMap.clear();

					for (int i = 0; i < configJsonArray.length(); i++) {
						JSONObject json = configJsonArray.optJSONObject(i);
						String strKey = json.optString("strKey");
						String strValue = json.optString("strValue");
						getInstance().configMap.put(strKey, strValue);
					}
					JSONArray scoreJsonArray = dataJson.optJSONArray("scoreItemList");
					if (scoreJsonArray != null)
						getInstance().scoreItems.clear();
					for (int i = 0; i < scoreJsonArray.length(); i++) {
						JSONObject json = scoreJsonArray.optJSONObject(i);
						getInstance().scoreItems.add(ScoreVO.buildFromJson(json));
					}

					JSONArray billStatusArray = dataJson.optJSONArray("billingStatusList");
					if (billStatusArray != null) {
						getInstance().billStatusList.clear();
						for (int i = 0; i < billStatusArray.length(); i++) {
							JSONObject json = billStatusArray.optJSONObject(i);
							getInstance().billStatusList.add(BillStatusVO.buildFromjson(json));
						}
					}

					JSONArray billServiceTypeArray = dataJson.optJSONArray("billingServiceTypeList");
					if (billServiceTypeArray != null) {
						getInstance().billServiceTypeList.clear();
						for (int i = 0; i < billServiceTypeArray.length(); i++) {
							JSONObject json = billServiceTypeArray.optJSONObject(i);
							getInstance().billServiceTypeList.add(BillServiceTypeVO.buildFromjson(json));
						}
					}
					JSONArray billMonthArray = dataJson.optJSONArray("billingMonthList");
					if (billMonthArray != null) {
						getInstance().billMonthList.clear();
						for (int i = 0; i < billMonthArray.length(); i++) {
							JSONObject json = billMonthArray.optJSONObject(i);
							getInstance().billMonthList.add(BillMonthVO.buildFromJson(json));
						}
					}
					//提现银行
					JSONObject jsonWithDraw = dataJson.optJSONObject("withdraw");
					if (jsonWithDraw != null) {
						bankList.clear();
						bankCityList.clear();
						bankDistrictMap.clear();
						// Inside "withdraw", getJSONArray is used, so a missing "bankList",
						// "cityList" or "districtList" throws right after the three bank
						// collections were cleared.
						JSONArray jsonArray = jsonWithDraw.getJSONArray("bankList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject j = jsonArray.getJSONObject(i);
							BankVO bvo = new BankVO();
							bvo._id = j.optInt("bankid");
							bvo.name = j.optString("bankName");
							bankList.add(bvo);
						}
						jsonArray = jsonWithDraw.getJSONArray("cityList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject j = jsonArray.getJSONObject(i);
							BankCityVO bvo = new BankCityVO();
							bvo.id = j.optInt("cityID");
							bvo.name = j.optString("cityName");
							bankCityList.add(bvo);
							// District ids and names use getInt and getString, so a district
							// without them aborts the parse, while bank and city fields default
							// through optInt and optString.
							JSONArray js = j.getJSONArray("districtList");
							List<BankCityVO> subs = new ArrayList<BankCityVO>();
							for (int k = 0; k < js.length(); k++) {
								BankCityVO bvoChild = new BankCityVO();
								JSONObject jd = js.getJSONObject(k);
								bvoChild.id = jd.getInt("districtID");
								bvoChild.name = jd.getString("districtName");
								subs.add(bvoChild);

							}
							// The key is the city's position in the JSON array, which equals its
							// index in bankCityList because both were cleared together.
							bankDistrictMap.put(i, subs);
						}

					}

					// Saves the raw JSON only after every section parsed, so asset data becomes
					// the cache that loadBaseInfoJson prefers on the next start.
					PrefsStore.setCircleValue(getInstance(), "key_base_info", jsonResult);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();

				}
			}
		
	
}
