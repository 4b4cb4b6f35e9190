/*
 * Sends form POST requests to endpoints named by appending "WebService.php/" and a method path to
 * Constant.SERVER_URL, all through one shared AsyncHttpClient, and routes every reply to a single
 * OnParseResponseListener. A caller gets the shared instance and calls init with a context and
 * listener. It then calls one of the request methods, each of which builds its RequestParams,
 * posts them asynchronously and stores the returned handle in m_requestHandle. Each reply passes
 * through a JsonHttpResponseHandler built for that request. A JSON object goes to
 * onSuccessResponse, and every other outcome becomes a toast plus onFailResponse.
 * checkNetworkAvailable is a separate public pre-check that is not called by the request methods.
 */
package co.jp.bratedex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.common.Constant;
import co.jp.bratedex.common.PrefHelper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds mutable per-instance state (context, listener and latest handle) that the request methods
 * read or write, so callers sharing the singleton also share one listener until init is called
 * again.
 */
public class HttpRequestHelper 
{
	/**
	 * Log tag built from the class name; checkNetworkAvailable logs under its own literal tag
	 * instead of this one.
	 */
	private static final String TAG = HttpRequestHelper.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance; because the constructor is public, other code can still build
	 * separate instances that do not share this one.
	 */
	private static HttpRequestHelper m_singleTone = null;
	/**
	 * Created once in the constructor and configured by init; every request method posts through
	 * it, so the connection limit and retry settings apply across all of them.
	 */
	private AsyncHttpClient m_asyncHttpClient;
	/**
	 * Set only by init; the response handler and uploadIdentifyPhoto use it to show toasts, so it
	 * must be set before any request is sent.
	 */
	private Context m_context;
	/**
	 * Overwritten by every request method with the handle of the most recent post, so only the
	 * latest request's handle is kept here.
	 */
	private RequestHandle m_requestHandle;
	private boolean m_bLoading;
	
	/**
	 * Receiver for all replies; getResponseHandler copies it when a request is sent, so a later
	 * init affects only requests sent afterwards.
	 */
	private OnParseResponseListener m_parseResponseListener;
	
	/**
	 * 180 * 1000 = 180000 milliseconds, which is three minutes, passed to setTimeout in init.
	 */
	private static final int MAX_TIMEOUT = 180 * 1000;
	
	/**
	 * Callback contract for replies. A JSONException thrown from onSuccessResponse is caught by
	 * the handler and shown as a parse-error toast. onFailResponse can receive null whenever no
	 * JSON object body is available.
	 */
	public interface OnParseResponseListener
	{
		// 성공적으로 수신
		public void onSuccessResponse(JSONObject responseObj) throws JSONException;
		
		// 자료수신 실패
		public void onFailResponse(JSONObject responseObj);
		
		// 에러처리
		public boolean onError(int code);
	}
	
	/**
	 * Creates the shared instance on the first call and returns the same object afterwards; it
	 * does not call init, so a fresh instance has no context or listener yet.
	 */
	public static HttpRequestHelper getInstance()
	{
		if(m_singleTone == null)
			m_singleTone = new HttpRequestHelper();
		
		return m_singleTone;
	}
	
	/**
	 * Builds the client and clears the handle and loading flag; the limits, retries, timeout and
	 * listener are applied only later, by init.
	 */
	public HttpRequestHelper()
	{
		m_asyncHttpClient = new AsyncHttpClient();
		m_requestHandle = null;
		m_bLoading = false;
	}
	
	/**
	 * Must run before any request method, because it stores the context and listener that each
	 * response handler captures. It then applies the client settings and the three-minute timeout.
	 * Calling it again replaces the listener for later requests and reapplies the same settings.
	 */
	public void init(Context context, OnParseResponseListener parseResponseListener)
	{
		m_context = context;
		
		m_parseResponseListener = parseResponseListener;
		
		setHttpClientProperty();
		
		// Set here rather than in the constructor, so the client keeps the library's default
		// timeout until init runs.
		m_asyncHttpClient.setTimeout(MAX_TIMEOUT);
	}
	
	// http 요청 취소
	public void cancelHttpRequest(RequestHandle requestHandle)
	{
		// A null handle is ignored; cancel(true) also allows interrupting a request that is
		// already running. This method works only on the handle it is given and does not read
		// m_requestHandle.
		if(requestHandle != null)
			requestHandle.cancel(true);
	}
	
	/**
	 * Called from init before the timeout is set; the values apply to every request the shared
	 * client sends afterwards.
	 */
	private void setHttpClientProperty()
	{
		m_asyncHttpClient.setMaxConnections(10); // 최대 접속수 10개 까지 지정.
		// A request that hits a retryable error can be tried again up to five more times, sleeping
		// between attempts, before a failure reaches the response handler.
		m_asyncHttpClient.setMaxRetriesAndTimeout(5, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS); // 최대 재시도 횟수, 재시도 사이의 대기 시간(mills)
		m_asyncHttpClient.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true); // circular redirect 를 허용할것인가, 기본값 false 따라서 Redirect 할때 이 플래그를 true 로 주어야 한다.
	}
	
	/**
	 * Returns true only when an active network is connected and its type is Wi-Fi, mobile or
	 * WiMAX. Any other type, no active network or any exception gives false. On false it also
	 * shows the network_connect_error toast, so callers need not report it themselves.
	 */
	public boolean checkNetworkAvailable(Context _context) 
	{
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This starting value is always replaced: the try block assigns on both branches, and the
		// catch assigns false.
		boolean result = true;
		try {
			// A null result means no network is active, and the null check below turns that into
			// false.
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if ((ni != null) && ni.isConnected())
				result = (ni.getType() == ConnectivityManager.TYPE_WIFI)
						|| (ni.getType() == ConnectivityManager.TYPE_MOBILE)
						|| (ni.getType() == ConnectivityManager.TYPE_WIMAX);
			else
				result = false;

		} catch (Exception e) {
			// Any exception is logged and treated as no network, including a null connectivity
			// manager, which would throw on the call above.
			Log.d("HttpRequester", e.getMessage());
			result = false;
		}
		if (result == false) {
			// Shown inside the check, so every false result is reported to the user once per call.
			Toast.makeText(_context.getApplicationContext(), _context.getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 국가/도시명정보 얻기
	public void getCountry()
	{
		// The URL is plain concatenation with no separator added, so Constant.SERVER_URL must
		// already end with whatever precedes WebService.php.
		String url = Constant.SERVER_URL + "WebService.php/getCountry";
		// Null params sends the POST with no form fields; the new handle replaces any earlier one
		// in m_requestHandle.
		m_requestHandle = m_asyncHttpClient.post(url, null, getResponseHandler());
	}
	
	public void getJapanCity()
	{
		String url = Constant.SERVER_URL + "WebService.php/getJapanCity";
		m_requestHandle = m_asyncHttpClient.post(url, null, getResponseHandler());
	}
	
	// 튜토리얼내용정보 얻기
	public void getTutorialInfo()
	{
		String url = Constant.SERVER_URL + "WebService.php/getTutorialInfo";
		m_requestHandle = m_asyncHttpClient.post(url, null, getResponseHandler());
	}
	
	// 잡기정보들 얻기
	public void getExtraInfo()
	{
		String url = Constant.SERVER_URL + "WebService.php/getExtraInfo";
		m_requestHandle = m_asyncHttpClient.post(url, null, getResponseHandler());
	}
	
	// 회원등록
	public void member_regist(String strFacebookId, String strPassword, String strEmail, String strNickName, String strPhotoPath, 
										String strBirthday, int nGender, int nCountryId, int nCityId, int nHeightId, int nJobId, int nHolidayId,
										int nTogetherId, int nSmokeId, int nMarriageId, int nWillMarryId, int nSalaryId, int nFriendCount)
	{
		// Registration maps each argument to a server key that can differ from its name, for
		// example nHeightId to height_id and nFriendCount to friends_count.
		String url = Constant.SERVER_URL + "WebService.php/member_regist";
		RequestParams params = new RequestParams();
		params.put("facebook_id", strFacebookId);
		params.put("password", strPassword);
		params.put("email", strEmail);
		params.put("nickname", strNickName);
		
		try 
		{
			// RequestParams throws FileNotFoundException when the path has no file; the trace is
			// printed and the request below is still sent without a photo field.
			params.put("photo", new File(strPhotoPath));
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		params.put("birthday", strBirthday);
		params.put("gender", nGender);
		params.put("country_id", nCountryId);
		params.put("city_id", nCityId);
		params.put("height_id", nHeightId);
		params.put("job_id", nJobId);
		params.put("holiday_id", nHolidayId);
		params.put("together_id", nTogetherId);
		params.put("smoke_id", nSmokeId);
		params.put("marriage_id", nMarriageId);
		params.put("will_marry_id", nWillMarryId);
		params.put("salary_id", nSalaryId);
		params.put("friends_count", nFriendCount);
		// The token is read from preferences when the request is built, so its value is whatever
		// PrefHelper holds at that moment.
		params.put("firebase_token", PrefHelper.getPrefValue("firebase_token"));

		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 로그인
	public void member_login(String strFacebookId, String strPassword)
	{
		String url = Constant.SERVER_URL + "WebService.php/member_login";
		RequestParams params = new RequestParams();
		params.put("facebook_id", strFacebookId);
		params.put("password", strPassword);
		// The same preference lookup as registration, so each login sends the token current at
		// login time.
		params.put("firebase_token", PrefHelper.getPrefValue("firebase_token"));

		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 회원들의 리스트를 얻기
	public void member_list(int userId, int nPage)
	{
		// The page number is sent as given, with no range check here.
		String url = Constant.SERVER_URL + "WebService.php/member_list";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 패스워드를 잊었을때
	public void forgotPassword(String userID)
	{
		// The id is sent as a string under user_id, unlike most methods, which send an int under
		// member_id.
		String url = Constant.SERVER_URL + "WebService.php/forgotPassword";
		RequestParams params = new RequestParams();
		params.put("user_id", userID);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 방문목록작성
	public void addVisit(int userId, int visitId)
	{
		// The first argument goes under member_id and the second under visitor_id; swapping the
		// arguments swaps the roles sent to the server.
		String url = Constant.SERVER_URL + "WebService.php/addVisit";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("visitor_id", visitId);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 커뮤니티정보 얻기
	public void get_community_info()
	{
		String url = Constant.SERVER_URL + "WebService.php/get_community_info";
		m_requestHandle = m_asyncHttpClient.post(url, null, getResponseHandler());
	}
	
	// 커뮤니티 검색리스트 얻기
	public void get_community_search_list(String search, int nPage)
	{
		// The search text is forwarded unchanged; form encoding of its characters is left to
		// RequestParams.
		String url = Constant.SERVER_URL + "WebService.php/get_community_search_list";
		RequestParams params = new RequestParams();
		params.put("search", search);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 커뮤니티리스트 얻기
	public void get_community_list(int communityType, int nPage)
	{
		String url = Constant.SERVER_URL + "WebService.php/get_community_list";
		RequestParams params = new RequestParams();
		params.put("community_type", communityType);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 커뮤니티회원리스트 얻기
	public void get_community_user_list(int userId, int nPage)
	{
		String url = Constant.SERVER_URL + "WebService.php/get_community_user_list";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 부문별 커뮤니티리스트 얻기
	public void get_community_category_list(int communityCategoryId, int nPage)
	{
		String url = Constant.SERVER_URL + "WebService.php/get_community_category_list";
		RequestParams params = new RequestParams();
		params.put("community_category_id", communityCategoryId);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 커뮤니티즉 내용얻기
	public void get_community_detail(int communityId, int userId, int nPage, String strCountryId, String strCityId)
	{
		// Country and city ids are passed as strings here, while registration and updateProfile
		// send them as ints.
		String url = Constant.SERVER_URL + "WebService.php/get_community_detail";
		RequestParams params = new RequestParams();
		params.put("community_id", communityId);
		params.put("member_id", userId);
		params.put("page", nPage);
		params.put("country_id", strCountryId);
		params.put("city_id", strCityId);

		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 커뮤니티에 참가
	public void community_partin(int communityId, int userId, int flag)
	{
		// The flag is sent under a key with the same name as the endpoint, and its value is
		// forwarded as the caller gives it.
		String url = Constant.SERVER_URL + "WebService.php/community_partin";
		RequestParams params = new RequestParams();
		params.put("community_id", communityId);
		params.put("member_id", userId);
		params.put("community_partin", flag);

		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 부문목록 얻기
	public void get_category_list()
	{
		String url = Constant.SERVER_URL + "WebService.php/get_category_list";
		m_requestHandle = m_asyncHttpClient.post(url, null, getResponseHandler());
	}
	
	// 커뮤니티 창조
	public void create_community(String strCommunityName, int nCategoryID, String strPhotoPath)
	{
		// A missing photo file behaves as in registration: the trace is printed and the community
		// request is still posted without a photo field.
		String url = Constant.SERVER_URL + "WebService.php/create_community";
		RequestParams params = new RequestParams();
		params.put("community_name", strCommunityName);
		params.put("community_category_id", nCategoryID);
		
		try 
		{
			params.put("photo", new File(strPhotoPath));
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 방문기록 가져오기
	public void get_visitor_list(int userId, int nPage)
	{
		String url = Constant.SERVER_URL + "WebService.php/get_visitor_list";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 보낸 Like
	public void get_sent_like_list(int userId, int nPage)
	{
		String url = Constant.SERVER_URL + "WebService.php/get_sent_like_list";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 받은 Like
	public void get_receive_like_list(int userId, int nPage)
	{
		String url = Constant.SERVER_URL + "WebService.php/get_receive_like_list";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 즐겨찾기
	public void get_favorite_list(int userId, int nPage)
	{
		String url = Constant.SERVER_URL + "WebService.php/get_favorite_list";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 나에 대한 알림 받기
	public void my_notice_list(int nPage)
	{
		// This request carries only the page and no member id field.
		String url = Constant.SERVER_URL + "WebService.php/my_notice_list";
		RequestParams params = new RequestParams();
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 오늘의 회원
	public void today_recommend(int userId)
	{
		String url = Constant.SERVER_URL + "WebService.php/today_recommend";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// Like 등록 및 삭제
	public void procLike(int userId, int user_id, int like_status)
	{
		// userId goes under member_id and the second id under user_id; like_status is forwarded
		// unchanged, so the caller's value decides between adding and removing.
		String url = Constant.SERVER_URL + "WebService.php/procLike";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("user_id", user_id);
		params.put("like_status", like_status);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// Favorite 등록 및 삭제
	public void procFavorite(int userId, int user_id, int favorite)
	{
		// Same pattern as procLike, with the favorite value forwarded unchanged.
		String url = Constant.SERVER_URL + "WebService.php/procFavorite";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("user_id", user_id);
		params.put("favorite", favorite);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// Hide User 등록
	public void addHideUser(int userId, int user_id)
	{
		// Carries only the two ids; this method sends no removal flag.
		String url = Constant.SERVER_URL + "WebService.php/addHideUser";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("user_id", user_id);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// Block User 등록
	public void addBlockUser(int userId, int user_id)
	{
		String url = Constant.SERVER_URL + "WebService.php/addBlockUser";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("user_id", user_id);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// Ex 포인트교환
	public void procExPoint(int userId, int point)
	{
		// The point amount is forwarded as a plain int, with no range check here.
		String url = Constant.SERVER_URL + "WebService.php/procExPoint";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("point", point);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 사진올리기
	public void uploadPhoto(int userId, String imageType, String strPhotoPath)
	{
		// imageType is a free string forwarded unchanged; a missing file again still posts the
		// request without a photo field.
		String url = Constant.SERVER_URL + "WebService.php/uploadPhoto";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("imageType", imageType);
		
		try 
		{
			params.put("photo", new File(strPhotoPath));
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 사진삭제
	public void deletePhoto(int userId, int deletedPhotoId)
	{
		// Uses the same photo_id key as replaceMainPhoto and replaceSubPhoto.
		String url = Constant.SERVER_URL + "WebService.php/deletePhoto";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("photo_id", deletedPhotoId);

		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 주사진 바꾸기
	public void replaceMainPhoto(int userId, int replacedPhotoId)
	{
		String url = Constant.SERVER_URL + "WebService.php/replaceMainPhoto";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("photo_id", replacedPhotoId);

		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 보조사진 바꾸기
	public void replaceSubPhoto(int userId, int replacedPhotoId, String strPhotoPath)
	{
		// If the new file is missing, the request still goes out with only member_id and photo_id.
		String url = Constant.SERVER_URL + "WebService.php/replaceSubPhoto";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("photo_id", replacedPhotoId);
		
		try 
		{
			params.put("photo", new File(strPhotoPath));
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// QuickBlox등록하기
	public void qbAccount(int userId, int quickbloxid)
	{
		// The id is forwarded under the key quickbloxid together with the member id.
		String url = Constant.SERVER_URL + "WebService.php/qbAccount";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("quickbloxid", quickbloxid);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 회원정보 얻기
	public void getUserModel(int userId)
	{
		// Sends userId under user_id rather than member_id.
		String url = Constant.SERVER_URL + "WebService.php/getUserModel";
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 포인트구입
	public void buyCoin(int userId, int getPointNum, int price)
	{
		// getPointNum goes under amount_point and price under price; both are plain ints, and
		// nothing here validates them.
		String url = Constant.SERVER_URL + "WebService.php/buyCoin";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("amount_point", getPointNum);
		params.put("price", price);
		
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 플랜 업그레이드
	public void upgradePlan(int userId, int price)
	{
		// Sends only the member id and the price; it takes no plan identifier.
		String url = Constant.SERVER_URL + "WebService.php/upgradePlan";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("price", price);
		
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// premium 사용자로 업그레이드
	public void upgradePremium(int userId)
	{
		String url = Constant.SERVER_URL + "WebService.php/upgradePremium";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 검색조건 읽기
	public void getSearch(int userId)
	{
		String url = Constant.SERVER_URL + "WebService.php/getSearch";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 검색조건 초기화
	public void resetSearch(int userId)
	{
		String url = Constant.SERVER_URL + "WebService.php/resetSearch";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 검색조건 변경
	public void updateSearch(int userId, String f_search_condition11, String f_search_condition21,  
									 String f_search_condition12, String f_search_condition22, String f_search_condition13, String f_search_condition23,
									 String f_search_condition14, String f_search_condition24, String f_search_condition15, String f_search_condition25,
									 String f_search_condition16, String f_search_condition26, String f_search_condition17, String f_search_condition27,
									 String f_search_condition18, String f_search_condition28, String f_search_condition19, String f_search_condition29, String f_search_condition110, String f_search_condition210)
	{
		// The signature interleaves the two series (11, 21, 12, 22, up to 110, 210). Each value is
		// sent under a key identical to its parameter name, so the tenth pair uses the keys ending
		// 110 and 210.
		String url = Constant.SERVER_URL + "WebService.php/updateSearch";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("f_search_condition11", f_search_condition11);
		params.put("f_search_condition21", f_search_condition21);
		params.put("f_search_condition12", f_search_condition12);
		params.put("f_search_condition22", f_search_condition22);
		params.put("f_search_condition13", f_search_condition13);
		params.put("f_search_condition23", f_search_condition23);
		params.put("f_search_condition14", f_search_condition14);
		params.put("f_search_condition24", f_search_condition24);
		params.put("f_search_condition15", f_search_condition15);
		params.put("f_search_condition25", f_search_condition25);
		params.put("f_search_condition16", f_search_condition16);
		params.put("f_search_condition26", f_search_condition26);
		params.put("f_search_condition17", f_search_condition17);
		params.put("f_search_condition27", f_search_condition27);
		params.put("f_search_condition18", f_search_condition18);
		params.put("f_search_condition28", f_search_condition28);
		params.put("f_search_condition19", f_search_condition19);
		params.put("f_search_condition29", f_search_condition29);
		params.put("f_search_condition110", f_search_condition110);
		params.put("f_search_condition210", f_search_condition210);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}

	// 오늘 로그인 했는지 여부 검사
	public void loginToday(int userId)
	{
		String url = Constant.SERVER_URL + "WebService.php/loginToday";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 포인트 이력
	public void getPointHistory(int userId, int nPage)
	{
		// The same member_id plus page pattern as the other paged lists.
		String url = Constant.SERVER_URL + "WebService.php/getPointHistory";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 현재 자료알림 얻기
	public void getAlarm(int userId)
	{
		String url = Constant.SERVER_URL + "WebService.php/getAlarm";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 자료알림 설정
	public void setAlarm(int userId, String alarm_type, String alarm_value)
	{
		// Both the type and the value are strings forwarded unchanged, so their allowed values are
		// set by the caller.
		String url = Constant.SERVER_URL + "WebService.php/setAlarm";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("alarm_type", alarm_type);
		params.put("alarm_value", alarm_value);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 숨긴 사용자 목록 얻기
	public void getHideUser(int userId, int nPage)
	{
		// Paged list, using the same keys as getBlockUser.
		String url = Constant.SERVER_URL + "WebService.php/getHideUser";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 차단한 사용자 목록 얻기
	public void getBlockUser(int userId, int nPage)
	{
		String url = Constant.SERVER_URL + "WebService.php/getBlockUser";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("page", nPage);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 회원의 말 즉 tweet 변경
	public void updateTweet(int userId, String tweet)
	{
		// The text is forwarded unchanged under tweet.
		String url = Constant.SERVER_URL + "WebService.php/updateTweet";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("tweet", tweet);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// introduce 갱신
	public void updateIntroduce(int userId, String introduce)
	{
		// The text is forwarded unchanged under introduce.
		String url = Constant.SERVER_URL + "WebService.php/updateIntroduce";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("introduce", introduce);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 소개견본
	public void getIntroSample()
	{
		// Sends no form fields.
		String url = Constant.SERVER_URL + "WebService.php/getIntroSample";
		m_requestHandle = m_asyncHttpClient.post(url, null, getResponseHandler());
	}
	
	// 동성 회원 4명 얻기
	public void getSameSex4(int userId, int gender)
	{
		// The gender value comes from the caller and is not derived from userId here.
		String url = Constant.SERVER_URL + "WebService.php/getSameSex4";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("gender", gender);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 개인정보 갱신
	public void updateProfile(int userId, String nickName, String birthDay, int height, int living_country, int living_city, int job,
								     int monthly_income, int smoke, int together, int holidays, int physique, int blood_type, int education,
								     int drink, int sibling_rel, int children_count, int having_child, int child_growup, int meeting_hope,
								     int dating_fee, int sociable, int marital_status, int marriage, int home_country, int home_city, int nationality,
								     String strCharacters, String strLanguageIndexes, String strHobbies)
	{
		// Many parameter names differ from their server keys: living_country is sent as
		// country_id, monthly_income as salary_id, physique as body_id, drink as alcohol_id and
		// sibling_rel as brother_id. When adding a field, follow the key, not the parameter name.
		String url = Constant.SERVER_URL + "WebService.php/updateProfile";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		params.put("nickname", nickName);
		params.put("birthday", birthDay);
		params.put("height_id", height);
		params.put("country_id", living_country);
		params.put("city_id", living_city);
		params.put("job_id", job);
		params.put("salary_id", monthly_income);
		params.put("smoke_id", smoke);
		params.put("together_id", together);
		params.put("holiday_id", holidays);
		params.put("body_id", physique);
		params.put("blood_id", blood_type);
		params.put("education_id", education);
		params.put("alcohol_id", drink);
		params.put("brother_id", sibling_rel);
		params.put("child_id", children_count);
		params.put("child_want_id", having_child);
		params.put("child_grow_id", child_growup);
		params.put("meeting_hope_id", meeting_hope);
		params.put("dating_cost_id", dating_fee);
		params.put("sociability_id", sociable);
		params.put("marriage_id", marital_status);
		params.put("will_marry_id", marriage);
		params.put("home_country_id", home_country);
		params.put("home_city_id", home_city);
		params.put("nationality_id", nationality);
		// These three fields are sent as single preformatted strings; any separator inside them
		// comes from the caller.
		params.put("personality_ids", strCharacters);
		params.put("language_ids", strLanguageIndexes);
		params.put("hobbies", strHobbies);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 회원의 주요 정보 얻기
	public void getUserMainInfo(int userId)
	{
		// Sends only the member id.
		String url = Constant.SERVER_URL + "WebService.php/getUserMainInfo";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	// 비속어단어 얻어오기
	public void getNGWord()
	{
		// Sends no form fields.
		String url = Constant.SERVER_URL + "WebService.php/getNGWord";
		m_requestHandle = m_asyncHttpClient.post(url, null, getResponseHandler());
	}
	
	// 본인식별용 사진 올리기
	public void uploadIdentifyPhoto(int userId, String strPhotoPath)
	{
		// Unlike the other uploads, a missing file here stops the request instead of posting it
		// without a photo.
		String url = Constant.SERVER_URL + "WebService.php/uploadIdentifyPhoto";
		RequestParams params = new RequestParams();
		params.put("member_id", userId);
		
		try 
		{
			params.put("photo", new File(strPhotoPath));
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
			// Reports the failure with the same toast and listener call the response handler uses,
			// then returns before posting, so m_requestHandle keeps its previous value. It reads
			// m_context and m_parseResponseListener directly, so init must have run.
			Toast.makeText(m_context.getApplicationContext(), R.string.data_fetch_error, Toast.LENGTH_SHORT).show();
			m_parseResponseListener.onFailResponse(null);
			return;
		}

		m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private ResponseHandlerInterface getResponseHandler()
	{
		// The context and listener are copied into finals when the handler is built, so each
		// request answers to the listener that was current at send time, even if init runs again
		// before the reply.
		final Context context = m_context;
		final OnParseResponseListener parseResponseListener = m_parseResponseListener;
		
		// JsonHttpResponseHandler parses the body and calls the onSuccess or onFailure overload
		// that matches the parsed type: JSON object, JSON array or raw string.
		return new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				// The base class handling runs first, and only then is the listener called.
				super.onSuccess(statusCode, headers, response);
				
				try 
				{
					// A JSONException thrown by the listener while reading the object is caught
					// here and shown as a parse-error toast; onFailResponse is not called in that
					// case.
					parseResponseListener.onSuccessResponse(response);
				} 
				catch (JSONException e) {
					e.printStackTrace();
					
					Toast.makeText(context.getApplicationContext(), R.string.data_parse_error, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) 
			{
				super.onSuccess(statusCode, headers, response);
				
				// A JSON array is not treated as success; it goes down the failure path with no
				// body, so onSuccessResponse only ever receives JSON objects.
				onFailResponse(null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) 
			{
				super.onSuccess(statusCode, headers, responseString);
				
				// A successful reply whose body did not parse as JSON, such as plain text, is also
				// sent down the failure path with null.
				onFailResponse(null);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				
				// The only failure overload that passes a body on: a JSON error object reaches the
				// listener, while every other failure overload passes null.
				onFailResponse(errorResponse);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
			{
				super.onFailure(statusCode, headers, responseString, throwable);
				
				// A text error body is not forwarded; the listener receives null.
				onFailResponse(null);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) 
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				
				// A JSON array error body is also dropped and replaced by null.
				onFailResponse(null);
			}
			
			// The shared end of every failure path: the data_fetch_error toast first, then the
			// listener with the JSON error object or null, so listeners must accept null.
			public void onFailResponse(JSONObject errorResponse)
			{				
				Toast.makeText(context.getApplicationContext(), R.string.data_fetch_error, Toast.LENGTH_SHORT).show();
				parseResponseListener.onFailResponse(errorResponse);
			}
		};
	}
}
