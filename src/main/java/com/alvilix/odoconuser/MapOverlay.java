/*
 * Draws text labels on an osmdroid map: the short names of nearby vehicles, optionally limited to
 * one vehicle type, and of every service provider in the local database. The three-argument
 * constructor takes the vehicle list from State and the provider list from the database once, and
 * builds both paints. Each draw pass then projects every latitude/longitude to screen pixels and
 * writes the name twice, which gives an outlined label.
 */
package com.alvilix.odoconuser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.pojo.ServiceProvider;
import com.alvilix.odoconuser.pojo.Vehicle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapOverlay  extends Overlay {

	Vector<Vehicle> nbVehicle = null;
	Context ctx = null;
	ArrayList<ServiceProvider> allSp=null;
	int textSize=0;
	int offset=0;
	Paint outlinePaint =null;
    Paint paint=null;
    /**
     * An empty string means no type filter, so every vehicle is drawn.
     */
    String vhtype="";
	public MapOverlay(Context ctx) {
		super(ctx);
		this.ctx=ctx;
	}
	public MapOverlay(Context ctx,MapView mapview,String vhtype){  
		super(ctx);  
		this.ctx=ctx;
		// Only the reference is taken here; each draw iterates whatever this vector holds at that
		// moment.
		nbVehicle = State.getState().getNearByVehicle();
		allSp = State.getState().db.getAllServiceProvider();
		this.vhtype=vhtype;
		textSize=Common.convertDipToPx(15, ctx);
		// The label baseline sits 25 dp below the projected point, because screen y grows
		// downward.
		offset=Common.convertDipToPx(25, ctx);
		outlinePaint = new Paint();
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// One pixel larger than the black text, so a white edge shows around it.
		outlinePaint.setTextSize(textSize+1);
		
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(textSize);
	}
	
	@Override 
	protected void draw(Canvas canvas, MapView mapview, boolean shadow) {  
		 for (Iterator itr = nbVehicle.iterator(); itr.hasNext();) {			 
			 
			    Vehicle vehicle = (Vehicle) itr.next();
			   
			    // Both sides are trimmed and compared case-insensitively, so a filter of " Sedan"
			    // matches a vehicle type "sedan".
			    if(!vhtype.equals("") && !vhtype.trim().equalsIgnoreCase(vehicle.getVehicleTypeName().trim())){
			    	
			    	continue;
			    } 
			    GeoPoint gp1 = new GeoPoint(vehicle.getLat(),vehicle.getLng());
			   
			    Point ptScreenCoords = new Point();  
			    // The projection writes the pixel position into ptScreenCoords and returns it.
			    Point xyCordinates = mapview.getProjection().toPixels(gp1, ptScreenCoords);
			    // white text drawn first, black text over it
			    canvas.drawText(vehicle.getSpShortName(), xyCordinates.x, xyCordinates.y+offset, outlinePaint);
			    canvas.drawText(vehicle.getSpShortName(), xyCordinates.x, xyCordinates.y+offset, paint);
			}  
		 
		 for (Iterator itr = allSp.iterator(); itr.hasNext();) {			 
			 
			    ServiceProvider provider = (ServiceProvider) itr.next();

			    GeoPoint gp1 = new GeoPoint(provider.getLatitude(),provider.getLongitude());
			  
			    Point ptScreenCoords = new Point();  
			    Point xyCordinates = mapview.getProjection().toPixels(gp1, ptScreenCoords);
			    String name=provider.getSpShortName();
			  
			    // Provider labels start 15 dp left of their point, while vehicle labels start
			    // exactly at theirs.
			    canvas.drawText(name, xyCordinates.x-Common.convertDipToPx(15, ctx), xyCordinates.y+offset, outlinePaint);
			    canvas.drawText(name, xyCordinates.x-Common.convertDipToPx(15, ctx), xyCordinates.y+offset, paint);
			}  
	   } 
}
