/*
 * Lists the user's future or past bookings fetched from the server. onCreateView and the two tab
 * buttons call getMyBookings with a server action name. Its background task posts the device IMEI
 * and sync data. onPostExecute parses each bookingReqInfo entry into a BookingInfo, sorts the
 * entries and hands them to createMyBookingLayout, which rebuilds the rows. The isFuture field,
 * set before each fetch, picks the row icons, and tapping a row opens BookingDetailFragment for
 * that booking. The running task is kept in asynk so onDestroy can cancel it.
 */
package com.alvilix.odoconuser.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.ServerCommunication;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.pojo.BookingInfo;
import com.alvilix.odoconuser.pojo.Invoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class MyBookingsFragment extends Fragment implements android.view.View.OnClickListener
{
	View						rootView				= null;
	// Holds only the most recently started fetch; a quicker second tap replaces the reference, and
	// onDestroy cancels just that one.
	AsyncTask<String, Void, String>	asynk	= null;
	ArrayList<BookingInfo>		bookinginfoList	= null;
	// Starts true, so the first load shows future-style rows, matching the Future button
	// highlighted below.
	boolean isFuture=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_my_bookings, container, false);
		
		
		Button btnFuture=(Button)rootView.findViewById(R.id.btnFuture);
		btnFuture.setBackgroundColor(Color.BLACK);
		
		Button btnPrevious=(Button)rootView.findViewById(R.id.btnPrevious);
		btnPrevious.setBackgroundColor(getActivity().getResources().getColor(R.color.silver));
		btnFuture.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		
		LinearLayout linBookingsList=(LinearLayout)rootView.findViewById(R.id.linBookingsList);
		linBookingsList.removeAllViews();
		
		// When arguments exist, bookings load only if "tripcancel" is true; arguments without that
		// flag leave the list empty, since getBoolean defaults to false.
		Bundle cancelPushbundle = getArguments();
		if(cancelPushbundle != null)
		{
			boolean cancel=cancelPushbundle.getBoolean("tripcancel");
			if(cancel)
			{
				isFuture=true;
				getMyBookings("getFutureBookingInfo");
			}
		}
		else
		{
			getMyBookings("getFutureBookingInfo");
		}
		
		return rootView;
	}

	public void createMyBookingLayout(ArrayList<BookingInfo> bookinginfoList,boolean isFuture)
	{
		LinearLayout linBookingsList=(LinearLayout)rootView.findViewById(R.id.linBookingsList);
		// Cleared on every call, so each response fully replaces the previous rows.
		linBookingsList.removeAllViews();
		// A null or empty list shows a single message row instead of bookings.
		if(bookinginfoList==null || bookinginfoList.size()==0)
		{
			TextView tvNotrip=new  TextView(getActivity());
			tvNotrip.setText("No trips to show here");
			tvNotrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			tvNotrip.setBackgroundColor(getResources().getColor(R.color.orange));
			tvNotrip.setTypeface(Typeface.DEFAULT_BOLD);
			tvNotrip.setGravity(Gravity.CENTER);
			linBookingsList.addView(tvNotrip);
		}
		else
		{
			Log.d("ua", "my booking .................................. "+bookinginfoList.toString());
			for(int i=0;i<bookinginfoList.size();i++)
			{
				final BookingInfo bookingInfo=bookinginfoList.get(i);
				// Inflated without a parent, which is why the class suppresses the InflateParams
				// lint warning.
				final View typeView = getActivity().getLayoutInflater().inflate(R.layout.my_booking_header,null);
				ImageView typeIcon= (ImageView) typeView.findViewById(R.id.typeIcon);
				ImageView moreArrow= (ImageView) typeView.findViewById(R.id.moreArrow);
				TextView tvMyBookingAdress= (TextView) typeView.findViewById(R.id.tvMyBookingAdress);
				tvMyBookingAdress.setTypeface(Typeface.DEFAULT_BOLD);
				TextView tvMyBookingTime= (TextView) typeView.findViewById(R.id.tvMyBookingTime);
				linBookingsList.addView(typeView);
				// Future rows get the red icon and the "barrow" arrow, past rows the grey ones.
				if(isFuture)
				{
					typeIcon.setBackgroundResource(R.drawable.mybookings_red_scalled);
				}
				else
				{
					typeIcon.setBackgroundResource(R.drawable.mybookings_grey_scalled);
				}
				tvMyBookingAdress.setText(bookingInfo.getAddress());
				
				// Renders the pickup milliseconds through Date.toString, in the device's default
				// time zone.
				tvMyBookingTime.setText(""+new Date(bookingInfo.getPickupTime()));
				if(isFuture)
				{
					moreArrow.setBackgroundResource(R.drawable.barrow);
				}
				else
				{
					moreArrow.setBackgroundResource(R.drawable.garrw);
				}
				
				// thin separator line below each booking
				final TextView llColor=new TextView(getActivity());
				llColor.setBackgroundColor(Color.DKGRAY);
				// Each row captures its own final bookingInfo, so a tap opens the booking that row
				// shows, not the last one in the loop.
				typeView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						BookingDetailFragment bdf=new BookingDetailFragment();
						Bundle bndle=new Bundle();
						bndle.putParcelable("bookingdetail", bookingInfo);
						bdf.setArguments(bndle);
						Common.showFragmentAdd(getActivity(), bdf,true, FragmentTag.BOOKINGDETAIL.getTag());
					}
				});
				// The separator spans the full width and is 1 pixel tall.
				linBookingsList.addView(llColor, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			}
		}
		
	}
	
	// action is the server action name; the isFuture field decides row colours.
	public void getMyBookings(final String action)
	{
		// The action name travels as the execute argument and is read back as params[0].
		asynk=new AsyncTask<String, Void, String>()
				{	
				ProgressDialog progressDialog;
					@Override
					protected void onPreExecute()
					{
						progressDialog = Common.createProgressDiaolog(getActivity(), "Please wait...");
						progressDialog.show();
						super.onPreExecute();
					}
					@Override
					protected String doInBackground(String... params)
					{
						// The body has the form {"imei": ..., "genDevDetails": ...}; if putting a
						// value fails, the request is still sent with whatever was added.
						JSONObject main = new JSONObject();
						try
						{
							main.put("imei", State.getState().getDeviceIMEI());
							main.put("genDevDetails", ServerCommunication.SyncData());
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						// The raw response is returned unparsed; onPostExecute treats null or the
						// literal "exception" as a connection failure.
						String response=Common.prepareHTTPRequest(main.toString(),params[0],"deviceData");
						Log.d("ua", " my booking response "+response);
						return response;
					}
					protected void onPostExecute(String response) 
					{
						if(progressDialog!=null)
						{
							progressDialog.cancel();
						}
						if (response != null && !response.equalsIgnoreCase("exception"))
						{
							try
							{
								JSONObject obj=new JSONObject(response);
								// Only a response containing bookingReqInfo builds a list; any
								// other valid JSON falls to the empty-message row.
								if (obj.has("bookingReqInfo"))
								{
									bookinginfoList=new ArrayList<BookingInfo>();
									JSONArray bookingInfoArray= (JSONArray) obj.get("bookingReqInfo");
									Log.d("ua", "booking array.................. "+bookingInfoArray.toString());
									for(int i=0;i<bookingInfoArray.length();i++)
									{
										JSONObject bookingInfoJson= (JSONObject) bookingInfoArray.get(i);
										BookingInfo bookingInfo=new BookingInfo();
										
										// String fields are read only when the key is present and
										// not JSON null, so absent values leave the BookingInfo
										// defaults untouched.
										if(!bookingInfoJson.isNull("status"))
										{
											String status=(String) bookingInfoJson.get("status");
											bookingInfo.setStatus(status);
										}	
										if(!bookingInfoJson.isNull("bookingSerTypeName"))
										{
											String serviceType=(String)bookingInfoJson.get("bookingSerTypeName");
											bookingInfo.setServiceType(serviceType);
										}
										if(!bookingInfoJson.isNull("tripReportingPlace"))
										{
											String tripReportingPlace=(String)bookingInfoJson.get("tripReportingPlace");
											bookingInfo.setAddress(tripReportingPlace);
										}
										if(!bookingInfoJson.isNull("bookingVehTypeName"))
										{
											String vehTypeName=(String) bookingInfoJson.get("bookingVehTypeName");
											bookingInfo.setVhType(vehTypeName);
										}
										if(!bookingInfoJson.isNull("bookingRefNum"))
										{
											String bookingRefNo=(String) bookingInfoJson.get("bookingRefNum");
											bookingInfo.setBrNO(bookingRefNo);
										}
										// tripReportingDate is applied first; a non-null
										// bookingTime below overwrites it, so bookingTime wins
										// when both are present.
										if(bookingInfoJson.has("tripReportingDate"))
										{
											
											long bookingTime=(long) bookingInfoJson.get("tripReportingDate");
											bookingInfo.setPickupTime(bookingTime);
										}
										if(bookingInfoJson.has("bookingTime"))
										{
											
											Object bookingTimeString= bookingInfoJson.get("bookingTime");
											// A JSON null bookingTime is skipped; otherwise its
											// string form is parsed, e.g. "1500000000000" becomes
											// that long value.
											if(bookingTimeString!=JSONObject.NULL)
											{
												long bookingTime=Long.parseLong(bookingTimeString.toString());
												bookingInfo.setPickupTime(bookingTime);
											}
										}
										if(bookingInfoJson.has("bookingType"))
										{
											// The casts in this block need the exact boxed type,
											// such as Integer or Boolean. Another type
											// throws ClassCastException, which the JSONException
											// handler below does not catch.
											int bookingType=(int) bookingInfoJson.get("bookingType");
											bookingInfo.setRideType(bookingType);
										}
										if(bookingInfoJson.has("tripId"))
										{
											int tripId=(int) bookingInfoJson.get("tripId");
											bookingInfo.setTripId(tripId);
										}
										if(bookingInfoJson.has("tripSpId"))
										{
											int tripSpId=(int) bookingInfoJson.get("tripSpId");
										}
										if(!bookingInfoJson.isNull("spName"))
										{
											String tripSpName=(String) bookingInfoJson.get("spName");
											bookingInfo.setSpName(tripSpName);
										}
										if(!bookingInfoJson.isNull("spMobile"))
										{
											String spMobile=(String) bookingInfoJson.get("spMobile");
											bookingInfo.setSpMobile(spMobile);
										}
										if(!bookingInfoJson.isNull("tripVehicleRegNo"))
										{
											String vehRegNo=(String) bookingInfoJson.get("tripVehicleRegNo");
											bookingInfo.setVehicleRegNo(vehRegNo);
										}
										if(!bookingInfoJson.isNull("tripVehMake"))
										{
											String vehMake=(String)bookingInfoJson.get("tripVehMake");
											bookingInfo.setMake(vehMake);
										}
										if(!bookingInfoJson.isNull("tripVehModel"))
										{
											String tripVehModel=(String) bookingInfoJson.get("tripVehModel");
											bookingInfo.setModel(tripVehModel);
										}
										if(!bookingInfoJson.isNull("tripDriverName"))
										{
											String drverName=(String) bookingInfoJson.get("tripDriverName");
											bookingInfo.setDriverName(drverName);
										}
										if(!bookingInfoJson.isNull("driverMobNo"))
										{
											String driverMobNo=(String) bookingInfoJson.get("driverMobNo");
											bookingInfo.setDriverMobile(driverMobNo);
										}
										if(bookingInfoJson.has("distance"))
										{
											// Accepts any JSON number and narrows it to float,
											// e.g. an integer 12 becomes 12.0f.
											double distance=((Number) bookingInfoJson.get("distance")).doubleValue();
											bookingInfo.setDistance((float)distance);
										}
										if(bookingInfoJson.has("arrivingTime"))
										{
											int arrivingTime=(int) bookingInfoJson.get("arrivingTime");
											bookingInfo.setArrivingTime(arrivingTime);
										}
										if(bookingInfoJson.has("bookingReqId"))
										{
											int bookingReqId=(int) bookingInfoJson.get("bookingReqId");
											bookingInfo.setBookingReqId(bookingReqId);
										}
										if(bookingInfoJson.has("isCancellable"))
										{
											boolean isCancelable=(boolean) bookingInfoJson.get("isCancellable");
											bookingInfo.setCancelable(isCancelable);
										}
										
										if(bookingInfoJson.has("bookingPaymentOption"))
										{
											int bookingPaymentOption=(int) bookingInfoJson.get("bookingPaymentOption");
											bookingInfo.setBookingPaymentOption(bookingPaymentOption);
										}
										
										if(bookingInfoJson.has("InvoiceDetails"))
										{
											// All three invoice keys must be present, because get
											// throws JSONException when a key is missing; that
											// aborts the whole response and leaves the previous
											// rows on screen.
											JSONObject invoiceDetails=(JSONObject)bookingInfoJson.get("InvoiceDetails");
											Object kmsTravelled=invoiceDetails.get("kmsTravelled");
											Object minsTravelled=invoiceDetails.get("minsTravelled");
											Object totalAmount=invoiceDetails.get("totalAmount");
											
											Invoice invoice=new Invoice();
											// Values are normalised through parsing, e.g. "12"
											// becomes "12.0". A minutes value such as "35.5"
											// becomes "35".
											invoice.setTravelledKms(""+Float.parseFloat(kmsTravelled.toString()));
											invoice.setTravelledMins(""+(int) Float.parseFloat(minsTravelled.toString()));
											invoice.setTotalAmount(""+Float.parseFloat(totalAmount.toString()));
											bookingInfo.setInvoice(invoice);
										}
										bookinginfoList.add(bookingInfo);
									}
									
								// here some data available	
									Collections.sort(bookinginfoList, new DateComparator());
									// Passes the field's value at the moment the response arrives,
									// so if the tab changed meanwhile, the icons follow the newer
									// tab.
									createMyBookingLayout(bookinginfoList,MyBookingsFragment.this.isFuture);
								}
								else
								{
									// here no data
									createMyBookingLayout(null,true);
								}
							}
							catch (JSONException e)
							{
								// On a parse error nothing is rendered, and the earlier rows stay
								// on screen with the dialog already closed.
								e.printStackTrace();
							}
						}
						else
						{
							Toast.makeText(getActivity(), "Not able to connect to ODOCON", Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(response);
					}
					// After cancel, onPostExecute does not run, so the dialog must be closed here
					// instead.
					@Override
					protected void onCancelled()
					{
						if(progressDialog!=null)
						{
							progressDialog.cancel();
						}
					}
				}.execute(action);
		
	}
	
	@Override
	public void onDestroy()
	{
		if(asynk!=null)
		{
			// cancel(true) also interrupts a running request, and the result is then never
			// delivered to onPostExecute.
			asynk.cancel(true);
		}
		super.onDestroy();
	}
	
	// sorts bookings by pickup time, latest first
	public class DateComparator implements Comparator<BookingInfo>
	{
	    @Override
	    public int compare(BookingInfo bookinginfo1, BookingInfo bookinginfo2)
	    {
	        // Example: pickup times of 100 and 200 compare as 1, so the booking at 200 is placed
	        // first; equal times keep their relative order, since the sort is stable.
	        return bookinginfo1.getPickupTime() < bookinginfo2.getPickupTime() ? 1 : (bookinginfo1.getPickupTime() > bookinginfo2.getPickupTime() ? -1 : 0);
	    }
	}
	
	@Override
	public void onClick(View v)
	{
		// Decides by the button's text: any button not labelled exactly "Future" loads past
		// bookings.
		if(((Button)v).getText().toString().equals("Future"))
		{
			isFuture=true;
			// The tapped tab turns black and the other silver before the new fetch starts.
			rootView.findViewById(R.id.btnFuture).setBackgroundColor(Color.BLACK);
			rootView.findViewById(R.id.btnPrevious).setBackgroundColor(getActivity().getResources().getColor(R.color.silver));
			getMyBookings("getFutureBookingInfo");
		}
		else
		{
			isFuture=false;
			rootView.findViewById(R.id.btnPrevious).setBackgroundColor(Color.BLACK);
			rootView.findViewById(R.id.btnFuture).setBackgroundColor(getActivity().getResources().getColor(R.color.silver));
			getMyBookings("getPastBookingInfo");
		}
		
	}
	
}
