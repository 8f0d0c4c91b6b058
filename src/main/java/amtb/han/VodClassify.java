/*
 * Lets the user drill down through a video catalogue fetched over HTTP and resolves the chosen
 * lecture to a playable media URL. onCreateView loads the top-level names into a ListView. Tapping
 * a row opens up to three nested dialogs, each fetched from the web service when the previous
 * choice is made. The choices pass from one dialog to the next through instance fields (where_vod,
 * vod_item_id, vod_item_item_id, the list arrays and response). The last choice writes the static
 * fields value, teaher, mMediaPath, episode, media, pid_cid and isClassify, then switches IndexVod
 * to tab 0.
 */
package amtb.han;

import amtb.utils.HttpUtils;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class VodClassify extends Fragment {

	/**
	 * One-based index of the tapped top-level row (position + 1). It is sent as parent_id, and
	 * teaher later reads list_vod[where_vod - 1] to get the same row back.
	 */
	int where_vod;
	/**
	 * Names shown at each level: list_vod backs the ListView, and the other three back the first,
	 * second and third dialogs. A deeper array is replaced on every click at the level above it.
	 */
	private String[] list_vod, list_vod_item, list_vod_item_item,
			list_vod_item_item_item;
	ListView lv_classify;
	View vod_classify;
	DisplayMetrics mdisplay;
	/**
	 * Set to the category id whose android_category list was most recently requested, at the
	 * second or third level.
	 */
	public static int introduction = 0;
	/**
	 * Shared buffer for every response fetched inside the dialog callbacks; each request
	 * overwrites it before it is parsed.
	 */
	private String response;
	private JSONParser parser;
	/**
	 * Taken from the matched entry's "mp4" flag. It picks both the mp4 or mp3 segment of the
	 * android_number URL and which server table applies.
	 */
	private boolean mp4;
	/**
	 * Results of a finished selection. value is the chosen "title(menuid)" text, teaher is the
	 * top-level name, and mMediaPath is the full media URL. Each starts as "empty" until a
	 * selection succeeds.
	 */
	public static String value = "empty", teaher = "empty", mMediaPath = "empty";
	/**
	 * Ids read from the first element of a vod_item or vod_item_item lookup by parent_id and name.
	 * vod_item_id decides whether the extra sub-level applies.
	 */
	private int vod_item_id, vod_item_item_id;
	/**
	 * pid_cid holds "pid/cid" of the matched entry, or "" when nothing matched. media holds the
	 * first media entry's mediapath.
	 */
	public static String pid_cid, media;
	/**
	 * Overwritten with the parsed "count" of the chosen lecture's media listing.
	 */
	public static int episode = 1;
	/**
	 * Host, and port for some entries, that prefixes "/media/mp4/" or "/media/mp3/" in mMediaPath.
	 */
	private String vod_server;
	/**
	 * Set to true only once a selection has produced mMediaPath, just before the tab switch.
	 */
	public static boolean isClassify = false;
	Context context;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		vod_classify = inflater.inflate(R.layout.vod_classify, container, false);
		// The application context, rather than the Activity, is what every HttpUtils call
		// receives.
		context = getActivity().getApplicationContext();
		initView();

		try {
			String URL = "http://app.vodsite.example/webservice/vod.php";

			// A null result from post makes the code retry the same URL with get. Every request in
			// this class uses this pattern.
			String response = HttpUtils.post(context, URL, null);
			if (response == null) {
				response = HttpUtils.get(context, URL, null);
			}

			// The top-level response must be a JSON array of objects that each carry "name". The
			// names keep the server's order, so row i maps to parent_id i + 1.
			JSONArray jsonArray = new JSONArray(response);
			list_vod = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonData = jsonArray.getJSONObject(i);
				list_vod[i] = jsonData.getString("name");
			}

		} catch (Exception e) {
			Log.e("log_tag", e.toString());
			// Any failure leaves an empty array, so list_vod is non-null after this block and the
			// adapter shows zero rows instead of failing in getCount.
			list_vod = new String[0];
		}

		lv_classify.setAdapter(new MyAdapter());
		lv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				try {
					// Example: tapping the third row gives where_vod = 3 and requests
					// vod_item.php?parent_id=3.
					where_vod = position + 1;
					String URL = "http://app.vodsite.example/webservice/vod_item.php?parent_id="
							+ where_vod;

					String response = HttpUtils.post(context, URL, null);
					if (response == null) {
						response = HttpUtils.get(context, URL, null);
					}
					JSONArray jsonArray = new JSONArray(response);
					list_vod_item = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonData = jsonArray.getJSONObject(i);
						list_vod_item[i] = jsonData.getString("name");
					}

				} catch (Exception e) {
					Log.e("log_tag", e.toString());
					// If the fetch or parse fails, no dialog is opened, and list_vod_item may
					// still hold the previous row's names.
					return;
				}

				// The first dialog lists the sub-category names of the tapped row. Its click
				// handler resolves the chosen name to vod_item_id.
				AlertDialog.Builder dialog_item = new AlertDialog.Builder(
						getActivity());
				dialog_item.setTitle(R.string.choose);
				dialog_item.setItems(list_vod_item,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {

								try {
									// The chosen name is URL-encoded as UTF-8, so spaces and
									// non-ASCII titles survive the query string. Only element 0 of
									// the reply is used for the id.
									String URL = "http://app.vodsite.example/webservice/vod_item.php?parent_id="
											+ where_vod
											+ "&name="
											+ URLEncoder.encode(list_vod_item[which], "UTF-8");
									// This writes the field response. The local one declared in
									// onItemClick is scoped to its try block, so it is not visible here.
									response = HttpUtils.post(context, URL,
											null);
									if (response == null) {
										response = HttpUtils.get(context, URL,
												null);
									}
									JSONArray jsonArray = new JSONArray(
											response);
									JSONObject jsonData = jsonArray
											.getJSONObject(0);
									vod_item_id = jsonData.getInt("id");
								} catch (Exception e) {
									Log.e("log_tag", e.toString());
									return;
								}

								// these categories have one more sub-level before the lectures
								if (vod_item_id == 4  || vod_item_id == 5
										|| vod_item_id == 6 || vod_item_id == 9
										|| vod_item_id == 14
										|| vod_item_id == 15
										|| vod_item_id == 17
										|| vod_item_id == 31
										|| vod_item_id == 32
										|| vod_item_id == 33) {

									// Special categories list a further level of names from
									// vod_item_item.php. These are plain names, with no "(menuid)"
									// suffix.
									try {
										String URL = "http://app.vodsite.example/webservice/vod_item_item.php?parent_id="
												+ vod_item_id;
										response = HttpUtils.post(context, URL,
												null);
										if (response == null) {
											response = HttpUtils.get(context,
													URL, null);
										}
										JSONArray jsonArray = new JSONArray(
												response);
										list_vod_item_item = new String[jsonArray
												.length()];
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonData = jsonArray
													.getJSONObject(i);
											list_vod_item_item[i] = jsonData
													.getString("name");
										}

									} catch (Exception e) {
										Log.e("log_tag", e.toString());
										return;
									}

								} else {

									// The loop body runs once: it ends either with return on
									// failure or with break after success.
									do {
										try {
											String URL = "http://edu.vodsite.example/android_category/"+ Integer.toString(vod_item_id);
											introduction = vod_item_id;
											response = HttpUtils.post(context, URL, null);
											if (response == null) {
												response = HttpUtils.get(context, URL, null);
											}
											JSONArray jsonArray = new JSONArray(response);
											list_vod_item_item = new String[jsonArray.length()];
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonData = jsonArray.getJSONObject(i);
												// Entries are shown as title(menuid), for example
												// title "Foo" with menuid 12 gives "Foo(12)". Later
												// handlers split this text back into its two parts.
												list_vod_item_item[i] = jsonData.getString("title")
														+ "("
														+ jsonData.getString("menuid")
														+ ")";
											}
										} catch (Exception e) {
											Log.e("log_tag", e.toString());
											return;
										}
										break;
									} while (true);
								}

								// The second dialog's content depends on the branch: sub-category
								// names for special ids, lecture entries otherwise.
								AlertDialog.Builder dialog_item_item = new AlertDialog.Builder(
										getActivity());
								dialog_item_item.setTitle(R.string.choose);
								dialog_item_item
										.setItems(
												list_vod_item_item,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															final DialogInterface dialog,
															final int which) {

														// vod_item_id is unchanged since the first dialog,
														// so this repeats the same special-id test to decide
														// which kind of item was clicked.
														if (vod_item_id == 4
																|| vod_item_id == 5
																|| vod_item_id == 6
																|| vod_item_id == 9
																|| vod_item_id == 14
																|| vod_item_id == 15
																|| vod_item_id == 17
																|| vod_item_id == 31
																|| vod_item_id == 32
																|| vod_item_id == 33) {

															try {
																// The chosen sub-category name and the current
																// vod_item_id are used to look up vod_item_item_id
																// from element 0 of the reply.
																String URL = "http://app.vodsite.example/webservice/vod_item_item.php?parent_id="
																		+ vod_item_id
																		+ "&name="
																		+ URLEncoder.encode(list_vod_item_item[which], "UTF-8");
																response = HttpUtils.post(context, URL, null);
																if (response == null) {
																	response = HttpUtils.get(context, URL, null);
																}
																JSONArray jsonArray = new JSONArray(response);
																JSONObject jsonData = jsonArray.getJSONObject(0);
																vod_item_item_id = jsonData.getInt("id");
															} catch (Exception e) {
																Log.e("log_tag", e.toString());
																return;
															}

															try {
																// Lists the lectures of the chosen sub-category as
																// title(menuid) for the third dialog.
																String URL = "http://edu.vodsite.example/android_category/"+ Integer.toString(vod_item_item_id);
																introduction = vod_item_item_id;
																response = HttpUtils.post(context, URL, null);
																if (response == null) {
																	response = HttpUtils.get(context, URL, null);
																}
																JSONArray jsonArray = new JSONArray(response);
																list_vod_item_item_item = new String[jsonArray.length()];
																for (int i = 0; i < jsonArray.length(); i++) {
																	JSONObject jsonData = jsonArray.getJSONObject(i);
																	list_vod_item_item_item[i] = jsonData.getString("title")+ "(" + jsonData.getString("menuid")+ ")";
																}
															} catch (Exception e) {
																Log.e("log_tag", e.toString());
																return;
															}

															// The third dialog appears only on the special-id
															// path. Its click handler does the matching and URL
															// building that the else branch below does at the
															// second level.
															AlertDialog.Builder dialog_item_item_item = new AlertDialog.Builder(
																	getActivity());
															dialog_item_item_item.setTitle(R.string.choose);
															dialog_item_item_item.setItems(
																	list_vod_item_item_item,
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				final DialogInterface dialog,
																				final int which) {

																			try {
																				// pid_cid is cleared first, so the check after the
																				// loop can tell whether any entry matched the chosen
																				// text.
																				pid_cid = "";
																				// The same category list is fetched again, because
																				// only the display strings were kept and pid, cid
																				// and mp4 must be read from the full entries.
																				String URL = "http://edu.vodsite.example/android_category/"+ Integer.toString(vod_item_item_id);
																				introduction = vod_item_item_id;
																				response = HttpUtils.post(context, URL, null);
																				if (response == null) {
																					response = HttpUtils.get(context, URL, null);
																				}
																				JSONArray jsonArray = new JSONArray(response);
																				for (int i = 0; i < jsonArray.length(); i++) {
																					// Items were built as "title(menuid)", so splitting
																					// at the last "(" gives both keys back, even for a
																					// title holding "(" of its own. For "Foo(12)", the
																					// title part is "Foo"; the tail "(12)" minus its
																					// first and last character gives "12".
																					JSONObject jsonData = jsonArray.getJSONObject(i);
																					// the item text is "title(menuid)"
																					if (((String) jsonData.get("title"))
																							.equals(list_vod_item_item_item[which].substring(
																									0,list_vod_item_item_item[which].lastIndexOf("(")))
																							&& jsonData
																							.getString(
																									"menuid")
																							.equals(list_vod_item_item_item[which]
																									.substring(list_vod_item_item_item[which].lastIndexOf("("),
																											list_vod_item_item_item[which].length())
																									.substring(1,
																											list_vod_item_item_item[which]
																													.substring(list_vod_item_item_item[which]
																															.lastIndexOf("("),list_vod_item_item_item[which]
																															.length())
																													.length() - 1))) {

																						// Example: pid "3" and cid "15" give pid_cid "3/15".
																						// If several entries match, the last one wins.
																						pid_cid = jsonData.getString("pid")+ "/"+ jsonData.getString("cid");
																						mp4 = jsonData.getBoolean("mp4");
																					}
																				}
																			} catch (Exception e) {
																				Log.e("log_tag", e.toString());
																				return;
																			}
																			// Returns without changing the static results when
																			// no entry matched the chosen text.
																			if (pid_cid.equals("")) return;

																			try {
																				String URL = "";
																				// Example: pid_cid "3/15" with mp4 true requests
																				// android_number/3/15/mp4/1/asc.
																				if (mp4 == true) {
																					URL = "http://edu.vodsite.example/android_number/"+ pid_cid+ "/mp4/1/asc";
																				} else {
																					URL = "http://edu.vodsite.example/android_number/"+ pid_cid+ "/mp3/1/asc";
																				}

																				response = HttpUtils.post(context, URL, null);
																				if (response == null) {
																					response = HttpUtils.get(context, URL, null);
																				}

																				// The reply must be an object with a "media" array
																				// and a numeric "count" string. Only the first media
																				// entry's mediapath is used.
																				JSONObject json = new JSONObject(response);
																				JSONArray jsonArr = json.getJSONArray("media");
																				episode = Integer.parseInt(json.getString("count"));
																				media = (String) jsonArr.getJSONObject(0).get("mediapath");
																			} catch (Exception e) {
																				e.printStackTrace();
																				return;
																			}

																			// Reassigns the shared SettingVod.settings to the
																			// "DATA" preferences before "VP" is read.
																			SettingVod.settings = getActivity().getSharedPreferences(
																					"DATA", Context.MODE_PRIVATE);

																			if (mp4 == true) {
																				// An empty or absent "VP" selects the default mp4
																				// host. Otherwise "VP" must parse as an integer, and
																				// values 0 to 6 choose a host.
																				if (SettingVod.settings.getString("VP", "").equals("")) {
																					vod_server = "tw2.vodsite.example";
																				} else {
																					// A number outside 0 to 6 matches no case, so
																					// vod_server keeps whatever it held from an earlier
																					// selection.
																					switch (Integer.parseInt(SettingVod.settings.getString("VP", ""))) {
																					case 0:
																						vod_server = "tw2.vodsite.example";
																						break;
																					case 1:
																						vod_server = "tw3.vodsite.example";
																						break;
																					case 2:
																						vod_server = "bj2.vodsite-cn.example:81";
																						break;
																					case 3:
																						vod_server = "bj3.vodsite-cn.example:81";
																						break;
																					case 4:
																						vod_server = "de1.vodsite.example";
																						break;
																					case 5:
																						vod_server = "hk1.vodsite.example";
																						break;
																					case 6:
																						vod_server = "media.s3.cloud.example";
																						break;
																					}
																				}
																			} else {
																				// The mp3 table differs from the mp4 table only in
																				// the default and in cases 0 and 1.
																				if (SettingVod.settings.getString("VP", "").equals("")) {
																					vod_server = "media.s3.cloud.example";
																				} else {
																					switch (Integer.parseInt(SettingVod.settings.getString("VP", ""))) {
																					case 0:
																						vod_server = "media.s3.cloud.example";
																						break;
																					case 1:
																						vod_server = "media.s3.cloud.example";
																						break;
																					case 2:
																						vod_server = "bj2.vodsite-cn.example:81";
																						break;
																					case 3:
																						vod_server = "bj3.vodsite-cn.example:81";
																						break;
																					case 4:
																						vod_server = "de1.vodsite.example";
																						break;
																					case 5:
																						vod_server = "hk1.vodsite.example";
																						break;
																					case 6:
																						vod_server = "media.s3.cloud.example";
																						break;
																					}
																				}
																			}

																			if (mp4 == true) {
																				mMediaPath = "http://"
																						+ vod_server
																						+ "/media/mp4/"
																						+ media;
																			} else {
																				mMediaPath = "http://"
																						+ vod_server
																						+ "/media/mp3/"
																						+ media;
																			}

																			value = list_vod_item_item_item[which];
																			// where_vod - 1 turns the one-based parent_id back
																			// into the row position, so this is the name of the
																			// tapped top-level row.
																			teaher = list_vod[where_vod - 1];
																			isClassify = true;
																			// Once the statics above are filled, control moves
																			// to tab 0 of IndexVod.
																			IndexVod.setTabSelection(0);
																		}
																	});
															dialog_item_item_item.show();

														} else {

															// Non-special path: the second-level choice is
															// already a lecture, so it is matched directly
															// against vod_item_id's category list.
															do {
																try {
																	pid_cid = "";
																	String URL = "http://edu.vodsite.example/android_category/"+ Integer.toString(vod_item_id);
																	introduction = vod_item_id;
																	response = HttpUtils.post(context, URL, null);
																	if (response == null) {
																		response = HttpUtils.get(context,URL, null);
																	}
																	JSONArray jsonArray = new JSONArray(
																			response);
																	// list_vod_item_item_item is reallocated here with
																	// the reply's length, but the loop below only
																	// matches entries and does not fill it.
																	list_vod_item_item_item = new String[jsonArray.length()];
																	for (int i = 0; i < jsonArray
																			.length(); i++) {
																		JSONObject jsonData = jsonArray
																				.getJSONObject(i);
																		// the item text is "title(menuid)"
																		if (((String) jsonData.get("title"))
																				.equals(list_vod_item_item[which].substring(
																						0,list_vod_item_item[which].lastIndexOf("(")))
																				&& jsonData
																				.getString(
																						"menuid")
																				.equals(list_vod_item_item[which]
																						.substring(list_vod_item_item[which].lastIndexOf("("),
																								list_vod_item_item[which].length())
																						.substring(1,
																								list_vod_item_item[which]
																										.substring(list_vod_item_item[which]
																												.lastIndexOf("("),list_vod_item_item[which]
																												.length())
																										.length() - 1))) {

																			pid_cid = jsonData.getString("pid")+ "/"+ jsonData.getString("cid");
																			mp4 = jsonData.getBoolean("mp4");
																		}
																	}

																} catch (Exception e) {
																	Log.e("log_tag",e.toString());
																	return;
																}
																// With no match, this returns before any media
																// request, leaving the previous statics untouched.
																if (pid_cid.equals("")) return;
																break;
															} while (true);

															// This repeats the media lookup from the third-level
															// handler, keyed by the pid_cid and mp4 matched at
															// this level.
															try {
																String URL = "";
																if (mp4 == true) {
																	URL = "http://edu.vodsite.example/android_number/"+ pid_cid+ "/mp4/1/asc";
																} else {
																	URL = "http://edu.vodsite.example/android_number/"+ pid_cid+ "/mp3/1/asc";
																}

																response = HttpUtils.post(context, URL, null);
																if (response == null) {
																	response = HttpUtils.get(context, URL, null);
																}

																JSONObject json = new JSONObject(response);
																JSONArray jsonArr = json.getJSONArray("media");
																episode = Integer.parseInt(json.getString("count"));
																media = (String) jsonArr.getJSONObject(0).get("mediapath");
															} catch (Exception e) {
																e.printStackTrace();
																return;
															}

															// This repeats the server choice, using the same
															// "VP" tables as the third-level handler.
															SettingVod.settings = getActivity().getSharedPreferences(
																	"DATA", Context.MODE_PRIVATE);

															if (mp4 == true) {
																if (SettingVod.settings.getString("VP", "").equals("")) {
																	vod_server = "tw2.vodsite.example";
																} else {
																	switch (Integer.parseInt(SettingVod.settings.getString("VP", ""))) {
																	case 0:
																		vod_server = "tw2.vodsite.example";
																		break;
																	case 1:
																		vod_server = "tw3.vodsite.example";
																		break;
																	case 2:
																		vod_server = "bj2.vodsite-cn.example:81";
																		break;
																	case 3:
																		vod_server = "bj3.vodsite-cn.example:81";
																		break;
																	case 4:
																		vod_server = "de1.vodsite.example";
																		break;
																	case 5:
																		vod_server = "hk1.vodsite.example";
																		break;
																	case 6:
																		vod_server = "media.s3.cloud.example";
																		break;
																	}
																}
															}

															else {
																if (SettingVod.settings.getString("VP",
																		"").equals("")) {
																	vod_server = "media.s3.cloud.example";
																} else {
																	switch (Integer
																			.parseInt(SettingVod.settings
																					.getString(
																							"VP",
																							""))) {
																	case 0:
																		vod_server = "media.s3.cloud.example";
																		break;
																	case 1:
																		vod_server = "media.s3.cloud.example";
																		break;
																	case 2:
																		vod_server = "bj2.vodsite-cn.example:81";
																		break;
																	case 3:
																		vod_server = "bj3.vodsite-cn.example:81";
																		break;
																	case 4:
																		vod_server = "de1.vodsite.example";
																		break;
																	case 5:
																		vod_server = "hk1.vodsite.example";
																		break;
																	case 6:
																		vod_server = "media.s3.cloud.example";
																		break;
																	}
																}
															}

															if (mp4 == true) {
																mMediaPath = "http://"
																		+ vod_server
																		+ "/media/mp4/"
																		+ media;
															} else {
																mMediaPath = "http://"
																		+ vod_server
																		+ "/media/mp3/"
																		+ media;
															}

															// On this path value is the second-level text, while
															// teaher still comes from the tapped top-level row.
															value = list_vod_item_item[which];
															teaher = list_vod[where_vod - 1];
															isClassify = true;
															IndexVod.setTabSelection(0);
														}

													}

												});
								// Shown only after the second-level list has loaded. Every earlier
								// failure returns before this point.
								dialog_item_item.show();
							}

						});

				dialog_item.show();
			}
		});

		// The inflated root is returned even when the top-level fetch failed; the list is then
		// empty.
		return vod_classify;
	}

	/**
	 * Must run before the adapter is set, since it binds lv_classify from the inflated layout.
	 */
	private void initView() {
		lv_classify = (ListView) vod_classify.findViewById(R.id.lv_classify);
	}

	/**
	 * Rows mirror list_vod. getItem and getItemId carry no data, and the click listener uses only
	 * the row position.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Safe to call after onCreateView, because list_vod is assigned on both the success
			// and the failure path.
			return list_vod.length;
		}

		@Override
		public Object getItem(final int position) {
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, final View contentView,
				final ViewGroup parent) {
			Holder holder = null;

			View views = contentView;
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// A new row is inflated and sized only when there is no view to reuse. Reused rows
			// keep their earlier layout and only get new text.
			if (views == null) {
				views = inflater.inflate(R.layout.setting_adapter, null);
				holder = new Holder();

				mdisplay = VodClassify.this.getResources().getDisplayMetrics();
				holder.tv = (TextView) views.findViewById(R.id.tv);

				// Pixels divided by dots per inch gives the physical size in inches, for example
				// 1920 px at 480 dpi gives 4.0.
				float height = mdisplay.heightPixels / mdisplay.ydpi;
				float width = mdisplay.widthPixels / mdisplay.xdpi;

				// The measured size is written to a new ScreenSize object, but no reference to it
				// is kept after getView returns.
				ScreenSize screensize = new ScreenSize();
				screensize.setHeight(height);
				screensize.setWidth(width);

				holder.view3 = views.findViewById(R.id.view3);
				holder.view4 = views.findViewById(R.id.view4);
				ViewGroup.LayoutParams lps3 = holder.view3.getLayoutParams();
				ViewGroup.LayoutParams lps4 = holder.view4.getLayoutParams();
				lps3.width = mdisplay.widthPixels;
				// Both views get the full screen width and a height proportional to it: a 720 px
				// wide screen gives (int) 16.67 = 16 px.
				lps3.height = (int) (mdisplay.widthPixels * 0.0231481481481481);
				lps4.width = mdisplay.widthPixels;
				lps4.height = (int) (mdisplay.widthPixels * 0.0231481481481481);

				holder.view3.setLayoutParams(lps3);
				holder.view4.setLayoutParams(lps4);

				// The text size is fixed at 20 sp on each new row.
				holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

				// The holder is stored in the row's tag, so a reused row skips the findViewById
				// lookups and the resizing.
				views.setTag(holder);
			} else {
				holder = (Holder) views.getTag();
			}

			// Row text comes from list_vod by position.
			holder.tv.setText(list_vod[position]);
			return views;
		}

		class Holder {
			TextView tv;
			View view3, view4;
		}

	}

	/**
	 * Fetches one URL off the UI thread with a plain GET, then parses the reply as a media
	 * listing.
	 */
	private class HttpAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(final String... params) {
			// Only the first parameter is used as the URL.
			return GET(params[0]);
		}

		@Override
		protected void onPostExecute(final String result) {
			// Expects a "media" array whose first element has "mediapath". A JSON error is printed
			// and otherwise ignored.
			try {
				JSONObject json = new JSONObject(result);
				String info = "";
				JSONArray articles = json.getJSONArray("media");
				info += "articles length = "
						+ json.getJSONArray("media").length();
				info += "\n--------\n";
				info += "names: " + articles.getJSONObject(0).names();
				info += "\n--------\n";
				info += "url: " + articles.getJSONObject(0).getString("mediapath");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns the body as text, "Did not work!" when the entity has no content, or "" when the
		 * request throws.
		 */
		private String GET(final String url) {
			InputStream inputStream = null;
			String result = "";
			try {

				// create HttpClient
				HttpClient httpclient = new DefaultHttpClient();

				// make GET request to the given URL
				HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

				// receive response as inputStream
				inputStream = httpResponse.getEntity().getContent();

				// convert inputstream to string
				if (inputStream != null) {
					result = convertInputStreamToString(inputStream);
				} else {
					result = "Did not work!";
				}

			} catch (Exception e) {
				// The exception is only logged, so result stays "" and the caller receives an
				// empty string.
				Log.d("InputStream", e.getLocalizedMessage());
			}

			return result;
		}

		private String convertInputStreamToString(final InputStream inputstream)
				throws IOException {
			BufferedReader bufferedreader = new BufferedReader(
					new InputStreamReader(inputstream));
			String result = "", line = "";
			while ((line = bufferedreader.readLine()) != null) {
				// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
				result += line;
			}
			// The stream is closed only after a full read. If readLine throws, the exception
			// propagates to GET's catch before this line runs.
			inputstream.close();
			return result;
		}
	}

}
