/*
 * Exit screen with a grid of other apps and buttons to quit, to go back to Splash, or to open the
 * store page. The grid takes its list from Splash.extraApps when that has entries, and otherwise
 * from Splash.loadApps under Splash.appListKey. Tapping an entry opens its description as a link
 * when a network is present. Back is ignored, so the user leaves only through these buttons.
 */
package jsn.viewcam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppConfig;
import unnamed.ItemInfo;

public class Exit_Activity extends Activity {
	private MaterialRippleLayout yesButton,noButton;
	private GridView appList;
	AppListAdapter adapter;

	/**
	 * A network that is still connecting counts as available; any failure of the lookup is logged
	 * and reported as false.
	 */
	public boolean isNetworkAvailable(){
		try {
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			if ( networkInfo != null && networkInfo.isConnectedOrConnecting() ) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_layout);
		yesButton = (MaterialRippleLayout) findViewById(R.id.btnyes);
		noButton = (MaterialRippleLayout) findViewById(R.id.btnno);
		appList = (GridView)findViewById(R.id.list_exit);
		

		try {
			if( Splash.extraApps.size()>= 1){
				adapter = new AppListAdapter(Exit_Activity.this, Splash.extraApps);
				appList.setAdapter(adapter);
				// The adapter keeps a reference to this same list, so shuffling after setAdapter
				// still changes the order shown, and the next visit shuffles it again.
				Collections.shuffle(Splash.extraApps);

			}else{
				// loadApps is called up to three times here; any exception in the whole lookup is
				// swallowed and the grid is left without an adapter.
				if(Splash.loadApps(getApplicationContext(), Splash.appListKey) != null && Splash.loadApps(getApplicationContext(), Splash.appListKey).size()>0){
					adapter = new AppListAdapter(Exit_Activity.this, Splash.loadApps(getApplicationContext(),Splash.appListKey));
					appList.setAdapter(adapter); 
				}
			}
		} catch (Exception e) {
		}
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				if(isNetworkAvailable())
				{
				try {

					// The entry's description is used as the link to open; a bad value or a
					// missing handler is swallowed silently.
					Uri uri = Uri.parse(adapter.apps.get(position).getDescription().toString());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
				}
				}
				else{
					Toast.makeText(Exit_Activity.this, "Start Internet Connection", Toast.LENGTH_SHORT).show();

				}
			}
		});

		yesButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {
					// finishAffinity closes this task's activities, and the ACTION_CLOSE broadcast
					// reaches any receiver registered for that action.
					finishAffinity();
					Intent broadcastIntent = new Intent("ACTION_CLOSE");
					Exit_Activity.this.sendBroadcast(broadcastIntent);
					
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent startMain = new Intent(Exit_Activity.this, Splash.class);
					// CLEAR_TOP removes the activities above an existing Splash instead of
					// stacking a new one on top.
					startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(startMain);
					finish();
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.btnrate).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Uses AppConfig's network check rather than isNetworkAvailable above.
				if(AppConfig.isNetworkAvailable(Exit_Activity.this))
				{
					Uri uri = Uri.parse(AppConfig.playStoreUrl);
					Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try 
					{ 
						startActivity(myAppLinkToMarket);
					}
					catch (ActivityNotFoundException e) 
					{
						Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_SHORT).show();
					}
				}else
				{
					Toast.makeText(getApplicationContext(), "No Internet Connection Available", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

	public class AppListAdapter extends BaseAdapter {

		ArrayList<ItemInfo> apps;
		Context context;
		LayoutInflater inflater;

		public AppListAdapter(Context context, ArrayList<ItemInfo> apps) {
			this.context = context;
			this.apps = apps;
			this.inflater = LayoutInflater.from(context);
		}
		class ViewHolder {
			ImageView icon;
			TextView name;
		}

		public int getCount() {
			return this.apps.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the ItemInfo; the click handler reads apps directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.splash_adview_listitem, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The holder's views are looked up again on every call, so recycled rows are refilled
			// whether or not they are new.
			holder.icon = ((ImageView) convertView.findViewById(R.id.appicon));
			holder.name = ((TextView) convertView.findViewById(R.id.appname));
			holder.name.setText(apps.get(position).getName());
			// Picasso loads the icon from the entry's tag value asynchronously into the row.
			Picasso.with(context)
			.load(apps.get(position).getTag())
			.into(holder.icon);
			return convertView;
		}

	}
}
