package in.co.rentaria;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class MoreAppAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater mInflater;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public MoreAppAdapter(Activity activity) {
        super();
        this.context = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return Travels_MoreApp.IMG_DESCRIPTIONS.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View item, ViewGroup parent) {
        View row = item;
        if (row == null) {
            row = mInflater.inflate(R.layout.more_app_item, parent, false);
        }

        Travels_MoreApp.Data data = Travels_MoreApp.IMG_DESCRIPTIONS.get(position);
        ImageView appIcon = (ImageView) row.findViewById(R.id.moreAppIcon);
        TextView appTitle = (TextView) row.findViewById(R.id.moreAppTitle);
        TextView appDescription = (TextView) row.findViewById(R.id.moreAppDescription);

        appTitle.setText(data.title);
        appDescription.setText(data.description);
        Glide.with(context).load(data.imageUrl).into(appIcon);

        final View clickedView = row;
        clickedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Same call as CategoryAdapter: no AdapterView, the position doubles as the id.
                    mOnItemClickListener.onItemClick(null, clickedView, position, position);
                }
            }
        });

        return row;
    }
}
