/*
 * Shows each promoted app as a cell with its name and an icon loaded by Picasso, and reuses
 * recycled cells. Each bind installs a fresh click listener. That listener opens the item's
 * description as an address when a network is available, and otherwise shows a toast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jsn.viewcam.R;

/**
 * The start screen's grid of promoted apps. Each cell opens its item's address itself, since the
 * grid has no item listener.
 */
public class AppGridAdapter extends BaseAdapter {
    ArrayList<ItemInfo> apps;
    Context context;
    LayoutInflater inflater;

    public AppGridAdapter(Context context, ArrayList<ItemInfo> apps) {
        this.context = context;
        this.apps = apps;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return apps.size();
    }

    public Object getItem(int position) {
        return apps.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.splash_adview_listitem, parent, false);
        }
        // The icon comes from the item's tag, and the address that is opened comes from its
        // description.
        final ItemInfo item = apps.get(position);
        ((TextView) convertView.findViewById(R.id.appname)).setText(item.getName());
        Picasso.with(context).load(item.getTag()).into((ImageView) convertView.findViewById(R.id.appicon));
        // The listener is replaced on every bind, so a recycled cell opens the item it now shows,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.isNetworkAvailable(context)) {
                    try {
                        // A failure to start, such as no app for the address, is dropped, and the
                        // click then does nothing.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getDescription())));
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(context, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }
}
