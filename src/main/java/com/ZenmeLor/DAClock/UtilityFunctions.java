/*
 * Fetches current weather for the stored location and saves it, and formats weekday labels.
 * UpdateWeather runs four steps in order: build a geocode URL, request a WOEID, request the
 * forecast for it, and parse the reply. Each step's string is the next step's input. The
 * "CurioClock" preferences are shared state: Latitude, Longitude, LocationMethod and UseLoc are
 * read, and City, TemperatureF, TemperatureC and Condition are written. Both HTTP requests block
 * the calling thread.
 */
package com.ZenmeLor.DAClock;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.text.Html;
import android.text.Spanned;

import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class UtilityFunctions{

	  /**
	   * Chunk size, in chars, for reading HTTP bodies.
	   */
	  private static final int BUFFER_SIZE = 2000; 
	  public enum 	AdapterType { EPlayListAdapter, EAlarmAdapter, EEventAdapter } ;
	  public enum 	AlarmToneType {EMobileLibrary,ESDCardSongs, EPlaylists};
	 
	  /**
	   * Runs the network and parse steps in sequence, and no step throws. A failure passes an
	   * empty string or "-1" forward, and the final parse then fails without writing any
	   * preference, so the previously stored weather stays.
	   */
	  public static void UpdateWeather(Context iContext)
	  {
		  //1.Make a URL for the Weather Request 
		  String URL  = MakeUrlForWeatherRequest(iContext);
		  //2.Send a Http Request to the Yahoo Weather Location presentation Layer
		  String WOEID 	= HttpRequestForWOEID(URL);
		  
		  //3.send another Http Request for weather.  
		  String Response	= HttpRequestForWeather( WOEID);
		  
		  //4.Parse the weather response and store it. 
		  ParseWebResponseForWeather(Response, iContext);
 	  }
	  
	  /*
	   * Builds the Yahoo geocode URL for the stored location 
	   * and saves the city name to the preferences. 
	   */
	  private static String MakeUrlForWeatherRequest(Context context)
	  {
		  String AppId 		= "YOUR_YAHOO_APP_ID";
		  String URL		= ""; 
		  Geocoder myLocation 		= new Geocoder(context); 
		  
		  // This is the same preferences file the parsed weather is written to.
		  SharedPreferences settings = context.getSharedPreferences("CurioClock", Context.MODE_PRIVATE);
		  String Latitude 	= settings.getString("Latitude","");
		  String Longitude 	= settings.getString("Longitude","");
		  // Without a stored coordinate pair no request can be built; the empty URL makes every
		  // later step fail quietly.
		  if(Latitude.length() <= 0 || Longitude.length() <= 0)
		  {
			  return URL;
		  }
		  // These parses sit outside the try, so a stored coordinate that is not numeric throws
		  // NumberFormatException out of UpdateWeather.
		  double lat = Double.valueOf(Latitude);
		  double lon = Double.valueOf(Longitude);
		  
		    String place = "";
		    try {
				String City 			= "";
				String locType = settings.getString("LocationMethod","Automatic");
				// Manual mode sends the user-entered text as the place, and the coordinates play
				// no part in the lookup.
				if(locType.equals("Manual"))
				{
					// An empty UseLoc stores an empty City and sends an empty place.
					City = settings.getString("UseLoc", "");
					place = City;
					SharedPreferences.Editor edit = settings.edit();
					edit.putString("City", City);
					edit.commit();
				}
				else
				{
					// Each lookup takes only the first geocoder match; an empty result list
					// throws, leaving place empty and "City" unchanged.
					City 	= myLocation.getFromLocation(lat, lon,1).get(0).getLocality();
					String State 			= myLocation.getFromLocation(lat, lon,1).get(0).getAdminArea();
					String Country 			= myLocation.getFromLocation(lat, lon,1).get(0).getCountryName();
					// The parts are joined with spaces, which HttpRequestForWOEID later turns into
					// %20.
					place = City + " " + State + " " + Country;   
					SharedPreferences.Editor edit = settings.edit();
					edit.putString("City", City);
					edit.commit();
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		  
		  if(place != null)
		  {
		    URL = "http://where.yahooapis.com/geocode?location="+place+"&flags=J&gflags=R&appid="+AppId;
		  }
		  return URL; 
	  }
	  
	  private static String HttpRequestForWOEID(String URL)
	  {
		  // The place text is appended unencoded, so spaces have to become %20 for the request
		  // line to be valid.
		  URL			    	= URL.replaceAll(" ", "%20");
		  String str_Response	= "";
		  
		  try
		  {
		    HttpGet get  		= new HttpGet(URL);
		    // A new client is created for every request.
		    HttpClient client   = new DefaultHttpClient();
		    HttpResponse  response 		= client.execute(get);
		    HttpEntity Httpentity 		= response.getEntity();

		    //Converting the Http entity into a String.  
		    InputStreamReader 	isr 	   = new InputStreamReader(Httpentity.getContent());
		    
		    char [] data 			   = new char[BUFFER_SIZE];
		    
		    // read returns -1 at end of stream; only the charRead characters actually filled are
		    // appended.
		    for(int charRead; (charRead = isr.read(data))>0;)
		    {
		      String readString = String.copyValueOf(data, 0, charRead);
		      str_Response += readString;
		      data = new char[BUFFER_SIZE];
		    }
		  }
		  catch (Exception e) 
		  {
		    e.printStackTrace();
		  }
		  // After a network failure str_Response is still empty, so the parse returns "-1".
		  String WOEID = ParseWebResponseForWOEID(str_Response);
		  
		  return WOEID;
	  }
	  
	  private static String ParseWebResponseForWOEID(String str_Response)
	  {
		// Stays "-1" when the response is empty or lacks ResultSet.Results; only the first
		// result's woeid is used.
		String WOEID 		= "-1";
		JSONObject jObject1;
		try {
			jObject1 = new JSONObject(str_Response);
	 	  	JSONObject ResultSet = jObject1.getJSONObject("ResultSet");
	 	  	JSONArray Results 	 = ResultSet.getJSONArray("Results");
	 	  	JSONObject WOEIDObj  = Results.getJSONObject(0);
	 	  	WOEID = WOEIDObj.getString("woeid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	   return WOEID;
	  }
	  
	  private static String HttpRequestForWeather (String aWOEID)
	  {
		  String str_WeatherURL="";
		  String str_Response="";
		  HttpClient client;
		  HttpGet get = null;
		  String query ="";
		  // u=f asks for Fahrenheit, which the parser below treats as its base unit.
		  query = "SELECT * FROM weather.forecast WHERE woeid=" + aWOEID + "&d=2&u=f"; 
		  // A WOEID of "-1" is still sent. Nothing is stored unless the reply contains the whole
		  // query.results.channel path.
		  str_WeatherURL = "http://query.yahooapis.com/v1/public/yql?q="+query+"&format=json";
		  str_WeatherURL = str_WeatherURL.replaceAll(" ", "%20");

		  client =  new DefaultHttpClient();
		  HttpResponse  response;
		  try
		  {  
		    get = new HttpGet(str_WeatherURL);
		    response 		= client.execute(get);
		    HttpEntity Httpentity 		= response.getEntity();

		    //Converting the Http entity into a String.  
		    InputStreamReader 	isr 	   = new InputStreamReader(Httpentity.getContent());
		    
		    char [] data 			   = new char[BUFFER_SIZE];
		    
		    for(int charRead; (charRead = isr.read(data))>0;)
		    {
		      String readString = String.copyValueOf(data, 0, charRead);
		      str_Response += readString;
		      data = new char[BUFFER_SIZE];
		    }
		  }
		  catch (Exception e) 
		  {
			  e.printStackTrace();
		  }
		  
		  return str_Response; 
	  }
	  
	  private static void ParseWebResponseForWeather(String aResponse, Context context)
	  {
		  String City 			= "";
		  
		  String TemperatureF 	= "";
		  String TemperatureC 	= "";
		  int F = 0; 
		  int C = 0;
		  String Condition 		= "";
		  
		  try {
			  // All three values go through one editor and are committed together only after every
			  // field has parsed. A missing key leaves all stored weather as it was.
			  SharedPreferences weatherPref = context.getSharedPreferences("CurioClock", Context.MODE_PRIVATE);
			  SharedPreferences.Editor edit 	= weatherPref.edit();
			  JSONObject jObject 	= new JSONObject(aResponse);
		      JSONObject query 		= jObject.getJSONObject("query");
		      JSONObject results 	= query.getJSONObject("results");
		      JSONObject channel 	= results.getJSONObject("channel");
		      JSONObject item 		= channel.getJSONObject("item");
		      JSONObject condition  = item.getJSONObject("condition");
		      JSONObject location   = channel.getJSONObject("location");
		    
		      City 					= location.getString("city");
		      TemperatureF 			= condition.getString("temp");
		      Condition 			= condition.getString("text");
		      
		      // A non-integer temp throws here, so nothing is committed. Celsius uses integer
		      // division, truncating toward zero: 100F gives 340/9 = 37, and 0F gives -160/9 =
		      // -17.
		      F = Integer.parseInt(TemperatureF);
		      C = ((F-32)*5)/9;
		      TemperatureC 			= String.valueOf(C);
		      //Update shared Pref here. 
		      edit.putString("TemperatureF", TemperatureF);
		      edit.putString("TemperatureC", TemperatureC);
		      edit.putString("Condition", Condition);
		      edit.commit();
		      
		  } catch (Exception e) {
			 e.printStackTrace();
		  }
		  
	  }

	  /**
	   * Returns a fixed Saturday-first week row with today's abbreviation bold and underlined.
	   */
	  public static Spanned GetDay()
	  { 
		  // Today is taken from the current time in the device's default time zone.
		  Calendar calendar = Calendar.getInstance(); 
		  
		  int Day = calendar.get(Calendar.DAY_OF_WEEK);
		  Spanned days = null;
		  switch(Day)
		  {
		  case Calendar.MONDAY:
			  // fromHtml turns the b and u tags into bold and underline spans. The order of the
			  // labels never changes; only the marked one moves.
			  days = Html.fromHtml("SAT SUN <b><u>MON</u></b> TUE WED THU FRI");
			  return days;
		  case Calendar.TUESDAY:
			  days = Html.fromHtml("SAT SUN MON <b><u>TUE</u></b> WED THU FRI");
			  return days;
		  case Calendar.WEDNESDAY:
			  days = Html.fromHtml("SAT SUN MON TUE <b><u>WED</u></b> THU FRI");
			  return days;
		  case Calendar.THURSDAY:
			  days = Html.fromHtml("SAT SUN MON TUE WED <b><u>THU</u></b> FRI");
			  return days;
		  case Calendar.FRIDAY:
			  days = Html.fromHtml("SAT SUN MON TUE WED THU <b><u>FRI</u></b>");
			  return days;
		  case Calendar.SATURDAY:
			  days = Html.fromHtml("<b><u>SAT</u></b> SUN MON TUE WED THU FRI");
			  return days;
		  case Calendar.SUNDAY:
			  days = Html.fromHtml("SAT <b><u>SUN</u></b> MON TUE WED THU FRI");
			  return days;
		  } 
		  return days;
	  }
	  
	  /**
	   * iDay is a Calendar.DAY_OF_WEEK value (SUNDAY = 1 to SATURDAY = 7); any other value returns
	   * null.
	   */
	  public static String GetDay(int iDay)
	  { 
		  // These labels match the ones in the row above; Calendar.MONDAY (2) gives "MON".
		  switch(iDay)
		  {
		  case Calendar.MONDAY:
			  return "MON"; 
		  case Calendar.TUESDAY:
			  return "TUE";
		  case Calendar.WEDNESDAY:
			  return "WED";
		  case Calendar.THURSDAY:
			  return "THU";
		  case Calendar.FRIDAY:
			  return "FRI";
		  case Calendar.SATURDAY:
			  return "SAT";
		  case Calendar.SUNDAY:
			  return "SUN";
		  } 
		  return null;
	  }
	  
}
