/*
 * Shows a search screen over the rental map. Saved addresses that have coordinates are listed
 * first. Once the typed text is longer than three characters, each change starts a remote place
 * lookup whose results replace the list. Tapping an entry, saved or remote, asks the
 * `RentFragment` found by tag to move its map there, then removes this fragment and pops the back
 * stack. The `searchLocation` field holds the lookup in flight, so a newer keystroke, or
 * `onDestroy`, can cancel it.
 */
package com.alvilix.odoconuser.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.CustomList;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.pojo.Address;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment{
	View rootView=null;
	/**
	 * This is the current remote lookup. It stays `null` until the first query longer than three
	 * characters.
	 */
	AsyncTask<Void, Void, ArrayList<Address>> searchLocation=null;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search, container,
                false);

		RelativeLayout rl=(RelativeLayout) rootView.findViewById(R.id.relativeLayout);

		// consume clicks so they do not reach views underneath
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {



			}
		});
		searchLocation();
		return rootView;
	}
	public void searchLocation()
	{
		Log.d("debug", "searchLocation ()......................");
		// The field takes focus as soon as the screen opens so the user can type straight away.
		final EditText search=(EditText) rootView.findViewById(R.id.etSearchFrag);
		search.setFocusableInTouchMode(true);
		search.requestFocus();
		search.setSelection(0);
		final ArrayList<Address> address=State.getState().db.getAllValidAddress();
		// The array is the same size as `address` so that a tapped position indexes both. An
		// address whose latitude or longitude is 0 gets no label and leaves a `null` entry at its
		// slot.
		String[] addList=new String[address.size()];
		for(int i=0;i<address.size();i++)
		{
			Address ad = address.get(i);
			if (ad.getLat() != 0 && ad.getLng() != 0) {
				addList[i]=ad.getAddressName();
			}
		}
		CustomList adapter = new CustomList(getActivity(), addList,true);
		final ListView list=(ListView) rootView.findViewById(R.id.list);


		list.setAdapter(adapter);
		list.setVisibility(View.VISIBLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// `position` is used directly as an index into `address`, which relies on the two
				// lists lining up as described above.
				Fragment rentFrag=	getFragmentManager().findFragmentByTag(FragmentTag.RENT.getTag());
				if (rentFrag!=null) {
					Address adressItem = address.get(position);
					((RentFragment)rentFrag).navigateMap(adressItem.getLat(), adressItem.getLng());

				}

				FragmentManager fm = getActivity().getSupportFragmentManager();
				// The fragment is removed and the back stack popped. `executePendingTransactions`
				// then applies both at once instead of waiting for the next main-loop pass.
				fm.beginTransaction().remove(SearchFragment.this).commit();
				fm.popBackStack();

				fm.executePendingTransactions(); 
			}

		});
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// The lookup only starts above three characters. For example, typing "Pune" fires
				// a query at the fourth letter, and each later keystroke cancels the previous task
				// before starting a new one.
				if(s.length()>3){
					if(searchLocation!=null){
						// `cancel(true)` also interrupts the worker thread, and a cancelled task
						// never reaches `onPostExecute`, so stale results can't overwrite newer
						// ones.
						searchLocation.cancel(true);
					}
					searchLocation =new AsyncTask<Void, Void, ArrayList<Address>>() {
						ProgressDialog progressDialog;
						String add = "", city = "city";
						// The text is read here, on the UI thread, because the user may keep typing
						// while doInBackground runs.
						String text = s.toString();
						@Override
						protected void onPreExecute() {
							// While the lookup runs, the field is narrowed to the display width
							// minus 35 dp (converted by `Common.convertDipToPx`) to make room for
							// the header progress bar.
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(State.getState().getDisplayWidth()-Common.convertDipToPx(35,getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
							search.setLayoutParams(lp);
							ProgressBar pbHeaderProgress=(ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
							pbHeaderProgress.setVisibility(View.VISIBLE);
							super.onPreExecute();
						}
						@Override
						protected ArrayList<Address> doInBackground(Void... params) {
							ArrayList<Address> sugetionList=new ArrayList<Address>();
							HttpURLConnection con = null;
							try {
								// The typed text goes into the URL path, encoded so that a space
								// works, and limit=3 caps the reply at three results.
								String url = State.getState().getSearchUrl()+URLEncoder.encode(text, "UTF-8").replace("+", "%20")+"?format=json&limit=3";

								Log.d("debug" , "url for reverse "+url);
								URL objUrl = new URL(url);
								con = (HttpURLConnection) objUrl.openConnection();
								con.setRequestMethod("GET");
								// The connection sends a browser-style `User-Agent` header, and
								// the 40-second limits apply to both connecting and reading.
								con.setRequestProperty("User-Agent", "Mozilla/5.0");
								con.setReadTimeout(40 * 1000);
								con.setConnectTimeout(40 * 1000);
								BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
								String inputLine;
								StringBuffer response = new StringBuffer();
								// The reply lines are joined without separators, which is harmless
								// for JSON.
								while ((inputLine = in.readLine()) != null) {
									response.append(inputLine);
								}		
								if (!response.toString().equals("")) { 
									response.toString();
								}
								Log.d("ua","nominatim response "+response.toString());
								// The reply must be a top-level JSON array. Anything else throws
								// `JSONException` and leaves the list empty.
								JSONArray jsonArray=new JSONArray(response.toString());
								if(jsonArray!=null){
									if(jsonArray.length()>0){
										for(int i=0;i<jsonArray.length();i++)
										{
											JSONObject jsonObj=(JSONObject)jsonArray.get(i);
											Address address = new Address();
											if (jsonObj.has("display_name")) {
												// Each field is optional. An entry without "lat" or
												// "lon" is still added with its default coordinate,
												// and one without "display_name" gets no text.
												address.setAddress((String) jsonObj.get("display_name"));
											}
											if(jsonObj.has("lat"))
											{
												// The service returns coordinates as strings, so
												// they are parsed to `float` here.
												float lat=Float.parseFloat((String) jsonObj.get("lat"));

												address.setLat(lat);
											}
											if(jsonObj.has("lon"))
											{
												float lng=Float.parseFloat((String) jsonObj.get("lon"));
												address.setLng(lng);
											}
											sugetionList.add(address);
										}
									}
								}

							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (ProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								if (con != null) {
									con.disconnect();
								}
							}
							// Whatever was collected is returned even after an error, so the
							// result may be partial or empty but is never `null`.
							return sugetionList;
						}

						@Override
						protected void onPostExecute(final ArrayList<Address> address) {
							if (progressDialog != null) {
								progressDialog.cancel();
							}

							// This restores the full field width and hides the progress bar,
							// undoing `onPreExecute`.
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							search.setLayoutParams(lp);
							ProgressBar pbHeaderProgress=(ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
							pbHeaderProgress.setVisibility(View.GONE);
							// Because `doInBackground` always returns a list, this branch always
							// runs. An empty reply replaces the saved addresses with an empty
							// list.
							if(address!=null){
								String[] addList=new String[address.size()];
								for(int i=0;i<address.size();i++)
								{
									addList[i]=address.get(i).getAddress();
								}
								CustomList adapter = new CustomList(getActivity(), addList,false);
								// This list is found through the activity rather than `rootView`.
								final ListView list=(ListView) getActivity().findViewById(R.id.list);
								list.setAdapter(adapter);
								list.setVisibility(View.VISIBLE);

								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
															int position, long id) {
										// The list is hidden first so it disappears at once,
										// before the fragment is removed below.
										list.setVisibility(View.GONE);
										Fragment rent=	getActivity().getSupportFragmentManager().findFragmentByTag(FragmentTag.RENT.getTag());
										if (rent!=null) {
											((RentFragment)rent).navigateMap(address.get(position).getLat(), address.get(position).getLng());

										}
										FragmentManager fm = getActivity().getSupportFragmentManager();
										fm.beginTransaction().remove(SearchFragment.this).commit();
										fm.popBackStack();

										fm.executePendingTransactions(); 
									}

								});

							}

							super.onPostExecute(address);
						}
					}.execute();
				}


			}

		});
	}

	@Override
	public void onDestroy() {
		// A lookup still running when the screen closes is dropped, as its reply has no screen
		// to fill.
		if(searchLocation!=null){
			searchLocation.cancel(true);
		}
		super.onDestroy();
	}
}
